/*
 * Runs the photo editor's effect, rotation, save and share work on AsyncTask background threads
 * and writes each result into CameraActivity's static fields and views from the main thread. The
 * effect and rotation tasks show the loading dialog with LoadingDialog(1) before they start and
 * hide it with LoadingDialog(0) when done, while the save and share tasks show none. Effect
 * indexes are zero-based, and BitmapFilter.changeStyle always receives the index plus one.
 * ShareImage reuses SaveImage's capture and write, changing only the folder and the step after
 * writing.
 */
package com.telbetra.android.app.hellokittyphotoplace.AsyncTask;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.telbetra.android.app.hellokittyphotoplace.activity.CameraActivity;
import com.telbetra.android.app.hellokittyphotoplace.filters.BitmapFilter;
import com.telbetra.android.app.hellokittyphotoplace.functions.PhotoEditFunctions;
import com.telbetra.android.app.hellokittyphotoplace.functions.UtilFunctions;
import com.telbetra.android.app.hellokittyphotoplace.service.DownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The editor's slow work (effects, rotation, saving, sharing), run off the main thread.
 */
public class AsyncTasks {

	/**
	 * Tag for the write failure that SaveImage logs.
	 */
	private static final String LOG_TAG = "AsyncTasks";

	/** The 11 effect thumbnails of the scaled photo, shown on the effect buttons. */
	public static class GetColoredScaledPhotos extends AsyncTask<Void, Void, Bitmap[]> {
		/**
		 * Every thumbnail is built from this small copy, not from the full photo.
		 */
		private final Bitmap scaled;

		public GetColoredScaledPhotos(CameraActivity activity, Bitmap scaled) {
			this.scaled = scaled;
		}

		@Override
		protected void onPreExecute() {
			CameraActivity.LoadingDialog(1);
		}

		@Override
		protected Bitmap[] doInBackground(Void... params) {
			// changeStyle receives i + 1, so slot 0 holds style 1 and slot 10 holds style 11 when
			// TOTAL_FILTER_NUM is 11.
			Bitmap[] thumbs = new Bitmap[BitmapFilter.TOTAL_FILTER_NUM];
			for (int i = 0; i < thumbs.length; i++) {
				thumbs[i] = BitmapFilter.changeStyle(scaled, i + 1);
			}
			return thumbs;
		}

		@Override
		protected void onPostExecute(Bitmap[] thumbs) {
			// Kept for later use; rotatePhoto sets it back to null once ScaledBitmap has been
			// turned.
			CameraActivity.ScaledeffectBitmaps = thumbs;
			for (int i = 0; i < thumbs.length; i++) {
				// CameraActivity.effect needs at least as many buttons as there are thumbnails, or
				// this loop throws ArrayIndexOutOfBoundsException on the main thread.
				CameraActivity.effect[i].setImageBitmap(thumbs[i]);
			}
			CameraActivity.LoadingDialog(0);
		}
	}

	/** The original photo with effect effectId (0 to 10) becomes the editor's photo. */
	public static class ChangeEffect extends AsyncTask<Void, Void, Bitmap> {
		/**
		 * The effect is applied to this bitmap, not to whatever CameraActivity.bitmap currently
		 * holds.
		 */
		private final Bitmap original;
		private final int effectId;

		public ChangeEffect(CameraActivity activity, Bitmap original, int effectId) {
			this.original = original;
			this.effectId = effectId;
		}

		@Override
		protected void onPreExecute() {
			CameraActivity.LoadingDialog(1);
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// effectId is the zero-based button index, so effect 0 becomes style 1.
			return BitmapFilter.changeStyle(original, effectId + 1);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Stores the result as the editor's current photo as well as showing it.
			CameraActivity.bitmap = result;
			CameraActivity.photo.setImageBitmap(result);
			CameraActivity.LoadingDialog(0);
		}
	}

	/** The photo, its original colours and its thumbnail turned 90 degrees clockwise. */
	public static class rotatePhoto extends AsyncTask<Void, Void, Bitmap[]> {
		private final Bitmap photo;

		public rotatePhoto(CameraActivity activity, Bitmap photo) {
			this.photo = photo;
		}

