/*
 * Robolectric tests that open CameraActivity on a 40 x 20 JPEG and drive it through its views.
 * They cover frame swipes and indicator dots, the date labels, rotate, delete, zoom and pinch,
 * save, share, exit, back, the no-photo case and the ad. Much of the editor's state sits in static
 * fields on CameraActivity, so the setup resets the zoom flag. A teardown lets the zoom notice
 * close before the next test.
 */
package com.telbetra.android.app.hellokittyphotoplace;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.ads.AdView;
import com.telbetra.android.app.hellokittyphotoplace.activity.CameraActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

/** The editor on a photo from the start screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ShadowToastWithView.class)
public class EditorTest {

	/**
	 * The external storage root; the JPEG the editor opens is written below it.
	 */
	private final File ext = Environment.getExternalStorageDirectory();
	/**
	 * Save and share output is looked for under this folder, as well as the stickers folder used
	 * by the ad test.
	 */
	private final File appDir = new File(ext, "Hello Kitty Photo&Place");
	private ActivityController<CameraActivity> controller;
	private CameraActivity editor;

	@Before
	public void openEditor() throws Exception {
		// zoomImage is static and outlives a test, and zoomTogglesAndSays depends on it starting
		// at 0.
		CameraActivity.zoomImage = 0;
		// The JPEG is 40 wide and 20 high with normal orientation, and the rotate test relies on
		// both sizes.
		controller = TestSupport.editorFromCamera(TestSupport.jpeg(new File(ext, "made/p.jpg"), 40, 20,
				ExifInterface.ORIENTATION_NORMAL));
		editor = controller.get();
	}

	/** The zoom notice closes itself from a timer thread: let it, within this test. */
	@After
	public void letTheZoomNoticeClose() throws Exception {
		// Only a notice that is still showing needs the wait; otherwise the test ends at once.
		if (CameraActivity.zoomDialog.isShowing()) {
			// The pause gives the timer thread time to start its close before polling begins.
			Thread.sleep(400);
			TestSupport.waitFor(() -> !CameraActivity.zoomDialog.isShowing());
		}
	}

	private void click(int id) {
		editor.findViewById(id).performClick();
	}

	/**
	 * One DOWN, one MOVE at the midpoint and one UP, all in 20 ms, which the flipper's gesture
	 * handling reads as a fling.
	 */
	private void swipe(View v, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	/**
	 * Returns the resource id the dot's drawable was made from, which tells index_black from
	 * index_white.
	 */
	private int dotOf(int index) {
		return shadowOf(((ImageView) editor.findViewById(index)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void swipesChangeTheFrameAndItsDotAndMoveTheLabel() {
		ViewFlipper flipper = (ViewFlipper) editor.findViewById(R.id.viewFlipper);
		assertEquals(R.drawable.index_black, dotOf(R.id.index1));
		// A leftward swipe from x 280 to x 40 moves to frame 1, and the black dot moves from
		// index1 to index2.
		swipe(flipper, 280, 100, 40, 100);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(R.drawable.index_black, dotOf(R.id.index2));
		assertEquals(R.drawable.index_white, dotOf(R.id.index1));
		swipe(flipper, 40, 100, 280, 100);
		assertEquals(0, flipper.getDisplayedChild());

		// An upward vertical swipe; the idle second lets posted work run before the label's rules
		// are read.
		swipe(flipper, 160, 280, 160, 40);
		shadowOf(editor.getMainLooper()).idleFor(Duration.ofSeconds(1));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) CameraActivity.label1.getLayoutParams();
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
	}

	@Test
	public void dateLabelsShowToday() {
		String today = new SimpleDateFormat("d MMM. yy", Locale.getDefault()).format(new Date());
		assertEquals(today, ((TextView) editor.findViewById(R.id.locationLbl4_date2)).getText().toString());
		assertTrue(((TextView) editor.findViewById(R.id.locationLbl2_date1)).getText().toString().endsWith(today));
	}

	@Test
	public void rotateTurnsThePhotoAQuarter() {
		click(R.id.rotateBt);
		// Rotation runs off the main thread, so the test waits until width 40 becomes 20, then
		// checks that height 20 became 40.
		TestSupport.waitFor(() -> CameraActivity.bitmap.getWidth() == 20);
		assertEquals(40, CameraActivity.bitmap.getHeight());
		// buttonClicked must be cleared once the rotate work is done.
		assertFalse(CameraActivity.buttonClicked);
	}

	@Test
	public void deleteAsksThenClearsThePhoto() {
		click(R.id.deleteBt);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Answering no keeps the photo; only yes at 676 clears it.
		dialog.findViewById(R.id.noBt).performClick();
		assertNotNull(CameraActivity.bitmap);

		click(R.id.deleteBt);
		ShadowDialog.getLatestDialog().findViewById(R.id.yesBt).performClick();
		assertNull(CameraActivity.bitmap);
		// with no photo, editing asks for one
		click(R.id.rotateBt);
		assertEquals(editor.getString(R.string.toast_choose), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void zoomTogglesAndSays() {
		click(R.id.zoomBt);
		// The first tap sets zoomImage from 0 to 1, shows zoomOn and swaps in the pressed icon;
		// the second tap reverses all three.
		assertEquals(1, CameraActivity.zoomImage);
		assertEquals(editor.getString(R.string.zoomOn),
				((TextView) CameraActivity.zoomDialog.findViewById(R.id.zoom_text)).getText().toString());
		assertEquals(R.drawable.zoom_down, shadowOf(((ImageView) editor.findViewById(R.id.zoomBt)).getDrawable()).getCreatedFromResId());
		click(R.id.zoomBt);
		assertEquals(0, CameraActivity.zoomImage);
		assertEquals(editor.getString(R.string.zoomOff),
				((TextView) CameraActivity.zoomDialog.findViewById(R.id.zoom_text)).getText().toString());
	}

	/**
	 * Builds a two-pointer event with pointer ids 0 and 1 at x0 and x1, both at height y.
	 */
	private static MotionEvent twoFingers(long t, int action, float x0, float x1, float y) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? x0 : x1;
			coords[i].y = y;
		}
		// Pointer count 2, then the prepared pointer arrays, with no meta or button state and
		// precision 1.
		return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void pinchZoomsThePhotoUpToItsMaximum() {
		View layout = editor.findViewById(R.id.photo_layout);
		float[] m = new float[9];
		CameraActivity.photo.getImageMatrix().getValues(m);
		// The x scale after fitting is the 1x reference that the final scale is compared with.
		float fit = m[0];
		click(R.id.zoomBt);
		for (int pinch = 0; pinch < 6; pinch++) {
			// Each pinch starts 1000 ms after the last one, so the gestures never overlap in time.
			long t = SystemClock.uptimeMillis() + 1000 * pinch;
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 70, 160, 0));
			// Shifting by 8 puts pointer index 1 into the action, marking the second finger's
			// down.
			layout.dispatchTouchEvent(twoFingers(t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 70, 250, 160));
			for (int i = 1; i <= 10; i++)
				layout.dispatchTouchEvent(twoFingers(t + 10 + 20 * i, MotionEvent.ACTION_MOVE, 70 - 7 * i, 250 + 7 * i, 160));
			layout.dispatchTouchEvent(twoFingers(t + 300, MotionEvent.ACTION_POINTER_UP | (1 << 8), 0, 320, 160));
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 310, MotionEvent.ACTION_UP, 0, 160, 0));
		}
		CameraActivity.photo.getImageMatrix().getValues(m);
		// The expected limit is five times the fitted scale.
		assertEquals(5 * fit, m[0], 0.01);
	}

	@Test
	public void saveWritesThePhotoWithItsLabel() {
		click(R.id.saveBt);
		// Saving also runs off the main thread and clears buttonClicked when it ends.
		TestSupport.waitFor(() -> !CameraActivity.buttonClicked);
		// Exactly one JPEG is expected in the app folder.
		File[] saved = appDir.listFiles((d, n) -> n.endsWith(".jpg"));
		assertEquals(1, saved.length);
		Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
		// At (80, 120) the saved image must be strongly red with little blue.
		int photo = picture.getPixel(80, 120);
		assertTrue(Color.red(photo) > 200 && Color.blue(photo) < 60);
		// Near the bottom left, the label pixel must have red above 230 and green within 20 of
		// 0xB6; the hex value is the failure message.
		int label = picture.getPixel(40, picture.getHeight() - 20);
		assertTrue(Integer.toHexString(label), Color.red(label) > 230 && Math.abs(Color.green(label) - 0xB6) < 20);
	}

	@Test
	public void shareSendsACopyFromTheSharedFolder() {
		click(R.id.shareBt);
		// Sharing starts its chooser from a background step, so the test waits for it.
		TestSupport.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", send.getType());
		File sent = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The shared copy must sit in the "shared" folder under the app folder and must not be
		// empty.
		assertEquals(new File(appDir, "shared"), sent.getParentFile());
		assertTrue(sent.length() > 0);

		controller.pause().stop().destroy();
		// Destroying the editor must remove the shared folder together with the copy.
		assertFalse(sent.getParentFile().exists());
	}

	@Test
	public void exitWithAPhotoAsksFirst() {
		click(R.id.exit);
		// With a photo loaded, exit only shows a dialog; the activity finishes only after yes.
		assertFalse(editor.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.yesBt).performClick();
		assertTrue(editor.isFinishing());
	}

	@Test
	public void backWithAPhotoWarnsFirst() {
		editor.onBackPressed();
		assertFalse(editor.isFinishing());
		// Back with a photo loaded shows toast_exit and does not finish.
		assertEquals(editor.getString(R.string.toast_exit), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutAPhotoTheEditorOpensAndAsksForOne() {
		// Started with no intent data, so no photo is loaded.
		CameraActivity empty = Robolectric.setupActivity(CameraActivity.class);
		empty.findViewById(R.id.colorBt).performClick();
		assertEquals(editor.getString(R.string.toast_choose), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void adIsEmptiedOnceTheStickersFolderExists() throws Exception {
		// The ad view holds one child until the stickers folder exists. After the editor is opened
		// again, it holds none.
		assertEquals(1, ((AdView) editor.findViewById(R.id.ad)).getChildCount());
		new File(appDir, "stickers").mkdirs();
		openEditor();
		assertEquals(0, ((AdView) editor.findViewById(R.id.ad)).getChildCount());
	}
}
