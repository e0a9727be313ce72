/*
 * Scans all external storage for JPEG and PNG files, sorts them and shows them in a grid with a
 * thumbnail and the file name for each. A tap checks whether the intent carries
 * FLAG_ACTIVITY_REORDER_TO_FRONT. Without the flag it opens the editor on the file. With the flag
 * it decodes and rotates the picture, writes it into CameraActivity's static fields and its photo
 * view, then finishes.
 */
package com.telbetra.android.app.picsd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbetra.android.app.hellokittyphotoplace.R;
import com.telbetra.android.app.hellokittyphotoplace.activity.CameraActivity;
import com.telbetra.android.app.hellokittyphotoplace.activity.StartActivity;
import com.telbetra.android.app.hellokittyphotoplace.functions.PhotoEditFunctions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The pictures on external storage in a grid. A tapped one opens the editor, or, when the
 * editor asked for it (it brings this screen to the front), becomes the editor's photo.
 */
public class ImageCardListActivity extends Activity {

	/**
	 * Passed as the target width when each grid thumbnail is decoded.
	 */
	private static final int THUMBNAIL_WIDTH = 96;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_main);

		final ArrayList<File> pictures = new ArrayList<File>();
		// The recursive scan runs on the calling thread during onCreate, before the grid exists.
		findPictures(Environment.getExternalStorageDirectory(), pictures);
		// File sorts by its path string, so the grid follows path order.
		Collections.sort(pictures);

		GridView grid = (GridView) findViewById(R.id.gvMain);
		// The adapter and the click listener use the same list, so a grid position always maps to
		// the file that was shown.
		grid.setAdapter(new ArrayAdapter<File>(this, R.layout.gallery_column, pictures) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				// Recycled rows are reused, but every bind decodes the thumbnail again.
				if (view == null)
					view = getLayoutInflater().inflate(R.layout.gallery_column, parent, false);
				File file = getItem(position);
				((ImageView) view.findViewById(R.id.ColImage)).setImageBitmap(
						PhotoEditFunctions.decodeFile(file, THUMBNAIL_WIDTH));
				((TextView) view.findViewById(R.id.ColPicname)).setText(file.getName());
				return view;
			}
		});
		grid.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				pick(pictures.get(position));
			}
		});
	}

	private void pick(File file) {
		// The flag is the only signal that separates a pick made for the editor from a plain
		// browse.
		boolean fromEditor = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0;
		if (!fromEditor) {
			StartActivity.openEditor(this, file);
			return;
		}
		// The file is decoded at the screen width and then turned by its EXIF orientation, so the
		// editor receives it upright.
		Bitmap picture = PhotoEditFunctions.rotate(PhotoEditFunctions.decodeFile(file,
				getResources().getDisplayMetrics().widthPixels),
				PhotoEditFunctions.exifRotation(file.getAbsolutePath()));
		// If decoding fails, the editor's state is left as it was, but this screen still finishes.
		if (picture != null) {
			// The effect thumbnail is a square a sixth of the screen width wide, so a 720 px
			// screen gives 120 x 120.
			int size = CameraActivity.screenWidth / 6;
			CameraActivity.bitmap = picture;
			CameraActivity.originalColorBitmap = picture;
			CameraActivity.ScaledBitmap = Bitmap.createScaledBitmap(
					CameraActivity.cropScaledImage(picture), size, size, true);
			// Cleared together with the photo swap, so no effect thumbnails made for the previous
			// photo stay attached.
			CameraActivity.ScaledeffectBitmaps = null;
			CameraActivity.photo.setImageBitmap(picture);
		}
		finish();
	}

	/** Adds the JPEG and PNG files under dir, hidden folders left out. */
	private static void findPictures(File dir, ArrayList<File> pictures) {
		// listFiles returns null for unreadable or non-directory paths, and that ends this branch.
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			// Names are lowercased, so ".JPG" matches and a leading dot marks hidden files and
			// folders to skip.
			String name = f.getName().toLowerCase();
			if (name.startsWith("."))
				continue;
			if (f.isDirectory())
				findPictures(f, pictures);
			else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
				pictures.add(f);
		}
	}
}
