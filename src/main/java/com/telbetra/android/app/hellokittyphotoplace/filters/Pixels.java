package com.telbetra.android.app.hellokittyphotoplace.filters;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Pixel access shared by the filters: each filter reads the source's pixels and returns a new
 * bitmap of the same size, the source left as it was.
 */
class Pixels {

	/** Maps the red, green and blue of one pixel to its new colour (alpha is kept). */
	interface ColorOp {
		int apply(int r, int g, int b);
	}

	static int[] read(Bitmap src) {
		int w = src.getWidth(), h = src.getHeight();
		int[] px = new int[w * h];
		src.getPixels(px, 0, w, 0, 0, w, h);
		return px;
	}

	static Bitmap write(int[] px, int w, int h) {
		Bitmap dst = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		dst.setPixels(px, 0, w, 0, 0, w, h);
		return dst;
	}

	static Bitmap map(Bitmap src, ColorOp op) {
		int[] px = read(src);
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			int rgb = op.apply(Color.red(c), Color.green(c), Color.blue(c));
			px[i] = (c & 0xFF000000) | (rgb & 0x00FFFFFF);
		}
		return write(px, src.getWidth(), src.getHeight());
	}

	static int clamp(double v) {
		return v < 0 ? 0 : v > 255 ? 255 : (int) v;
	}

	static int rgb(double r, double g, double b) {
		return Color.rgb(clamp(r), clamp(g), clamp(b));
	}

	static int gray(int r, int g, int b) {
		return (int) (0.299 * r + 0.587 * g + 0.114 * b);
	}
}
