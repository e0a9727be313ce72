package com.telbetra.android.app.hellokittyphotoplace.functions;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

public class PhotoEditFunctions {

	/**
	 * Decodes the picture in f, sampled down by powers of two while it stays at least width
	 * pixels wide. Returns null when the file holds no picture.
	 */
	public static Bitmap decodeFile(File f, int width) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getAbsolutePath(), o);
		if (o.outWidth <= 0 || o.outHeight <= 0)
			return null;
		int scale = 1;
		while (o.outWidth / (scale * 2) >= width)
			scale *= 2;
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeFile(f.getAbsolutePath(), o2);
	}

	/** The picture turned clockwise by degrees; null stays null, 0 returns it as it is. */
	public static Bitmap rotate(Bitmap b, int degrees) {
		if (b == null || degrees % 360 == 0)
			return b;
		Matrix m = new Matrix();
		m.postRotate(degrees);
		return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
	}

	/** The turn in degrees that the EXIF orientation of the picture at path asks for. */
	public static int exifRotation(String path) {
		int orientation = ExifInterface.ORIENTATION_NORMAL;
		try {
			orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
			e.printStackTrace();
		}
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		}
		return 0;
	}
}
