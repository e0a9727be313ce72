package com.telbetra.android.app.hellokittyphotoplace.filters;

import android.graphics.Bitmap;

/** Cartoon: each channel is rounded to one of a few levels (steps of 64). */
public class ColorDepthFilter {
	static final int STEP = 64;

	public static Bitmap decreaseColorDepth(Bitmap src) {
		return Pixels.map(src, (r, g, b) -> Pixels.rgb(level(r), level(g), level(b)));
	}

	static int level(int c) {
		return Math.min(255, (c + STEP / 2) / STEP * STEP);
	}
}
