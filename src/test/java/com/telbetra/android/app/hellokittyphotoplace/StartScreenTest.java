/*
 * Drives the start screen, the camera hand-off and the picture grid under Robolectric, then checks
 * the bitmap the editor shows. Pictures come from TestSupport.jpeg, red on the left half and blue
 * on the right, so a turn shows in pixel colours. CameraActivity keeps its bitmap and image view
 * in static fields, which the tests read after each hand-off.
 */
package com.telbetra.android.app.hellokittyphotoplace;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import com.telbetra.android.app.hellokittyphotoplace.activity.CameraActivity;
import com.telbetra.android.app.hellokittyphotoplace.activity.StartActivity;
import com.telbetra.android.app.picsd.ImageCardListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The start screen, the camera and the picture grid open the editor. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

	/**
	 * Robolectric's external storage folder, which holds the capture output file and the made
	 * pictures.
	 */
	private final File ext = Environment.getExternalStorageDirectory();

	/**
	 * A 40x20 picture tagged ROTATE_90 must arrive 20 wide and 40 high. After a clockwise turn the
	 * red columns x 0..19 become rows y 0..19, so (10,5) is red and (10,35) is blue.
	 */
	@Test
	public void cameraPhotoOpensEditorTurnedByItsExif() throws Exception {
		File photo = TestSupport.jpeg(new File(ext, "made/photo.jpg"), 40, 20,
				ExifInterface.ORIENTATION_ROTATE_90);
		ActivityController<CameraActivity> editor = TestSupport.editorFromCamera(photo);

		Bitmap shown = ((BitmapDrawable) CameraActivity.photo.getDrawable()).getBitmap();
		// The image view must hold the very bitmap kept in CameraActivity.bitmap.
		assertSame(CameraActivity.bitmap, shown);
		assertEquals(20, shown.getWidth());
		assertEquals(40, shown.getHeight());
		// turned clockwise: the red left half is now on top
		assertTrue(Color.red(shown.getPixel(10, 5)) > 200 && Color.blue(shown.getPixel(10, 5)) < 60);
		assertTrue(Color.blue(shown.getPixel(10, 35)) > 200);
		editor.destroy();
	}

	/**
	 * Dividing 1400x700 by 4 gives the expected 350x175. The exact numbers pin the sample factor,
	 * so any change to how it is chosen shows here.
	 */
	@Test
	public void aLargePhotoIsSampledDownNoNarrowerThanTheScreen() throws Exception {
		File photo = TestSupport.jpeg(new File(ext, "made/big.jpg"), 1400, 700,
				ExifInterface.ORIENTATION_NORMAL);
		TestSupport.editorFromCamera(photo);
		assertEquals(350, CameraActivity.bitmap.getWidth());
		assertEquals(175, CameraActivity.bitmap.getHeight());
	}

	/**
	 * The capture intent names an output file directly in external storage, but nothing is written
	 * there before the OK result. The app must then toast and start no editor.
	 */
	@Test
	public void cameraFileWithoutPictureSaysSoAndOpensNothing() {
		StartActivity start = TestSupport.startScreen();
		start.findViewById(R.id.start_cameraBt).performClick();
		Intent capture = shadowOf(start).getNextStartedActivity();
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(new File(out.getPath()).getParentFile().equals(ext));

		shadowOf(start).receiveResult(capture, android.app.Activity.RESULT_OK, null);
		assertEquals("Image does not exist!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void gridShowsThePicturesAndTheTappedOneOpensTheEditor() throws Exception {
		TestSupport.jpeg(new File(ext, "DCIM/a.jpg"), 40, 20, ExifInterface.ORIENTATION_NORMAL);
		TestSupport.jpeg(new File(ext, "DCIM/b.jpg"), 30, 60, ExifInterface.ORIENTATION_NORMAL);
		// Started with setupActivity alone, without the media store provider that
		// TestSupport.startScreen registers.
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		start.findViewById(R.id.start_galleryBt).performClick();
		ImageCardListActivity gallery = TestSupport.next(start, ImageCardListActivity.class).get();

		GridView grid = (GridView) gallery.findViewById(R.id.gvMain);
		// Both pictures must be in the adapter and laid out as children, so getChildAt(1) below is
		// a real view.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(2, grid.getChildCount());
		// Position 1 is expected to be b.jpg, so the editor gets the 30x60 picture.
		grid.performItemClick(grid.getChildAt(1), 1, 1);

		TestSupport.next(gallery, CameraActivity.class);
		assertEquals(30, CameraActivity.bitmap.getWidth());
		assertEquals(60, CameraActivity.bitmap.getHeight());
	}

	/**
	 * From inside the editor the gallery hands back its pick instead of starting a new editor. The
	 * grid activity finishes, and the same static image view shows the 24x48 picture.
	 */
	@Test
	public void editorGalleryPickBecomesTheEditorsPhoto() throws Exception {
		File photo = TestSupport.jpeg(new File(ext, "made/photo.jpg"), 40, 20,
				ExifInterface.ORIENTATION_NORMAL);
		ActivityController<CameraActivity> editor = TestSupport.editorFromCamera(photo);
		// Only the made source goes; the editor was opened from its copy at the capture path.
		photo.delete();
		TestSupport.jpeg(new File(ext, "DCIM/new.jpg"), 24, 48, ExifInterface.ORIENTATION_NORMAL);

		editor.get().findViewById(R.id.galleryBt).performClick();
		ImageCardListActivity gallery = TestSupport.next(editor.get(), ImageCardListActivity.class).get();
		GridView grid = (GridView) gallery.findViewById(R.id.gvMain);
		grid.performItemClick(grid.getChildAt(0), 0, 0);

		assertTrue(gallery.isFinishing());
		Bitmap shown = ((BitmapDrawable) CameraActivity.photo.getDrawable()).getBitmap();
		assertEquals(24, shown.getWidth());
		assertEquals(48, shown.getHeight());
		assertSame(CameraActivity.bitmap, shown);
	}
}
