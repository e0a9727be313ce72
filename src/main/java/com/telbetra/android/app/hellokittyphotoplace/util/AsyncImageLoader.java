/*
 * Loads images asynchronously: loadDrawable returns a cached Drawable at once, or it returns null
 * and fetches the image on a new thread, then delivers the result through a Handler to an
 * ImageCallback. Each fetch downloads an encrypted body, decrypts it with TrippleDesEncryption,
 * and decodes a bitmap scaled down toward the screen size. The cache holds soft references keyed
 * by URL, so entries can be reclaimed under memory pressure. context and loadingImage are read
 * during loading, so the caller sets them first.
 */
package com.telbetra.android.app.hellokittyphotoplace.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.telbetra.android.app.hellokittyphotoplace.activity.CameraActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 非同期にローカル又途ネット上から画像をロード。
 */
public class AsyncImageLoader {

	String LOG_TAG = "AsyncImageLoader";
	private static final boolean LOG_DEBUG = false;

	/**
	 * Synchronized because loader threads write to it while callers read from it.
	 */
	private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	public Context context;
	/**
	 * Returned in place of an image whose decryption or decoding fails.
	 */
	public Drawable loadingImage;

	public static interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/** 選択したデータをダウンロードするかダウンロードしないかを判別する。**/
	@SuppressLint("HandlerLeak")
	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback imageCallback) {

		// A cleared soft reference falls through and starts a new download.
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		// The Handler binds to the Looper of the thread that calls loadDrawable, so imageLoaded
		// runs on that thread, which must have a Looper.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};
		new Thread() {
			@Override
			public void run() {

				Drawable drawable = loadImageFromUrl(imageUrl, context);
				// Results other than loadingImage are cached; a null from a failed download is
				// cached too, but its reference yields null, so the next call fetches again.
				if (drawable != loadingImage)
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				Message message = handler.obtainMessage(0, drawable);

				handler.sendMessage(message);

			}
		}.start();
		// Null means the image will arrive later through the callback.
		return null;
	}

	/** ネット上から暗号化された画像をロードして復号する			    　　　　　**/
	public Drawable loadImageFromUrl(String url, Context context) {
		// A failed download returns null, while a decryption or decoding failure leaves bMap null
		// and returns loadingImage.
		Drawable d = null;
		Bitmap bMap = null;
		try {
			String encryption = connectHttpToString(url);
			if (encryption == null) {
				return d;
			}
			TrippleDesEncryption enc = new TrippleDesEncryption();
			byte[] imageBytes = enc.decryptImage(encryption.getBytes());
			bMap = decodeFile(imageBytes);
		} catch (Exception e) {
		}
		if (bMap != null) {
			d = new BitmapDrawable(context.getResources(), bMap);
		} else {
			d = this.loadingImage;
		}

		return d;
	}

	/**　画像を変更　　　					    　　　　　　　　　　　**/
	private Bitmap decodeFile(byte[] imageBytes) {

		// The target size is CameraActivity.screenWidth by the display height in pixels.
		final int REQUIRED_SIZE_WIDTH = CameraActivity.screenWidth;
		final int REQUIRED_SIZE_HEIGHT = context.getResources().getDisplayMetrics().heightPixels;

		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The first pass reads only the image dimensions and allocates no pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(new ByteArrayInputStream(imageBytes), null,
				o);

		int width_tmp = o.outWidth;
		int height_tmp = o.outHeight;

		// Integer division: a 2000x3000 image on a 720x1280 screen gives max(2, 2) = 2, so it
		// decodes at half size; an image smaller than the screen gives 0, which BitmapFactory
		// treats as 1.
		int scale = Math.max((width_tmp / REQUIRED_SIZE_WIDTH),
				(height_tmp / REQUIRED_SIZE_HEIGHT));
		// Decode with inSampleSize
		o.inJustDecodeBounds = false;
		o.inSampleSize = scale;
		o.inPurgeable = true;
		return BitmapFactory.decodeStream(new ByteArrayInputStream(imageBytes),
				null, o);
	}

	/** Internetより画像をロード		 		   　　　　　　　　　	    **/
	private String connectHttpToString(String strUrl) throws IOException {
		// Returns the body only for a 200 response; connection errors are silently swallowed and
		// give null, while an invalid URL throws to the caller.
		InputStream stream = null;
		String response = null;

		URL url = new URL(strUrl);

		try {

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("GET");

			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(15 * 1000);

			conn.connect();

			int responseCode = conn.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {
				// 200

				stream = conn.getInputStream();

			}
		} catch (Exception e) {

		}

		if (stream != null) {

			response = convertInputStreamToString(stream);
			stream.close();

		}

		return response;

	}

	/** ストリームを文字列に変更　　　		 　　　　　　　　　　　 **/
	public String convertInputStreamToString(InputStream in) {
		// Joins lines without separators and returns null on a read error; the caller closes the
		// stream.
		InputStreamReader is = new InputStreamReader(in);
		StringBuilder sb = new StringBuilder();

		BufferedReader br = new BufferedReader(is);

		try {
			String read = br.readLine();

			while (read != null) {

				sb.append(read);
				read = br.readLine();
			}
		} catch (Exception e) {
			return null;
		}

		return sb.toString();

	}

}
