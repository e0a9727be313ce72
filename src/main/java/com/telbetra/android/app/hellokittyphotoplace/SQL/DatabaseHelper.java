/*
 * Stores the app's local records in one SQLite file through five tables: purchase results,
 * download records, content packages, the images of each package and favourite images. onCreate
 * builds the schema, and onUpgrade drops every table and rebuilds it, so stored rows do not
 * survive a version change. Each public method opens the database, runs a single insert, select or
 * delete, then closes it, so no connection or cursor stays open between calls. Readers use SELECT
 * * and read columns by position, so they depend on the column order written in onCreate.
 */
package com.telbetra.android.app.hellokittyphotoplace.SQL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.telbetra.android.app.hellokittyphotoplace.info.ContentImageLogInfo;
import com.telbetra.android.app.hellokittyphotoplace.info.ContentLogInfo;
import com.telbetra.android.app.hellokittyphotoplace.info.DownloadLogInfo;
import com.telbetra.android.app.hellokittyphotoplace.info.PurchaseLogInfo;

import java.util.ArrayList;

/**
 * Table and column names are package-private constants shared by the schema and by every query;
 * renaming one changes both the created schema and the queries together.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "hellokittyphotoplace.db";
	/**
	 * Raising this number makes the framework call onUpgrade on existing installs, which discards
	 * all five tables.
	 */
	private static final int DATABASE_VERSION = 1;
	static final String colId = "ID";

	static final String purchaseLogTable = "PURCHASE_LOG";
	static final String colOrderId = "ORDER_ID";
	static final String colResponseCode = "RESPONSE_CODE";
	static final String colResponseMessage = "RESPONSE_MESSAGE";
	static final String colPackageName = "PACKAGE_NAME";
	static final String colProductId = "PRODUCT_ID";
	static final String colPurchaseTime = "PURCHASE_TIME";
	static final String colPurchaseState = "PURCHASE_STATE";
	static final String colDeveloperPlayload = "DEVELOPER_PAYLOAD";
	static final String colPurchaseToken = "PURCHASE_TOKEN";
	static final String colDeviceId = "DEVICE_ID";
	static final String colPackageId = "PACKAGE_ID";

	static final String downloadLogTable = "DOWNLOAD_LOG";
	static final String colToken = "TOKEN";
	static final String colUrlToken = "URL_TOKEN";
	static final String colFolderName = "FOLDER_NAME";
	
	static final String contentLogTable = "CONTENT_LOG";
	static final String colTitle = "TITLE";
	static final String colDescription = "DESCRIPTION";
	static final String colImagePreview = "IMAGE_PREVIEW";
	static final String colImagePreviewPath = "IMAGE_PREVIEW_PATH";
	
	static final String contentImageLogTable = "CONTENT_IMAGE_LOG";
	static final String colImageName = "IMAGE_NAME";
	static final String colImageUrl = "IMAGE_URL";
	static final String colImagePath = "IMAGE_PATH";
	static final String imageLogIndex = "IMAGE_LOG_INDEX";
	
	static final String contentImageFavoriteTable = "CONTENT_IMAGE_FAVORITE";
	static final String imageNameIndex = "IMAGE_NAME_INDEX";
	
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order here fixes the cursor indexes used by the readers, such as ORDER_ID at 0
		// and PURCHASE_TIME at 5; inserting or reordering a column shifts every later index.
		String qCreate = "CREATE TABLE " + purchaseLogTable + " ("
				+ colOrderId + " TEXT PRIMARY KEY, "
				+ colResponseCode + " TEXT, "
				+ colResponseMessage + " TEXT, "
				+ colPackageName + " TEXT, "
				+ colProductId + " TEXT, "
				+ colPurchaseTime + " INTEGER, "
				+ colPurchaseState + " TEXT, "
				+ colDeveloperPlayload + " TEXT, "
				+ colPurchaseToken + " TEXT, "
				+ colDeviceId + " TEXT, "
				+ colPackageId + " TEXT)"; 
		db.execSQL(qCreate);
		qCreate = "CREATE TABLE " + downloadLogTable + " ("
				+ colToken + " TEXT PRIMARY KEY, "
				+ colUrlToken + " TEXT, "
				+ colDeviceId + " TEXT, "
				+ colPackageId + " TEXT, "
				+ colPackageName + " TEXT , "
				+ colFolderName + " TEXT )";	
		db.execSQL(qCreate);
		qCreate = "CREATE TABLE " + contentLogTable + " ("
				+ colPackageId + " TEXT PRIMARY KEY, "
				+ colTitle + " TEXT, "
				+ colDescription + " TEXT, "
				+ colImagePreview + " TEXT, " 
				+ colImagePreviewPath + " TEXT)";
		db.execSQL(qCreate);
		qCreate = "CREATE TABLE " + contentImageLogTable + " ("
				+ colId + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ colPackageId + " TEXT, "
				+ colImageName + " TEXT, "
				+ colImageUrl + " TEXT, " 
				+ colImagePath + " TEXT)";
		db.execSQL(qCreate);
		// A unique index on IMAGE_NAME means an image name can appear only once in the whole
		// table, across all packages, so a second insert with the same name fails.
		qCreate = "CREATE UNIQUE INDEX " + imageLogIndex + " ON " + contentImageLogTable + "(" + colImageName + " ASC)";
		db.execSQL(qCreate);
		
		qCreate = "CREATE TABLE " + contentImageFavoriteTable + " ("
				+ colId + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ colPackageId + " TEXT, "
				+ colImageName + " TEXT, "
				+ colImageUrl + " TEXT, " 
				+ colImagePath + " TEXT)";
		db.execSQL(qCreate);
		// Same rule for favourites: one row per image name, so favouriting an image twice makes
		// the later insert fail with -1.
		qCreate = "CREATE UNIQUE INDEX " + imageNameIndex + " ON " + contentImageFavoriteTable + "(" + colImageName + " ASC)";
		db.execSQL(qCreate);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("DatabaseHelper", "SQLiteDatabase onUpgrade");
		// Drops rather than migrates, then onCreate rebuilds empty tables.
		db.execSQL("DROP TABLE IF EXISTS " + purchaseLogTable);
		db.execSQL("DROP TABLE IF EXISTS " + downloadLogTable);
		db.execSQL("DROP TABLE IF EXISTS " + contentLogTable);
		db.execSQL("DROP TABLE IF EXISTS " + contentImageLogTable);
		db.execSQL("DROP TABLE IF EXISTS " + contentImageFavoriteTable);
		
		onCreate(db);		
	}
	
	/**
	 * Returns the new row ID, or -1 when the insert fails, for example when ORDER_ID repeats an
	 * existing primary key.
	 */
	public long insertPurchaseLogInfo(PurchaseLogInfo info) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(colOrderId, info.getOrderId());
		cv.put(colResponseCode, info.getResponseCode());
		cv.put(colResponseMessage, info.getResponseMessage());
		cv.put(colPackageName, info.getPackageName());
		cv.put(colProductId, info.getProductId());
		// Boxed as a Long so the value lands in the INTEGER column and can be read back with
		// getLong.
		cv.put(colPurchaseTime, Long.valueOf(info.getPurchaseTime()));
		cv.put(colPurchaseState, info.getPurchaseState());
		cv.put(colDeveloperPlayload, info.getDeveloperPayload());
		cv.put(colPurchaseToken, info.getPurchaseToken());
		cv.put(colDeviceId, info.getDeviceId());
		cv.put(colPackageId, info.getPackageId());
		long result = db.insert(purchaseLogTable, colOrderId, cv);
		db.close();
		return result;
	}
	
	/**
	 * Returns an empty list for an empty table: moveToFirst fails, isAfterLast is then true and
	 * the loop body never runs.
	 */
	public ArrayList<DownloadLogInfo> getAllDownloadLog() {
		ArrayList<DownloadLogInfo> infoList = null;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cur = db.rawQuery("SELECT * FROM " + downloadLogTable, null);
		if(cur != null) {
			infoList = new ArrayList<DownloadLogInfo>();
			for(cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
				DownloadLogInfo info = new DownloadLogInfo();
				// Indexes 0 to 5 follow the DOWNLOAD_LOG column order from onCreate.
				info.setToken(cur.getString(0));
				info.setUrlToken(cur.getString(1));
				info.setDeviceId(cur.getString(2));
				info.setPackageId(cur.getString(3));
				info.setpackageName(cur.getString(4));
				info.setfolderName(cur.getString(5));
				infoList.add(info);
			}
		}
		cur.close();
		db.close();
		return infoList;
	}
	
	public ArrayList<PurchaseLogInfo> getAllPurchaseLog() {
		ArrayList<PurchaseLogInfo> infoList = null;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cur = db.rawQuery("SELECT * FROM " + purchaseLogTable, null);
		if(cur != null) {
			infoList = new ArrayList<PurchaseLogInfo>();
			for(cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
				PurchaseLogInfo info = new PurchaseLogInfo();
				info.setOrderId(cur.getString(0));
				info.setResponseCode(cur.getString(1));
				info.setResponseMessage(cur.getString(2));
				info.setPackageName(cur.getString(3));
				info.setProductId(cur.getString(4));
				info.setPurchaseTime(cur.getLong(5));
				info.setPurchaseState(cur.getString(6));
				info.setDeveloperPayload(cur.getString(7));
				info.setPurchaseToken(cur.getString(8));
				info.setDeviceId(cur.getString(9));
				info.setPackageId(cur.getString(10));
				infoList.add(info);
			}
		}
		cur.close();
		db.close();
		return infoList;
	}
	
	/**
	 * Matches on both device ID and package ID; when several rows match, the loop overwrites info
	 * each time, so the last row read is returned, and null is returned when none match.
	 */
	public PurchaseLogInfo getPurchaseLogByDeviceIdAndPackageId(String deviceIdKey, String packageIdKey) {
		PurchaseLogInfo info = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT * FROM " + purchaseLogTable + " WHERE " + colDeviceId + " =? AND " + colPackageId + "=?", 
				new String[]{deviceIdKey, packageIdKey});
		if(cur != null) {
			for(cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
				info = new PurchaseLogInfo();
				info.setOrderId(cur.getString(0));
				info.setResponseCode(cur.getString(1));
				info.setResponseMessage(cur.getString(2));
				info.setPackageName(cur.getString(3));
				info.setProductId(cur.getString(4));
				info.setPurchaseTime(cur.getLong(5));
				info.setPurchaseState(cur.getString(6));
				info.setDeveloperPayload(cur.getString(7));
				info.setPurchaseToken(cur.getString(8));
				info.setDeviceId(cur.getString(9));
				info.setPackageId(cur.getString(10));
			}
		}
		cur.close();
		db.close();
		return info;
	}
	
	/**
	 * Filters on PACKAGE_ID only, so every purchase row for that package is removed whatever its
	 * device ID.
	 */
	public void deletePurchaseLogByDeviceIdAndPackageId(String packageId) { 
		SQLiteDatabase db = this.getReadableDatabase();
		
		// String.valueOf on a null packageId yields the text "null", so a null argument matches
		// only rows whose package ID is that literal text.
		db.delete(purchaseLogTable, colPackageId  + "=?", new String[] { String.valueOf(packageId) });
		db.close();
	}
	
	/**
	 * Removes every download row for the package; the row count from delete is not returned.
	 */
	public void deleteDownloadLogByPackageId(String packageId) { 
		SQLiteDatabase db = this.getReadableDatabase();
		
		db.delete(downloadLogTable, colPackageId  + "=?", new String[] { String.valueOf(packageId) });
		db.close();
	}
	
	public long insertDownloadLogInfo(DownloadLogInfo info) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(colToken, info.getToken());
		cv.put(colUrlToken, info.getUrlToken());
		cv.put(colDeviceId, info.getDeviceId());
		cv.put(colPackageId, info.getPackageId());
		cv.put(colPackageName, info.getpackageName());
		cv.put(colFolderName, info.getfolderName());		
		// TOKEN is the primary key, so inserting a record with an existing token returns -1 and
		// the stored row is kept.
		long result = db.insert(downloadLogTable, colToken, cv);
		db.close();
		return result;
	}
	
	public long insertContentLogInfo(ContentLogInfo info) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(colPackageId, info.getPackageId());
		cv.put(colTitle, info.getTitle());
		cv.put(colDescription, info.getDescription());
		cv.put(colImagePreview, info.getImagePreview());
		cv.put(colImagePreviewPath, info.getImagePreviewPath());
		
		// PACKAGE_ID is the primary key of CONTENT_LOG, so a package can be recorded once; a
		// repeat insert returns -1.
		long result = db.insert(contentLogTable, colPackageId, cv);
		db.close();
		return result;
	}
	
	public long insertContentImageLogInfo(ContentImageLogInfo info) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(colPackageId, info.getPackageId());
		cv.put(colImageName, info.getImageName());
		cv.put(colImageUrl, info.getImageUrl());
		cv.put(colImagePath, info.getImagePath());

		// ID is left out of the values so SQLite assigns it; the unique image-name index still
		// rejects a repeated name with -1.
		long result = db.insert(contentImageLogTable, colId, cv);
		db.close();
		return result;
	}
	
	/**
	 * Like the purchase lookup, returns the last matching row or null when the package has no
	 * download record.
	 */
	public DownloadLogInfo getDownloadLogByPackageId(String packageIdKey) {
		DownloadLogInfo info = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT * FROM " + downloadLogTable + " WHERE " + colPackageId + "=?", 
				new String[]{ packageIdKey });
		if(cur != null) {
			for(cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
				info = new DownloadLogInfo();
				info.setToken(cur.getString(0));
				info.setUrlToken(cur.getString(1));
				info.setDeviceId(cur.getString(2));
				info.setPackageId(cur.getString(3));
				info.setpackageName(cur.getString(4));
				info.setfolderName(cur.getString(5));				
			}
		}
		cur.close();
		db.close();
		return info;
	}
	
	public ArrayList<ContentLogInfo> getAllContentLog() {
		ArrayList<ContentLogInfo> infoList = null;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cur = db.rawQuery("SELECT * FROM " + contentLogTable, null);
		if(cur != null) {
			infoList = new ArrayList<ContentLogInfo>();
			// Indexes 0 to 4 follow the CONTENT_LOG column order: package ID, title, description,
			// preview, preview path.
			for(cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
				ContentLogInfo info = new ContentLogInfo();
				info.setPackageId(cur.getString(0));
				info.setTitle(cur.getString(1));
				info.setDescription(cur.getString(2));
				info.setImagePreview(cur.getString(3));
				info.setImagePreviewPath(cur.getString(4));
				infoList.add(info);
			}
		}
		cur.close();
		db.close();
		return infoList;
	}
	
	public ArrayList<ContentImageLogInfo> getContentImageLogByPackageId(String packageIdKey) {
		ArrayList<ContentImageLogInfo> infoList = null;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cur = db.rawQuery("SELECT * FROM " + contentImageLogTable + " WHERE " + colPackageId + "=?", 
				new String[]{ packageIdKey });
		if(cur != null) {
			infoList = new ArrayList<ContentImageLogInfo>();
			for(cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
				ContentImageLogInfo info = new ContentImageLogInfo();
				// The INTEGER ID is read with getString, so an ID of 7 comes back as the text "7".
				info.setId(cur.getString(0));
				info.setPackageId(cur.getString(1));
				info.setImageName(cur.getString(2));
				info.setImageUrl(cur.getString(3));
				info.setImagePath(cur.getString(4));
				infoList.add(info);
			}
		}
		cur.close();
		db.close();
		return infoList;
	}
	
	public long insertContentImageFavoriteInfo(ContentImageLogInfo info) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(colPackageId, info.getPackageId());
		cv.put(colImageName, info.getImageName());
		cv.put(colImageUrl, info.getImageUrl());
		cv.put(colImagePath, info.getImagePath());

		// Uses the same value layout as insertContentImageLogInfo but writes to the favourites
		// table.
		long result = db.insert(contentImageFavoriteTable, colId, cv);
		db.close();
		return result;
	}
	
	public ArrayList<ContentImageLogInfo> getAllContentImageFavorite() {
		ArrayList<ContentImageLogInfo> infoList = null;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cur = db.rawQuery("SELECT * FROM " + contentImageFavoriteTable, null);
		if(cur != null) {
			infoList = new ArrayList<ContentImageLogInfo>();
			for(cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
				ContentImageLogInfo info = new ContentImageLogInfo();
				// Reading starts at index 1, so column 0 (ID) is skipped and the returned objects
				// carry no ID, unlike those from getContentImageLogByPackageId.
				info.setPackageId(cur.getString(1));
				info.setImageName(cur.getString(2));
				info.setImageUrl(cur.getString(3));
				info.setImagePath(cur.getString(4));
				infoList.add(info);
			}
		}
		cur.close();
		db.close();
		return infoList;
	}
	
	/**
	 * Deletes by image name, which the unique index makes a single row, so the result is 1 when
	 * the favourite existed and 0 otherwise.
	 */
	public long deleteContentImageFavoriteInfo(ContentImageLogInfo info) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		// a null name matches no row
		String imageName = info.getImageName();
		long result = imageName == null ? 0
				: db.delete(contentImageFavoriteTable, colImageName + " = ?", new String[] { imageName });
		db.close();
		return result;
	}
	
}
