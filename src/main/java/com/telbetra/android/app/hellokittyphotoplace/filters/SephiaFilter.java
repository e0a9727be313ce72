/*
 * Applies the sepia matrix to each pixel, clamping the results and keeping alpha.
 */
package com.telbetra.android.app.hellokittyphotoplace.filters;

import android.graphics.Bitmap;

/** Sepia: the standard sepia colour matrix. */
public class SephiaFilter {
	public static Bitmap toSephia(Bitmap src) {
		// White gives 255, 255, 238, because the blue row's weights sum to 0.937.
		return Pixels.map(src, (r, g, b) -> Pixels.rgb(0.393 * r + 0.769 * g + 0.189 * b,
				0.349 * r + 0.686 * g + 0.168 * b, 0.272 * r + 0.534 * g + 0.131 * b));
	}
}
