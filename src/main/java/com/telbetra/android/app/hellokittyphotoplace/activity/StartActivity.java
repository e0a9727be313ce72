package com.telbetra.android.app.hellokittyphotoplace.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.telbetra.android.app.hellokittyphotoplace.R;
import com.telbetra.android.app.hellokittyphotoplace.functions.PhotoEditFunctions;
import com.telbetra.android.app.picsd.ImageCardListActivity;

import java.io.File;

/**
 * The start screen: take a photo or pick one, then the editor opens with it.
 */
public class StartActivity extends Activity {

	private static final int TAKE_PHOTO = 100;
	private static final String TEMP_PHOTO_FILE = "temporary_holder.jpg";

	/** The photo for the editor, as decoded, and the turn in degrees it still needs. */
	public static Bitmap bitmap;
	public static int rotate = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);

		findViewById(R.id.start_cameraBt).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile()));
				startActivityForResult(intent, TAKE_PHOTO);
			}
		});
		findViewById(R.id.start_galleryBt).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(v.getContext(), ImageCardListActivity.class));
			}
		});
	}

	private File getTempFile() {
		return new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
			File tempFile = getTempFile();
			openEditor(this, tempFile);
			tempFile.delete();
		}
	}

	/**
	 * Decodes the picture at the screen's width and opens the editor with it; says so when the
	 * file holds no picture.
	 */
	public static void openEditor(Activity activity, File file) {
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		bitmap = PhotoEditFunctions.decodeFile(file, width);
		rotate = PhotoEditFunctions.exifRotation(file.getAbsolutePath());
		if (bitmap == null) {
			Toast.makeText(activity, "Image does not exist!", Toast.LENGTH_SHORT).show();
			return;
		}
		activity.startActivity(new Intent(activity, CameraActivity.class));
	}
}