		@Override
		protected void onPreExecute() {
			// Set on the main thread before the work starts, and cleared again in onPostExecute.
			CameraActivity.buttonClicked = true;
			CameraActivity.LoadingDialog(1);
		}

		@Override
		protected Bitmap[] doInBackground(Void... params) {
			Bitmap original = CameraActivity.originalColorBitmap;
			Bitmap turned = PhotoEditFunctions.rotate(photo, 90);
			// When the photo is the original itself, the single turned bitmap fills both of the
			// first slots, which saves a second rotation. Slot 2 is the turned thumbnail source.
			// For example, an 800x600 photo gives 600x800 bitmaps.
			return new Bitmap[] { turned,
					original == photo ? turned : PhotoEditFunctions.rotate(original, 90),
					PhotoEditFunctions.rotate(CameraActivity.ScaledBitmap, 90) };
		}

		@Override
		protected void onPostExecute(Bitmap[] turned) {
			CameraActivity.bitmap = turned[0];
			CameraActivity.originalColorBitmap = turned[1];
			CameraActivity.ScaledBitmap = turned[2];
			// The old thumbnails show the unturned photo, so they are dropped.
			CameraActivity.ScaledeffectBitmaps = null;
			CameraActivity.photo.setImageBitmap(turned[0]);
			CameraActivity.buttonClicked = false;
			CameraActivity.LoadingDialog(0);
		}
	}

	/** photo_layout as drawn (photo and label) saved as a JPEG in the app's picture folder. */
	public static class SaveImage extends AsyncTask<Void, Void, File> {
		/**
		 * Used for the toast and, in ShareImage, to start the chooser.
		 */
		protected final CameraActivity activity;
		/**
		 * Filled on the main thread in onPreExecute and only read in doInBackground.
		 */
		private Bitmap picture;

		public SaveImage(CameraActivity activity) {
			this.activity = activity;
		}

		protected File folder() {
			return new File(Environment.getExternalStorageDirectory(), DownloadService.IMAGE_DIR);
		}

		@Override
		protected void onPreExecute() {
			// Views must be drawn on the main thread, so the layout is captured here at its
			// current pixel size. If the layout has not been laid out yet, its zero width makes
			// createBitmap throw.
			picture = Bitmap.createBitmap(CameraActivity.photo_layout.getWidth(),
					CameraActivity.photo_layout.getHeight(), Bitmap.Config.ARGB_8888);
			CameraActivity.photo_layout.draw(new Canvas(picture));
			CameraActivity.finalBitmap = picture;
		}

		@Override
		protected File doInBackground(Void... params) {
			File dir = folder();
			// Creates the folder and any missing parents. If the folder already exists this does
			// nothing, and a failure surfaces as the IOException below.
			dir.mkdirs();
			// The timestamp goes down to milliseconds, so two saves within the same second still
			// get different file names.
			File file = new File(dir, "HK_" + UtilFunctions.getTime("yyyyMMdd_HHmmss_SSS") + ".jpg");
			try {
				OutputStream out = new FileOutputStream(file);
				// Quality 95 of 100; the JPEG format drops the alpha channel.
				picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
				out.close();
				return file;
			} catch (IOException e) {
				Log.e(LOG_TAG, "Could not write " + file, e);
				// null tells onPostExecute that the save failed.
				return null;
			}
		}

		@Override
		protected void onPostExecute(File file) {
			Toast.makeText(activity, file != null ? "Saved to " + file.getPath()
					: "The picture could not be saved", Toast.LENGTH_SHORT).show();
			CameraActivity.buttonClicked = false;
		}
	}

	/** The same picture as SaveImage, written to the shared folder and sent with ACTION_SEND. */
	public static class ShareImage extends SaveImage {

		public ShareImage(CameraActivity activity) {
			super(activity);
		}

		@Override
		protected File folder() {
			// A "shared" subfolder of the save folder; mkdirs in doInBackground creates both
			// levels.
			return new File(super.folder(), "shared");
		}

		@Override
		protected void onPostExecute(File file) {
			// On failure the parent's toast reports it and clears buttonClicked. On success no
			// toast is shown and buttonClicked is left unchanged.
			if (file == null) {
				super.onPostExecute(null);
				return;
			}
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/jpeg");
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			activity.startActivity(Intent.createChooser(share, "Share"));
		}
	}
}
