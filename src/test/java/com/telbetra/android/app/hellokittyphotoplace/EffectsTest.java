/*
 * Robolectric tests for the editor's effects panel and BitmapFilter. They write a 40 x 40 test
 * photo as a JPEG, open the editor on it and wait for the eleven effect thumbnails. Each thumbnail
 * must differ from the plain one and from every other. The tests then apply one effect and check
 * that "no effect" brings back the original bitmap object. A separate test checks that
 * out-of-range style numbers return the input unchanged.
 */
package com.telbetra.android.app.hellokittyphotoplace;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.telbetra.android.app.hellokittyphotoplace.activity.CameraActivity;
import com.telbetra.android.app.hellokittyphotoplace.filters.BitmapFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** The effects panel and the eleven filters. */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {

	/** 40 x 40: the top half pure red, the bottom half a grey ramp from dark to light. */
	private static Bitmap photo() {
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 40; y++) {
				// Grey runs across x from 30 at x 0 to 225 at x 39, in steps of 5.
				int grey = 30 + x * 5;
				// Rows 0 to 19 are pure red and rows 20 to 39 are the grey ramp.
				b.setPixel(x, y, y < 20 ? Color.RED : Color.rgb(grey, grey, grey));
			}
		}
		return b;
	}

	private static Bitmap shown(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	@Test
	public void thumbnailsDifferAndAnEffectAppliesUntilNone() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "made/e.jpg");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo().compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		// The editor is reached through the camera path, as in EditorTest.
		CameraActivity editor = TestSupport.editorFromCamera(file).get();
		Bitmap original = CameraActivity.bitmap;

		editor.findViewById(R.id.colorBt).performClick();
		// Thumbnails are built off the main thread, so the test waits until the array exists.
		TestSupport.waitFor(() -> CameraActivity.ScaledeffectBitmaps != null);
		Bitmap[] thumbs = new Bitmap[11];
		for (int i = 0; i < 11; i++) {
			thumbs[i] = shown(CameraActivity.effect[i]);
			// Each thumbnail must differ from the unfiltered one and from every earlier thumbnail,
			// which makes 55 pairs in all.
			assertFalse("effect " + i, thumbs[i].sameAs(CameraActivity.ScaledBitmap));
			for (int j = 0; j < i; j++)
				assertFalse("effects " + j + " and " + i, thumbs[i].sameAs(thumbs[j]));
		}

		editor.findViewById(R.id.effect3).performClick();
		TestSupport.waitFor(() -> CameraActivity.bitmap != original);
		// (20, 5) lies in the red half, and after effect3 it must have red below 30 with green and
		// blue above 225, the result of inverting pure red.
		int red = shown(CameraActivity.photo).getPixel(20, 5);
		assertTrue(Integer.toHexString(red), Color.red(red) < 30 && Color.green(red) > 225 && Color.blue(red) > 225);

		editor.findViewById(R.id.noeffect).performClick();
		// "No effect" must restore the very bitmap object kept before, not a copy.
		assertSame(original, CameraActivity.bitmap);
		assertSame(original, shown(CameraActivity.photo));
	}

	@Test
	public void unknownStylesLeaveThePictureAlone() {
		Bitmap b = photo();
		// Style 0 and one past TOTAL_FILTER_NUM are both outside the range, so the same object
		// must come back.
		assertSame(b, BitmapFilter.changeStyle(b, 0));
		assertSame(b, BitmapFilter.changeStyle(b, BitmapFilter.TOTAL_FILTER_NUM + 1));
	}
}
