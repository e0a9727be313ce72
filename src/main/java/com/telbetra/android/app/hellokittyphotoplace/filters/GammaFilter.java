package com.telbetra.android.app.hellokittyphotoplace.filters;

import android.graphics.Bitmap;

/** Gamma correction with gamma 1.8 on red, green and blue, which lightens the mid tones. */
public class GammaFilter {
	static final double GAMMA = 1.8;

	public static Bitmap doGamma(Bitmap src) {
		final int[] table = new int[256];
		for (int i = 0; i < 256; i++) {
			table[i] = Pixels.clamp(255 * Math.pow(i / 255.0, 1 / GAMMA) + 0.5);
		}
		return Pixels.map(src, (r, g, b) -> Pixels.rgb(table[r], table[g], table[b]));
	}
}
