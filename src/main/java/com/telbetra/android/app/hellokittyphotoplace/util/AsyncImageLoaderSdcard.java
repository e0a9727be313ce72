/*
 * Decodes an image file from a fixed folder tree on external storage on a new background thread
 * for each call. It then posts the result to the main looper, so the callback can touch views.
 * Callers must set the public context field first.
 */
package com.telbetra.android.app.hellokittyphotoplace.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.telbetra.android.app.hellokittyphotoplace.service.DownloadService;

import java.io.File;

/**
 * Loads a downloaded sticker ("name.HK" in its pack folder under external storage) off the main
 * thread and hands it to the callback on the main thread.
 */
public class AsyncImageLoaderSdcard {

	/**
	 * Must be set before loadDrawablefromSdcard is called, because the worker thread reads its
	 * resources.
	 */
	public Context context;

	public static interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	public void loadDrawablefromSdcard(final String name, final String folder,
			final ImageCallback imageCallback) {
		// The handler is bound to the main looper rather than the caller's looper, so the callback
		// runs on the main thread from whatever thread the load starts.
		final Handler handler = new Handler(Looper.getMainLooper());
		// With folder "a" and name "b", this resolves to <external
		// storage>/IMAGE_DIR/STICKERS/a/b.HK, with the two DownloadService constants in between.
		final String path = Environment.getExternalStorageDirectory() + File.separator
				+ DownloadService.IMAGE_DIR + File.separator + DownloadService.STICKERS
				+ File.separator + folder + File.separator + name + ".HK";
		new Thread() {
			@Override
			public void run() {
				// If the file is missing or cannot be decoded, decodeFile yields null and the
				// callback still gets a BitmapDrawable, one that holds no bitmap.
				final Drawable drawable = new BitmapDrawable(context.getResources(),
						BitmapFactory.decodeFile(path));
				handler.post(new Runnable() {
					public void run() {
						// The full file path is passed as the imageUrl argument, which lets the
						// caller match the result to its request.
						imageCallback.imageLoaded(drawable, path);
					}
				});
			}
		}.start();
	}
}
