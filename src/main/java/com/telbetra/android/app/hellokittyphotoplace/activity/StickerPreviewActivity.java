/*
 * Shows one store pack from the MainPageInfo passed in the intent, flips through its preview
 * images every two seconds, and downloads the pack when it is free or BillingStandIn reports it
 * purchased. A download first sends a purchase log through DownloadPageLoader. When that task
 * finishes, startDownload reads the pack's URL from the local database and starts DownloadService
 * with a Messenger. The service's reply arrives on a main-thread Handler, whose arg1 decides the
 * toast.
 */
package com.telbetra.android.app.hellokittyphotoplace.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.telbetra.android.app.hellokittyphotoplace.R;
import com.telbetra.android.app.hellokittyphotoplace.SQL.DatabaseHelper;
import com.telbetra.android.app.hellokittyphotoplace.billing.BillingStandIn;
import com.telbetra.android.app.hellokittyphotoplace.info.DownloadLogInfo;
import com.telbetra.android.app.hellokittyphotoplace.info.MainPageInfo;
import com.telbetra.android.app.hellokittyphotoplace.info.PurchaseLogInfo;
import com.telbetra.android.app.hellokittyphotoplace.loader.DownloadPageLoader;
import com.telbetra.android.app.hellokittyphotoplace.service.DownloadService;
import com.telbetra.android.app.hellokittyphotoplace.util.AsyncImageLoader;

/**
 * One sticker pack of the store: its title, price and images, and the button that gets it.
 */
public class StickerPreviewActivity extends Activity {

	/**
	 * Set in onCreate and read later by the click handler and by the download reply.
	 */
	private MainPageInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sticker_preview);

		// The MainPageInfo is nested in a bundle under EXTRA_INTENT; a missing bundle or key ends
		// in NullPointerException here.
		info = (MainPageInfo) getIntent().getBundleExtra(Intent.EXTRA_INTENT)
				.getSerializable("MainPageInfo");
		((TextView) findViewById(R.id.preview_header)).setText(info.getTitle());
		((TextView) findViewById(R.id.preview_price)).setText(info.isFree() ? "Free" : info.getPrice());

		ViewFlipper images = (ViewFlipper) findViewById(R.id.vf_preview);
		AsyncImageLoader loader = new AsyncImageLoader();
		loader.context = this;
		// With no image list, the flipper simply starts empty.
		if (info.getImagePackage() != null) {
			for (String url : info.getImagePackage()) {
				final ImageView iv = new ImageView(this);
				images.addView(iv, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				// A drawable returned at once is set immediately; otherwise the callback sets it
				// on the same view later.
				Drawable cached = loader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						iv.setImageDrawable(imageDrawable);
					}
				});
				if (cached != null)
					iv.setImageDrawable(cached);
			}
		}
		// Two seconds per image.
		images.setFlipInterval(2000);
		images.startFlipping();

		findViewById(R.id.back_to_stickers).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.downloadBt).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The id as a string is the shared key for the billing check, the purchase log and
				// the database lookup.
				String packageId = String.valueOf(info.getId());
				if (info.isFree() || BillingStandIn.isPurchased(packageId)) {
					download(packageId);
				} else {
					Toast.makeText(v.getContext(), "This pack is not paid for, so it is not downloaded.",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/** Logs the purchase with the server, then downloads the pack from the URL it gives. */
	private void download(final String packageId) {
		// ANDROID_ID serves as the device id and as the first part of the order id.
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		PurchaseLogInfo purchase = new PurchaseLogInfo();
		// Has the form deviceId.packageId.millis, for example a1b2.7.12345.
		purchase.setOrderId(deviceId + "." + packageId + "." + System.currentTimeMillis());
		purchase.setResponseCode("0");
		purchase.setResponseMessage(info.isFree() ? "Free" : "Purchased");
		purchase.setPackageName(getPackageName());
		purchase.setProductId(packageId);
		purchase.setPurchaseTime(System.currentTimeMillis());
		purchase.setPurchaseState("0");
		purchase.setDeveloperPayload("");
		purchase.setPurchaseToken("");
		purchase.setDeviceId(deviceId);
		purchase.setPackageId(packageId);

		// An anonymous subclass makes the download start only after the log task's onPostExecute,
		// on the main thread; its result string is not checked.
		DownloadPageLoader loader = new DownloadPageLoader() {
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				startDownload(packageId);
			}
		};
		// Both fields must be set before execute.
		loader.activity = this;
		loader.purchaseLogInfo = purchase;
		loader.execute();
	}

	private void startDownload(String packageId) {
		// With no row or no URL token for this pack, only the no-internet toast is shown.
		DownloadLogInfo log = new DatabaseHelper(this).getDownloadLogByPackageId(packageId);
		if (log == null || log.getUrlToken() == null) {
			Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
			return;
		}
		// Bound to the main looper so the toast runs on the UI thread.
		Handler replies = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Toast.makeText(StickerPreviewActivity.this, msg.arg1 == RESULT_OK
						? info.getTitle() + " is downloaded." : "The download failed.",
						Toast.LENGTH_LONG).show();
			}
		};
		Intent intent = new Intent(this, DownloadService.class);
		// The keys "urlpath" and "MESSENGER" must match the ones DownloadService reads.
		intent.putExtra("urlpath", log.getUrlToken());
		intent.putExtra("MESSENGER", new Messenger(replies));
		startService(intent);
	}
}
