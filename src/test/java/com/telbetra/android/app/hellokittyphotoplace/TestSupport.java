package com.telbetra.android.app.hellokittyphotoplace;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.telbetra.android.app.hellokittyphotoplace.activity.CameraActivity;
import com.telbetra.android.app.hellokittyphotoplace.activity.StartActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** What the tests share: pictures made for the check, the start of the app, waiting. */
public class TestSupport {

	/**
	 * The host's part: Android below 30 gives a text toast its view, Robolectric's toast does
	 * not. The view is never on a window, so its window visibility stays GONE.
	 */
	@Implements(Toast.class)
	public static class ShadowToastWithView extends ShadowToast {
		private View view;

		@Implementation
		protected View getView() {
			if (view == null)
				view = new View(RuntimeEnvironment.getApplication());
			return view;
		}
	}

	/**
	 * The host's part: for apps below SDK 30 Android hands a file:// picture Uri to the
	 * device's media store for scanning, which Robolectric lacks. This one keeps the Uri.
	 */
	public static class MediaStoreHost extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The start screen, on a device with a media store. */
	public static StartActivity startScreen() {
		Robolectric.buildContentProvider(MediaStoreHost.class).create(MediaStore.AUTHORITY);
		return Robolectric.setupActivity(StartActivity.class);
	}

	/** A JPEG of w x h pixels, left half red and right half blue, with that EXIF orientation. */
	public static File jpeg(File file, int w, int h, int orientation) throws IOException {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		for (int x = 0; x < w / 2; x++)
			for (int y = 0; y < h; y++)
				b.setPixel(x, y, Color.RED);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		if (orientation != ExifInterface.ORIENTATION_NORMAL) {
			ExifInterface exif = new ExifInterface(file.getAbsolutePath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
			exif.saveAttributes();
		}
		return file;
	}

	/** The start screen's camera button, the camera writing picture, then the editor. */
	public static ActivityController<CameraActivity> editorFromCamera(File picture) throws IOException {
		StartActivity start = startScreen();
		start.findViewById(R.id.start_cameraBt).performClick();
		Intent capture = shadowOf(start).getNextStartedActivity();
		assertTrue(MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction()));
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		java.nio.file.Files.copy(picture.toPath(), new File(out.getPath()).toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		shadowOf(start).receiveResult(capture, Activity.RESULT_OK, null);
		return next(start, CameraActivity.class);
	}

	/** The activity that from started, started as the system would. */
	public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("started " + intent, intent != null
				&& type.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Idles the main looper until done holds, for at most 20 seconds. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
