/*
 * Averages the colour of each square block and paints the whole block with it, keeping each
 * pixel's alpha.
 */
package com.telbetra.android.app.hellokittyphotoplace.filters;

import android.graphics.Bitmap;
import android.graphics.Color;

/** Pixelate: the picture in square blocks (a twentieth of its width), each its mean colour. */
public class PixelateFilter {
	public static Bitmap changeToPixelate(Bitmap src) {
		int w = src.getWidth(), h = src.getHeight();
		// For example, a width of 800 gives 40-pixel blocks, and a width of 30 gives 2.
		int size = Math.max(2, w / 20);
		int[] px = Pixels.read(src);
		for (int by = 0; by < h; by += size) {
			for (int bx = 0; bx < w; bx += size) {
				// Blocks at the right and bottom edges are cut to fit the picture.
				int ex = Math.min(w, bx + size), ey = Math.min(h, by + size);
				// The sums are longs so large blocks cannot overflow; n is never zero.
				long r = 0, g = 0, b = 0, n = (long) (ex - bx) * (ey - by);
				for (int y = by; y < ey; y++) {
					for (int x = bx; x < ex; x++) {
						int c = px[y * w + x];
						r += Color.red(c);
						g += Color.green(c);
						b += Color.blue(c);
					}
				}
				int mean = Color.rgb((int) (r / n), (int) (g / n), (int) (b / n));
				for (int y = by; y < ey; y++) {
					for (int x = bx; x < ex; x++) {
						px[y * w + x] = (px[y * w + x] & 0xFF000000) | (mean & 0x00FFFFFF);
					}
				}
			}
		}
		return Pixels.write(px, w, h);
	}
}
