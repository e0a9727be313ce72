/*
 * Handles each download request on the IntentService worker thread: it fetches an encrypted feed
 * from the "urlpath" extra, decrypts it with TrippleDesEncryption, and pulls one package and its
 * image list out of the XML. When a package is parsed, it posts a progress notification, writes
 * the preview and each image under the external-storage stickers folder through FileUtil, and
 * records them with DatabaseHelper, advancing the same notification as it goes. The outcome,
 * Activity.RESULT_OK or 101, goes back as arg1 of a Message sent to the Messenger in the
 * "MESSENGER" extra. notification must run before saveContent, because saveContent reuses the
 * builder, view and manager fields that notification sets.
 */
package com.telbetra.android.app.hellokittyphotoplace.service;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.telbetra.android.app.hellokittyphotoplace.R;
import com.telbetra.android.app.hellokittyphotoplace.SQL.DatabaseHelper;
import com.telbetra.android.app.hellokittyphotoplace.info.ContentImageLogInfo;
import com.telbetra.android.app.hellokittyphotoplace.info.ContentInfo;
import com.telbetra.android.app.hellokittyphotoplace.info.ContentLogInfo;
import com.telbetra.android.app.hellokittyphotoplace.info.PackageImageInfo;
import com.telbetra.android.app.hellokittyphotoplace.util.FileUtil;
import com.telbetra.android.app.hellokittyphotoplace.util.TrippleDesEncryption;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 *  <p>更目的：
 *  ダウンロード完了したのファイル保存処理とダブースロードのお知らせ表示。</p>
 */
public class DownloadService extends IntentService  {

	public static final String STICKERS = "stickers";
	/**
	 * Top-level folder under external storage; saveContent builds it both as a File and as a
	 * slash-separated relative path for FileUtil.
	 */
	public static final String IMAGE_DIR = "Hello Kitty Photo&Place";

	private static final String LOG_TAG = "DownloadService";
	private static final boolean LOG_DEBUG = false;
	private DatabaseHelper dbHelper;

	/**
	 * Set by notification and reused by saveContent to repost notification id 1.
	 */
	NotificationManager notificationMgr;
	NotificationCompat.Builder mBuilder;
	RemoteViews remoteView;
	/**
	 * Result code sent back in msg.arg1; being a field, it is overwritten on each handled intent.
	 */
	private int result = 0;

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		String urlPath = intent.getStringExtra("urlpath");

		Log.d(LOG_TAG, "urlPath: " + urlPath);

