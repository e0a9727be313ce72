/*
 * Turns a bitmap grey by setting each channel to Pixels.gray's weighted luminance; alpha is kept.
 */
package com.telbetra.android.app.hellokittyphotoplace.filters;

import android.graphics.Bitmap;

/** Greyscale: each pixel becomes its luminance. */
public class GrayFilter {
	public static Bitmap doGreyscale(Bitmap src) {
		return Pixels.map(src, (r, g, b) -> {
			int y = Pixels.gray(r, g, b);
			return Pixels.rgb(y, y, y);
		});
	}
}
