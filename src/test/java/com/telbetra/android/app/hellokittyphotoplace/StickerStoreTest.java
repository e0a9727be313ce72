/*
 * Runs the sticker store flow against StickerServer, which serves the packs in stubs/stickers
 * through the JVM's HTTP proxy settings. Each test opens the editor from a camera photo and goes
 * from its sticker bar to the store list, a pack's preview and the download. It checks the
 * screens, the files under the stickers folder, the database rows and the editor's pack bar.
 * Loading is asynchronous, so checks go through TestSupport.waitFor, which idles the main looper
 * until a condition holds. Pack 101 is expected free at list position 0 and pack 102 paid at
 * position 1.
 */
package com.telbetra.android.app.hellokittyphotoplace;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.telbetra.android.app.hellokittyphotoplace.SQL.DatabaseHelper;
import com.telbetra.android.app.hellokittyphotoplace.activity.CameraActivity;
import com.telbetra.android.app.hellokittyphotoplace.info.ContentLogInfo;
import com.telbetra.android.app.hellokittyphotoplace.activity.StickerPreviewActivity;
import com.telbetra.android.app.hellokittyphotoplace.activity.StickersListActivity;
import com.telbetra.android.app.hellokittyphotoplace.service.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stickerserver.StickerServer;

/** The store list, a pack's preview and download, packs in the editor. */
@RunWith(RobolectricTestRunner.class)
public class StickerStoreTest {

	/**
	 * The app's pack folder, with one subfolder per pack id.
	 */
	private final File stickers = new File(Environment.getExternalStorageDirectory(),
			"Hello Kitty Photo&Place/stickers");
	private StickerServer server;
	private ActivityController<CameraActivity> controller;
	private CameraActivity editor;