		// A null or malformed URL, a non-200 response or a parse error all end with getFeedByXml
		// returning null, which selects the 101 branch.
		PackageImageInfo feed = getFeedByXml(urlPath);
		if (feed != null) {
			// Order matters: this call sets mBuilder, remoteView and notificationMgr, which
			// saveContent reads.
			notificationMgr = notification(feed.getTitle() + " Downloading...",
					"Download " + feed.getTitle() + " in progress", 0);
			saveContent(feed);
			result = Activity.RESULT_OK;
		} else {
			// 101 is the failure code the caller sees in arg1 when no feed could be fetched or
			// parsed.
			result = 101;
		}
		Bundle extras = intent.getExtras();
		// A reply is sent only when the intent carries extras, and the Messenger is read from the
		// "MESSENGER" key.
		if (extras != null) {
			Messenger messenger = (Messenger) extras.get("MESSENGER");
			Message msg = Message.obtain();
			msg.arg1 = result;
			Bundle bundle = new Bundle();
			// The result travels only in arg1; the attached bundle is empty.
			msg.setData(bundle);
			try {
				messenger.send(msg);
			} catch (RemoteException e1) {
				Log.w(getClass().getName(), "Exception sending message", e1);
			}
		}
	}

	/** Internetよりダブースロード			    　　　　　　　　　　　　　**/
	private PackageImageInfo getFeedByXml(String urlToRssFeed) {

		// Parsing state: _item is the package being built, _image_list and _img hold the image
		// list and the current image, and the Boolean flags record which element the parser is
		// inside.
		PackageImageInfo _item = null;
		ArrayList<ContentInfo> _image_list = null;
		ContentInfo _img = null;

		Boolean _item_set = false;
		Boolean _image_package = false;
		Boolean _image = false;

		String _text = "";
		// Only the first non-blank title text becomes the package title; after the flag is
		// cleared, a title only reaches the current image inside package_content and image.
		Boolean _title_set = true;

		try {
			// Use a pull parser

			String mess = "";
			// Initialization
			int evtType;
			XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory
					.newInstance();
			XmlPullParser parser = xmlFactoryObject.newPullParser();

			// connectHttpToString returns null on non-200 responses or connection errors, and it
			// joins the body's lines without separators.
			String encryptedString = connectHttpToString(urlToRssFeed);

			Log.d(LOG_TAG, "encryptedString = " + encryptedString);

			TrippleDesEncryption enc = new TrippleDesEncryption();
			String decryptString = enc.decrypt(encryptedString);

			Log.d(LOG_TAG, "decryptString = " + decryptString);
			// Plug inputStream in
			ByteArrayInputStream is = new ByteArrayInputStream(
					decryptString.getBytes());
			// getBytes and this reader both use the platform default charset, so the decrypted
			// text reaches the parser unchanged.
			InputStreamReader inputStreamReader = new InputStreamReader(is);
			parser.setInput(inputStreamReader);

			evtType = parser.getEventType();

			// Process xml
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// mess keeps the name of the last start or end tag, so each TEXT event is matched
				// against that name; whitespace-only text is skipped before any matching.
				switch (evtType) {
				case XmlPullParser.START_TAG:
					mess = parser.getName();
					// Each item start replaces _item, so when the feed has several items only the
					// last one is returned.
					if (mess.compareTo("item") == 0) {
						_item = new PackageImageInfo();
						_item_set = true;
					}

					if (mess.compareTo("package_content") == 0) {
						_image_package = true;
						_image_list = new ArrayList<ContentInfo>();
					}

					if (mess.compareTo("image") == 0) {
						_img = new ContentInfo();
						_image = true;

					}

					break;
				case XmlPullParser.END_TAG:
					mess = parser.getName();
					if (mess.compareTo("item") == 0) {
						_item_set = false;
					}
					if (mess.compareTo("package_content") == 0) {
						// Attaches the collected image list to the package; a package_content with
						// no item before it leaves _item null here, which ends in the catch and a
						// null result.
						_item.setImagePackage(_image_list);
						_image_package = false;
					}
					if (mess.compareTo("image") == 0) {
						_image_list.add(_img);
						_image = false;
					}
					break;
				case XmlPullParser.TEXT:
					_text = parser.getText();

					if (_text.trim().length() == 0)
						break;

					if (_item_set) {
						// set id of item
						if (mess.compareTo("package_id") == 0) {
							// A non-numeric package_id throws NumberFormatException, and the catch
							// turns that into a null result.
							_item.setId(Long.parseLong(_text));
						}

						// set title of item
						if (mess.compareTo("title") == 0 && _title_set) {
							_item.setTitle(_text);
							_title_set = false;
						}
						if (mess.compareTo("image_preview") == 0) {
							_item.setImage(_text);
						}

						// set description of item
						if (mess.compareTo("description") == 0) {
							_item.setDescription(_text);
						}

						// Image fields are set only while the parser is inside both
						// package_content and an image element.
						if (_image_package && _image) {

							if (mess.compareTo("name") == 0) {
								_img.setName(_text);
								
							}

							if (mess.compareTo("title") == 0) {

								_img.setTitle(_text);
								
							}
							
							if (mess.compareTo("url") == 0) {

								_img.setUrl(_text);
								
							}
						}

					}
					break;
				default:
					break;
				}
				evtType = parser.next();
			}

		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception", e);
			// Any exception discards the partly built item, so the caller gets either a fully
			// parsed package or null.
			_item = null;
		}
		// return the item
		return _item;
	}

	/**
	 * Fetches the URL with Apache DefaultHttpClient and returns the response body stream without
	 * checking the status code; the caller must close the stream.
	 */
	public InputStream getUrlData(String url) throws URISyntaxException,
			ClientProtocolException, IOException {

		DefaultHttpClient client = new DefaultHttpClient();

		HttpGet method = new HttpGet(new URI(url));

		HttpResponse res = client.execute(method);

		return res.getEntity().getContent();

	}

	/**
	 * Reads every line and concatenates the lines without separators, so line breaks are dropped;
	 * returns null if reading fails and leaves the stream open.
	 */
	public String convertInputStreamToString(InputStream in) {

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

	/**
	 * Copies the stream into memory in 1024-byte chunks and closes the input in every case; after
	 * an IOException it returns null rather than partial data.
	 */
	public byte[] convertInputStreamToByteArray(InputStream inputStream) {

		byte[] bytes = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] data = new byte[1024];
			int count;
			while ((count = inputStream.read(data)) != -1) {
				bos.write(data, 0, count);
			}
			bos.flush();
			bos.close();
			bytes = bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
			}
		}
		return bytes;
	}

	/** 　ダブースロード中について通知　　　	    　　　　　　　　　　　　　**/
	private void saveContent(PackageImageInfo data) {

		// Shows 20 of 100 before any file work; the loop below adds 10 for each saved image.
		remoteView.setProgressBar(R.id.status_progress, 100, 20, false);
		mBuilder.setContent(remoteView);
		Notification n = mBuilder.build();
		n.contentView = remoteView;
		notificationMgr.notify(1, n);

		ContentLogInfo contentLogInfo = new ContentLogInfo();
		contentLogInfo.setPackageId(data.getId() + "");
		contentLogInfo.setTitle(data.getTitle());
		contentLogInfo.setDescription(data.getDescription());
		contentLogInfo.setImagePreview(data.getImage());

		FileUtil fileUtil = new FileUtil();
		// Builds stickers/<package id> under external storage, creating any missing folders.
		File path = new File(Environment.getExternalStorageDirectory()
				+ File.separator + IMAGE_DIR + File.separator + STICKERS
				+ File.separator);

		if (!path.isDirectory()) {
			path.mkdirs();
		}
		path = new File(path, data.getId() + "");

		if (!path.isDirectory()) {
			path.mkdirs();
		}
		// FileUtil takes a relative folder path, so the same location is also built as a
		// slash-separated string.
		String fileDir = "/" + IMAGE_DIR + "/" + STICKERS + "/" + data.getId()
				+ "/";

		String fileName = "preview.HK";
		fileUtil.writeImageUrl(data.getImage(), fileName, fileDir);

		File preview = new File(path, fileName);
		contentLogInfo.setImagePreviewPath(preview.getAbsolutePath());

		// The package row is inserted before any image rows.
		dbHelper = new DatabaseHelper(this);

		dbHelper.insertContentLogInfo(contentLogInfo);

		ArrayList<ContentInfo> imagePackage = data.getImagePackage();

		// Without package_content, the preview and the package row are still saved, and the
		// notification stays at 20.
		if (imagePackage != null) {
			int percent = 1;
			for (ContentInfo item : imagePackage) {

				// File names come from the image titles in the feed; a title such as "../x"
				// resolves outside path and is skipped by the check below.
				fileName = item.getTitle() + ".HK";
				String imageUrl = item.getUrl();

				File fileImage = new File(path , fileName);
				if (!isInsideDirectory(path, fileImage)) {
					Log.w(LOG_TAG, "Skipping image with invalid name: " + fileName);
					continue;
				}

				fileUtil.writeImageUrl(imageUrl, fileName, fileDir);

				ContentImageLogInfo contentImageLogInfo = new ContentImageLogInfo();
				contentImageLogInfo.setPackageId(data.getId() + "");
				contentImageLogInfo.setImageName(item.getName());
				contentImageLogInfo.setImageUrl(item.getUrl());
				contentImageLogInfo.setImagePath(fileImage.getAbsolutePath());

				dbHelper.insertContentImageLogInfo(contentImageLogInfo);

				// Progress is 20 plus 10 per saved image, so the third saved image gives 50;
				// skipped images do not advance percent.
				remoteView.setProgressBar(R.id.status_progress, 100,
						20 + (percent * 10), false);
				mBuilder.setContent(remoteView);
				n.contentView = remoteView;
				// The same Notification object is reposted under id 1, which replaces the earlier
				// one.
				notificationMgr.notify(1, n);

				percent++;
			}

		}

	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first; the
	 * trailing separator keeps a sibling such as /a/bc from matching /a/b, and the directory
	 * itself does not match. Returns false if either path cannot be resolved.
	 */
	private static boolean isInsideDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/** 　お知らせのコントロール　　　				    　　　　　　　**/
	public NotificationManager notification(String title, String message,
			int flag) {
		// Builds a notification from the download_progress layout with the bar at 0 of 100, posts
		// it as id 1, and keeps the builder and view in fields for saveContent.
		mBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(
						PendingIntent.getActivity(getApplicationContext(), 0,
								new Intent(), 0));

		remoteView = new RemoteViews(getApplicationContext().getPackageName(),
				R.layout.download_progress);
		remoteView.setImageViewResource(R.id.status_icon,
				R.drawable.ic_launcher);
		remoteView.setTextViewText(R.id.status_text, title);
		remoteView.setProgressBar(R.id.status_progress, 100, 0, false);
		mBuilder.setContent(remoteView);
		Notification n = mBuilder.build();
		n.contentView = remoteView;

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.notify(1, n);
		return mNotificationManager;
	}

	/** ネットワークからデータを収じゅう　　　		   　　　　　　　**/
	private String connectHttpToString(String strUrl) throws IOException {
		// Returns the body only for a 200 response; other status codes and connection errors are
		// logged and give null, while an invalid URL throws MalformedURLException to the caller.
		InputStream stream = null;
		String response = null;

		URL url = new URL(strUrl);
		try {

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("GET");

			// 15 * 1000 ms gives 15 seconds each for connecting and for reading.
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(15 * 1000);

			conn.connect();

			int responseCode = conn.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {
				// 200

				stream = conn.getInputStream();

			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception", e);
		}
		if (stream != null) {

			response = convertInputStreamToString(stream);
			stream.close();

		}

		return response;

	}

}
