/*
 * Exercises DatabaseHelper on a real SQLite database under Robolectric, one table family per test:
 * purchases, downloads, content packs with their images, and favourites. Each test inserts rows
 * and expects a row id above zero for a new row and -1 for one that repeats a unique column. It
 * then reads the rows back and deletes some. Counts and positions assume the tables start empty in
 * each test and that getters return rows in insertion order.
 */
package com.telbetra.android.app.hellokittyphotoplace.SQL;

import static org.junit.Assert.*;

import com.telbetra.android.app.hellokittyphotoplace.info.ContentImageLogInfo;
import com.telbetra.android.app.hellokittyphotoplace.info.ContentLogInfo;
import com.telbetra.android.app.hellokittyphotoplace.info.DownloadLogInfo;
import com.telbetra.android.app.hellokittyphotoplace.info.PurchaseLogInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The logs and favourites that DatabaseHelper keeps. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

	/**
	 * The product id comes from the pack, so pack "101" gives "product-101", the value the first
	 * test reads back.
	 */
	private static PurchaseLogInfo purchase(String order, String device, String pack) {
		PurchaseLogInfo p = new PurchaseLogInfo();
		p.setOrderId(order);
		p.setDeviceId(device);
		p.setPackageId(pack);
		p.setProductId("product-" + pack);
		// This value is above Integer.MAX_VALUE (2147483647), so getting it back unchanged shows
		// the column keeps a full long.
		p.setPurchaseTime(1700000000123L);
		p.setPurchaseState("0");
		return p;
	}

	private static DownloadLogInfo download(String token, String pack, String url) {
		DownloadLogInfo d = new DownloadLogInfo();
		d.setToken(token);
		d.setPackageId(pack);
		d.setUrlToken(url);
		d.setpackageName("name-" + token);
		d.setfolderName("folder-" + token);
		return d;
	}

	/**
	 * The path comes from the name, so "101_label_002" gives "/x/101_label_002.HK", as the content
	 * test checks.
	 */
	private static ContentImageLogInfo image(String pack, String name) {
		ContentImageLogInfo i = new ContentImageLogInfo();
		i.setPackageId(pack);
		i.setImageName(name);
		i.setImagePath("/x/" + name + ".HK");
		return i;
	}

	/**
	 * The fourth insert repeats order "o1" with a new device and pack and is refused, so the order
	 * id alone must be unique.
	 */
	@Test
	public void purchasesAreKeptByOrderLookedUpByDeviceAndPackAndDeletedByPack() {
		assertTrue(db.insertPurchaseLogInfo(purchase("o1", "devA", "101")) > 0);
		assertTrue(db.insertPurchaseLogInfo(purchase("o2", "devB", "101")) > 0);
		assertTrue(db.insertPurchaseLogInfo(purchase("o3", "devA", "102")) > 0);
		assertEquals(-1, db.insertPurchaseLogInfo(purchase("o1", "devC", "103")));

		ArrayList<PurchaseLogInfo> all = db.getAllPurchaseLog();
		assertEquals(3, all.size());
		assertEquals(1700000000123L, all.get(0).getPurchaseTime());
		assertEquals("product-101", all.get(0).getProductId());

		assertEquals("o2", db.getPurchaseLogByDeviceIdAndPackageId("devB", "101").getOrderId());
		// devB has a purchase only for pack 101, so the pair lookup gives null rather than another
		// row of that device or pack.
		assertNull(db.getPurchaseLogByDeviceIdAndPackageId("devB", "102"));

		// Only a pack id is passed, and both rows of pack 101 (devA and devB) go while o3 of pack
		// 102 stays.
		db.deletePurchaseLogByDeviceIdAndPackageId("101");
		all = db.getAllPurchaseLog();
		assertEquals(1, all.size());
		assertEquals("o3", all.get(0).getOrderId());
	}

	/**
	 * A repeated token is refused even for another pack, and of two downloads of one pack the
	 * lookup by pack gives the later one (t2).
	 */
	@Test
	public void downloadsAreKeptByTokenAndTheLastOfAPackIsFound() {
		assertTrue(db.insertDownloadLogInfo(download("t1", "101", "http://u/1")) > 0);
		assertTrue(db.insertDownloadLogInfo(download("t2", "101", "http://u/2")) > 0);
		assertEquals(-1, db.insertDownloadLogInfo(download("t1", "102", "http://u/3")));

		DownloadLogInfo last = db.getDownloadLogByPackageId("101");
		assertEquals("http://u/2", last.getUrlToken());
		assertEquals("name-t2", last.getpackageName());
		assertEquals("folder-t2", last.getfolderName());
		assertEquals(2, db.getAllDownloadLog().size());

		// Deleting by pack removes both rows of 101, leaving the lookup null and the table empty.
		db.deleteDownloadLogByPackageId("101");
		assertNull(db.getDownloadLogByPackageId("101"));
		assertEquals(0, db.getAllDownloadLog().size());
	}

	@Test
	public void contentIsOneRowAPackAndImageNamesAreUniqueAcrossPacks() {
		ContentLogInfo c = new ContentLogInfo();
		c.setPackageId("101");
		c.setTitle("Kitty Hearts");
		c.setImagePreviewPath("/x/preview.HK");
		assertTrue(db.insertContentLogInfo(c) > 0);
		assertEquals(-1, db.insertContentLogInfo(c));
		ArrayList<ContentLogInfo> packs = db.getAllContentLog();
		assertEquals(1, packs.size());
		assertEquals("Kitty Hearts", packs.get(0).getTitle());
		assertEquals("/x/preview.HK", packs.get(0).getImagePreviewPath());

		assertTrue(db.insertContentImageLogInfo(image("101", "101_label_001")) > 0);
		assertTrue(db.insertContentImageLogInfo(image("101", "101_label_002")) > 0);
		// The name is refused though its pack differs, so image names are unique over all packs,
		// and pack 102 ends with no images.
		assertEquals(-1, db.insertContentImageLogInfo(image("102", "101_label_001")));
		ArrayList<ContentImageLogInfo> images = db.getContentImageLogByPackageId("101");
		assertEquals(2, images.size());
		// Ids come back as strings, and the first row of an empty table gets "1".
		assertEquals("1", images.get(0).getId());
		assertEquals("/x/101_label_002.HK", images.get(1).getImagePath());
		assertEquals(0, db.getContentImageLogByPackageId("102").size());
	}

	@Test
	public void favouritesAreUniqueByNameAndDeletedByName() {
		assertTrue(db.insertContentImageFavoriteInfo(image("101", "a")) > 0);
		assertTrue(db.insertContentImageFavoriteInfo(image("101", "b")) > 0);
		assertEquals(-1, db.insertContentImageFavoriteInfo(image("102", "a")));
		assertEquals(2, db.getAllContentImageFavorite().size());

		// A null name matches no row. Deleting "a" removes one row the first time and none the
		// second, which leaves only "b".
		assertEquals(0, db.deleteContentImageFavoriteInfo(image("101", null)));
		assertEquals(1, db.deleteContentImageFavoriteInfo(image("101", "a")));
		assertEquals(0, db.deleteContentImageFavoriteInfo(image("101", "a")));
		ArrayList<ContentImageLogInfo> left = db.getAllContentImageFavorite();
		assertEquals(1, left.size());
		assertEquals("b", left.get(0).getImageName());
	}
}
