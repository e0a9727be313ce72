package com.telbetra.android.app.hellokittyphotoplace.filters;

import android.graphics.Bitmap;

/** Brick: black and white only, split at the middle of the channels' mean. */
public class BlockFilter {
	static final int THRESHOLD = 128;

	public static Bitmap changeToBrick(Bitmap src) {
		return Pixels.map(src, (r, g, b) -> (r + g + b) / 3 >= THRESHOLD ? 0xFFFFFF : 0);
	}
}
