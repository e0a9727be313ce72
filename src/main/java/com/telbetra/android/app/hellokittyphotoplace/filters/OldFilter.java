/*
 * Builds an old-photo look from each pixel's grey value, tinted warm and darkened with distance
 * from the centre, with alpha kept.
 */
package com.telbetra.android.app.hellokittyphotoplace.filters;

import android.graphics.Bitmap;
import android.graphics.Color;

/** Old photo: a faded yellow-brown tone that darkens towards the corners. */
public class OldFilter {
	public static Bitmap changeToOld(Bitmap src) {
		int w = src.getWidth(), h = src.getHeight();
		int[] px = Pixels.read(src);
		// max is the squared distance from the centre to a corner, so d runs from 0 at the centre
		// to 1 at a corner, and light from 1 down to 0.5.
		double cx = w / 2.0, cy = h / 2.0, max = cx * cx + cy * cy;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int c = px[y * w + x];
				double d = ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / max;
				double light = 1 - 0.5 * d;
				int g = Pixels.gray(Color.red(c), Color.green(c), Color.blue(c));
				// For example, grey 100 at the centre gives 130, 110, 70.
				px[y * w + x] = (c & 0xFF000000) | (Pixels.rgb((g * 0.9 + 40) * light,
						(g * 0.8 + 30) * light, (g * 0.6 + 10) * light) & 0x00FFFFFF);
			}
		}
		return Pixels.write(px, w, h);
	}
}