	/**
	 * The server starts first, so the proxy properties are set before the app makes any request.
	 */
	@Before
	public void openEditor() throws Exception {
		server = StickerServer.start(new File("stubs/stickers"));
		controller = TestSupport.editorFromCamera(TestSupport.jpeg(new File(
				Environment.getExternalStorageDirectory(), "made/p.jpg"), 40, 20,
				ExifInterface.ORIENTATION_NORMAL));
		editor = controller.get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Pausing and stopping the editor leaves it as the system would under the store. A later
	 * restart then runs its start and resume again.
	 */
	private StickersListActivity openStore() {
		editor.findViewById(R.id.stickerBt).performClick();
		editor.findViewById(R.id.more_stickers).performClick();
		controller.pause().stop();
		return TestSupport.next(editor, StickersListActivity.class).get();
	}

	private static View row(ListView list, int position) {
		// Rows appear only after the list comes from the server, so this waits until the row at
		// position is laid out.
		TestSupport.waitFor(() -> list.getChildCount() > position);
		return list.getChildAt(position);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsThePacksWithThumbnailPriceAndInstalled() {
		// An existing pack folder alone is expected to mark pack 101 as installed.
		new File(stickers, "101").mkdirs();
		ListView list = (ListView) openStore().findViewById(R.id.framesListView);
		View free = row(list, 0), paid = row(list, 1);
		assertEquals("Kitty\u00A0Hearts", text(free, R.id.text));
		assertEquals("Free", text(free, R.id.price));
		assertEquals("Installed", text(free, R.id.text2));
		assertEquals("Kitty\u00A0Stars", text(paid, R.id.text));
		assertEquals("$0.99", text(paid, R.id.price));
		assertEquals("", text(paid, R.id.text2));
		// The thumbnail loads after the text, so this waits for its drawable.
		TestSupport.waitFor(() -> ((ImageView) row(list, 1).findViewById(R.id.image)).getDrawable() != null);
	}

	@Test
	public void withoutTheServerTheListWarnsWithRetryAndCancel() {
		// Stopped before the store opens, so the list request fails and the warning must offer
		// Retry and Cancel.
		server.stop();
		openStore();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Retry", warning.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Cancel", warning.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
	}

	private StickerPreviewActivity preview(int position) {
		StickersListActivity store = openStore();
		ListView list = (ListView) store.findViewById(R.id.framesListView);
		list.performItemClick(row(list, position), position, position);
		return TestSupport.next(store, StickerPreviewActivity.class).get();
	}

	@Test
	public void freePackDownloadsAndItsFramesGoBehindTheLabels() {
		StickerPreviewActivity preview = preview(0);
		assertEquals("Kitty Hearts", ((TextView) preview.findViewById(R.id.preview_header)).getText().toString());
		assertEquals("Free", ((TextView) preview.findViewById(R.id.preview_price)).getText().toString());
		ViewFlipper images = (ViewFlipper) preview.findViewById(R.id.vf_preview);
		// One page per label image, eight in all; the wait ends once the eighth has its drawable.
		assertEquals(8, images.getChildCount());
		TestSupport.waitFor(() -> ((ImageView) images.getChildAt(7)).getDrawable() != null);

		preview.findViewById(R.id.downloadBt).performClick();
		// The service is started only after an asynchronous step, hence the wait.
		TestSupport.waitFor(() -> shadowOf(preview).peekNextStartedService() != null);
		Intent download = shadowOf(preview).getNextStartedService();
		// Robolectric records started services without running them, so the test builds
		// DownloadService from the recorded intent and runs one start command.
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		TestSupport.waitFor(() -> "Kitty Hearts is downloaded.".equals(ShadowToast.getTextOfLatestToast()));

		File pack = new File(stickers, "101");
		assertTrue(new File(pack, "preview.HK").length() > 0);
		// "label_00" + n gives label_001 to label_008, eight files next to preview.HK.
		for (int n = 1; n <= 8; n++)
			assertTrue(new File(pack, "label_00" + n + ".HK").length() > 0);
		// The download must leave one purchase row, one download row for 101, one content row and
		// one image row per label, and must post one notification.
		DatabaseHelper db = new DatabaseHelper(preview);
		assertEquals(1, db.getAllPurchaseLog().size());
		assertNotNull(db.getDownloadLogByPackageId("101"));
		assertEquals(1, db.getAllContentLog().size());
		assertEquals(8, db.getContentImageLogByPackageId("101").size());
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());

		// Bringing the editor back through restart, start and resume is expected to show the new
		// pack in its bar, with the icon as child 0 and the title as child 1.
		controller.restart().start().resume();
		LinearLayout packs = (LinearLayout) editor.findViewById(R.id.layoutFrame);
		assertEquals(1, packs.getChildCount());
		LinearLayout entry = (LinearLayout) packs.getChildAt(0);
		assertEquals("Kitty Hearts", ((TextView) entry.getChildAt(1)).getText().toString());
		// Choosing the pack applies its frame. The wait ends when CameraActivity.buttonClicked
		// turns false, and label1's background must then have the expected opaque ARGB colour at
		// (15,80).
		entry.performClick();
		TestSupport.waitFor(() -> !CameraActivity.buttonClicked);
		BitmapDrawable frame = (BitmapDrawable) CameraActivity.label1.getBackground();
		assertEquals(0xFFFF69B4, frame.getBitmap().getPixel(15, 80));
	}

	/** Packs on record whose folder is gone or short of files are left out of the editor's list. */
	@Test
	public void editorListsOnlyCompletePacksAndKeepsTheChosenOneSelected() throws Exception {
		// Three packs go straight onto the record. "gone" has no folder, and "short" has only an
		// empty preview.HK. "whole" has nine empty files, label_000 to label_008, as many as a
		// download leaves (preview plus eight labels).
		DatabaseHelper db = new DatabaseHelper(editor);
		for (String id : new String[] { "gone", "short", "whole" }) {
			ContentLogInfo pack = new ContentLogInfo();
			pack.setPackageId(id);
			pack.setTitle(id);
			db.insertContentLogInfo(pack);
		}
		new File(stickers, "short/preview.HK").getParentFile().mkdirs();
		new File(stickers, "short/preview.HK").createNewFile();
		new File(stickers, "whole").mkdirs();
		for (int n = 0; n < 9; n++)
			new File(stickers, "whole/label_00" + n + ".HK").createNewFile();

		editor.findViewById(R.id.stickerBt).performClick();
		LinearLayout packs = (LinearLayout) editor.findViewById(R.id.layoutFrame);
		assertEquals(1, packs.getChildCount());
		packs.getChildAt(0).performClick();
		TestSupport.waitFor(() -> !CameraActivity.buttonClicked);
		// Across a pause and resume, the chosen pack's icon must keep the package_selected
		// background.
		controller.pause().resume();
		ImageView whole = (ImageView) ((LinearLayout) packs.getChildAt(0)).getChildAt(0);
		assertEquals(R.drawable.package_selected, shadowOf(whole.getBackground()).getCreatedFromResId());
	}

	/**
	 * The preview opens while the server runs. Stopping it before the click must end in the
	 * no_internet toast, with no started service and no pack folder.
	 */
	@Test
	public void withoutTheServerAPackIsNotDownloadedAndTheUserIsTold() {
		StickerPreviewActivity preview = preview(0);
		server.stop();
		preview.findViewById(R.id.downloadBt).performClick();
		TestSupport.waitFor(() -> preview.getString(R.string.no_internet).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(preview).peekNextStartedService());
		assertFalse(new File(stickers, "101").exists());
	}

	/**
	 * BillingStandIn.isPurchased returns false unless setPaid(true) is called, and no test here
	 * calls it. The paid pack must therefore stop at a "not paid" toast, with no purchase row,
	 * service or folder.
	 */
	@Test
	public void paidPackIsNotDownloadedAndTheUserIsTold() {
		StickerPreviewActivity preview = preview(1);
		assertEquals("$0.99", ((TextView) preview.findViewById(R.id.preview_price)).getText().toString());
		preview.findViewById(R.id.downloadBt).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("not paid"));
		assertNull(shadowOf(preview).peekNextStartedService());
		assertEquals(0, new DatabaseHelper(preview).getAllPurchaseLog().size());
		assertFalse(new File(stickers, "102").exists());
	}
}
