package com.telbetra.android.app.hellokittyphotoplace.filters;

import android.graphics.Bitmap;

/** Pink toning: the greyscale picture tinted towards pink. */
public class SepiaToningFilter {
	public static Bitmap createSepiaToningEffect(Bitmap src) {
		return Pixels.map(src, (r, g, b) -> {
			int y = Pixels.gray(r, g, b);
			return Pixels.rgb(y + 80, y * 0.85, y + 30);
		});
	}
}
