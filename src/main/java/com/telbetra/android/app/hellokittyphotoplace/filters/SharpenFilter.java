/*
 * Sharpens with a four-neighbour kernel, clamping each channel and keeping alpha.
 */
package com.telbetra.android.app.hellokittyphotoplace.filters;

import android.graphics.Bitmap;
import android.graphics.Color;

/** Sharpen: the 3x3 kernel 5 at the centre, -1 at its four neighbours; edges copy inwards. */
public class SharpenFilter {
	public static Bitmap changeToSharpen(Bitmap src) {
		int w = src.getWidth(), h = src.getHeight();
		int[] in = Pixels.read(src);
		// A separate output array means each pixel reads unsharpened neighbours.
		int[] out = new int[in.length];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int c = in[y * w + x];
				// Neighbours past an edge fall back to the edge row or column itself. In a flat
				// area, 5c minus 4c leaves the colour unchanged.
				int up = in[Math.max(0, y - 1) * w + x], down = in[Math.min(h - 1, y + 1) * w + x];
				int left = in[y * w + Math.max(0, x - 1)], right = in[y * w + Math.min(w - 1, x + 1)];
				out[y * w + x] = (c & 0xFF000000) | (Pixels.rgb(
						5 * Color.red(c) - Color.red(up) - Color.red(down) - Color.red(left) - Color.red(right),
						5 * Color.green(c) - Color.green(up) - Color.green(down) - Color.green(left) - Color.green(right),
						5 * Color.blue(c) - Color.blue(up) - Color.blue(down) - Color.blue(left) - Color.blue(right))
						& 0x00FFFFFF);
			}
		}
		return Pixels.write(out, w, h);
	}
}
