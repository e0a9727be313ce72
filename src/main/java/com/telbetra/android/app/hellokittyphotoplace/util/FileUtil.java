package com.telbetra.android.app.hellokittyphotoplace.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves a sticker image from the server as its plain image bytes on external storage.
 */
public class FileUtil {

	private static final String LOG_TAG = "FileUtil";

	/**
	 * Fetches url, decrypts it as AsyncImageLoader does and writes the image to external
	 * storage + fileDir + fileName. Returns the file, or null when nothing could be written.
	 */
	public File writeImageUrl(String url, String fileName, String fileDir) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(15 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			String encrypted = new AsyncImageLoader().convertInputStreamToString(in);
			in.close();
			byte[] image = new TrippleDesEncryption().decryptImage(encrypted.getBytes());

			File dir = new File(Environment.getExternalStorageDirectory() + fileDir);
			dir.mkdirs();
			File file = new File(dir, fileName);
			OutputStream out = new FileOutputStream(file);
			out.write(image);
			out.close();
			return file;
		} catch (Exception e) {
			Log.e(LOG_TAG, "Could not save " + url, e);
			return null;
		}
	}
}
