package com.telbetra.android.app.hellokittyphotoplace.filters;

import android.graphics.Bitmap;

/** Negative: each colour channel becomes 255 minus itself. */
public class InvertFilter {
	public static Bitmap doInvert(Bitmap src) {
		return Pixels.map(src, (r, g, b) -> Pixels.rgb(255 - r, 255 - g, 255 - b));
	}
}
