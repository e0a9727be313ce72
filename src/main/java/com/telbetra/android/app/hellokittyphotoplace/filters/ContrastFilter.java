package com.telbetra.android.app.hellokittyphotoplace.filters;

import android.graphics.Bitmap;

/** Contrast raised by 50 %: each channel is pushed away from the middle grey. */
public class ContrastFilter {
	static final double VALUE = 50;

	public static Bitmap createContrast(Bitmap src) {
		final double factor = Math.pow((100 + VALUE) / 100, 2);
		return Pixels.map(src, (r, g, b) -> Pixels.rgb(stretch(r, factor), stretch(g, factor),
				stretch(b, factor)));
	}

	static double stretch(int c, double factor) {
		return ((c / 255.0 - 0.5) * factor + 0.5) * 255;
	}
}
