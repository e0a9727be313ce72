/*
 * Records an in-app purchase and fetches its download credentials in the background. Callers set
 * activity and purchaseLogInfo before execute(). onPreExecute then shows a blocking progress
 * dialog and creates the DatabaseHelper on the UI thread, which doInBackground needs. The
 * background step may store the purchase log, then sends the purchase fields and a screen-width
 * code as query parameters. It decrypts the reply, pulls the token and url_request values out of
 * it and stores them as a DownloadLogInfo, after which onPostExecute closes the dialog.
 */
package com.telbetra.android.app.hellokittyphotoplace.loader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.telbetra.android.app.hellokittyphotoplace.SQL.DatabaseHelper;
import com.telbetra.android.app.hellokittyphotoplace.info.DownloadLogInfo;
import com.telbetra.android.app.hellokittyphotoplace.info.PurchaseLogInfo;
import com.telbetra.android.app.hellokittyphotoplace.util.TrippleDesEncryption;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadPageLoader extends AsyncTask<String, String, String> {
	
	private static final String LOG_TAG = "DownloadPageLoader";
	private static final boolean LOG_DEBUG = false;
	
	/**
	 * Must be set before execute(): it hosts the dialogs, supplies the display metrics and is the
	 * database context.
	 */
	public Activity activity;
	public PurchaseLogInfo purchaseLogInfo;
	/**
	 * When false, doInBackground stores purchaseLogInfo in the database before sending it to the
	 * server.
	 */
	public boolean isInsertPurchaseLog = false;
	
	private DatabaseHelper dbHelper;
	private ProgressDialog m_ProgressDialog;
	private DownloadLogInfo downloadLogInfo;

	
	@Override
	protected String doInBackground(String... params) {

		// Runs before the request, so the purchase is kept locally even if the network step later
		// fails.
		if(!isInsertPurchaseLog)
			dbHelper.insertPurchaseLogInfo(purchaseLogInfo);

        StringBuilder reqURL = new StringBuilder("http://api.sticker-server.example/HelloKittyStickerServer/SendPurchaseContentLog");
        reqURL.append("?sCode=" + purchaseLogInfo.getResponseCode());
        // sDetail is sent as a fixed value whatever the response code is.
        reqURL.append("&sDetail=" + "Successful");
        reqURL.append("&ordId=" + purchaseLogInfo.getOrderId());
        reqURL.append("&packId=" + purchaseLogInfo.getPackageId());
        reqURL.append("&prodId=" + purchaseLogInfo.getProductId());
        reqURL.append("&purcTime=" + purchaseLogInfo.getPurchaseTime());
        reqURL.append("&purcState=" + purchaseLogInfo.getPurchaseState());
        reqURL.append("&devPayload=" + purchaseLogInfo.getDeveloperPayload());
        reqURL.append("&purcToken=" + purchaseLogInfo.getPurchaseToken());
        // ptid carries the 1, 2 or 3 width class worked out by getPreviewType.
        reqURL.append("&ptid=" + getPreviewType());
        
        // Any failure from here on, whether network, decryption or database, is swallowed, so no
        // DownloadLogInfo is stored and the task still finishes normally.
        try {
        	String encryptedString = connectHttpToString(reqURL.toString());
			TrippleDesEncryption enc = new TrippleDesEncryption();
			encryptedString = enc.decrypt(encryptedString);
			
			downloadLogInfo = new DownloadLogInfo();
			downloadLogInfo.setPackageId(purchaseLogInfo.getPackageId());
			downloadLogInfo.setDeviceId(purchaseLogInfo.getDeviceId());
			// Both values come from the first matching tag pair in the decrypted reply and are
			// null when that tag is absent.
			downloadLogInfo.setToken(getDataFromXml(encryptedString, "token"));
			downloadLogInfo.setUrlToken(getDataFromXml(encryptedString, "url_request"));
			
			dbHelper.insertDownloadLogInfo(downloadLogInfo);
		} catch (Exception e) { }

		// The result is always null; onPostExecute decides what to show from purchaseLogInfo
		// instead.
		return null;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		m_ProgressDialog = ProgressDialog.show(activity, null, "Loading, Please wait...", true);
		dbHelper = new DatabaseHelper(activity);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		m_ProgressDialog.dismiss();
		m_ProgressDialog = null;
		// The warning depends only on purchaseLogInfo, not on whether the request or the database
		// inserts succeeded.
		if(purchaseLogInfo == null)
		{
			new AlertDialog.Builder(activity)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("Warning")
			.setMessage("Unable to connect to the network.")
			.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//Restart Activity
					activity.finish();
					// Finishing and then starting the same intent relaunches the screen from
					// scratch, which is how Retry works.
					activity.startActivity(activity.getIntent());
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			})
			.show();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	

	/**
	 * Joins lines read with readLine, which drops line breaks, so "a\nb" becomes "ab"; a read
	 * error returns null instead of partial text.
	 */
	public String convertInputStreamToString(InputStream in) {
	      InputStreamReader is = new InputStreamReader(in);
	      StringBuilder sb=new StringBuilder();
	      BufferedReader br = new BufferedReader(is);
	      String read;
	      try {
	    	  read = br.readLine();
	    	  while(read != null) {
	    			sb.append(read);
	    			read = br.readLine();
	    		}
	      }catch(Exception e) { return null; }
	      return sb.toString();
	}
	
	/**
	 * Copies the stream in 1024-byte chunks and closes it in every case; a read error returns
	 * null.
	 */
	public byte[] convertInputStreamToByteArray(InputStream inputStream)
	{
		byte[] bytes = null;
	    try
	    {
	        ByteArrayOutputStream bos = new ByteArrayOutputStream();
	        byte[] data = new byte[1024];
	        int count;
	        while ((count = inputStream.read(data)) != -1) {
	            bos.write(data, 0, count);
	        }
	        bos.flush();
	        bos.close();
	        bytes = bos.toByteArray();
	    }
	    catch (IOException ex)
	    {
	        ex.printStackTrace();
	        bytes = null;
	    }
	    finally
	    {
	        try { inputStream.close(); } catch (IOException ex) { }
	    }
	    return bytes;
	}
	
	/**
	 * Returns the text between the first opening tag and the first closing tag after it, e.g.
	 * "<token>ab</token>" with "token" gives "ab"; null if either tag is missing. No XML parsing
	 * is done, so an opening tag with attributes does not match.
	 */
	public static String getDataFromXml(String aXml, String aTagName) {
		String data = null;
		String tagA = "<" + aTagName + ">";
		String tagB = "</" + aTagName + ">";
		int pA = aXml.indexOf(tagA);
		if (pA > -1) {
			int pB = aXml.indexOf(tagB, pA);
			if (pB > -1) {
				data = aXml.substring(pA + tagA.length(), pB);
			}
		}
		return data;
	}
	
	/**
	 * Returns the body as one string only for HTTP 200; connection errors and other status codes
	 * give null, while a malformed URL throws MalformedURLException. Connect and read each time
	 * out after 15 seconds.
	 */
	private String connectHttpToString(String strUrl) throws IOException {
        InputStream inStream = null;
        String result = null;
        URL url = new URL(strUrl);
        try {
            HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
            httpCon.setRequestMethod("GET");
            httpCon.setConnectTimeout(15000);
            httpCon.setReadTimeout(15000);
            httpCon.connect();
            // get inputstream from connection
            if (httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) {				
                inStream = httpCon.getInputStream();
            }
        } catch (Exception e) { }
        
        if (inStream != null) {
            result = convertInputStreamToString(inStream);
            inStream.close();
        }
        return result;
    }
	
	/**
	 * Maps the screen width in pixels to a class: up to 320 gives 1, 321 to 720 gives 2, anything
	 * wider gives 3; e.g. 480 gives 2 and 1080 gives 3.
	 */
	private int getPreviewType(){
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		final int sizeX = metrics.widthPixels;
		final int PEVIEW_SIZE_320 = 1;
		final int PEVIEW_SIZE_320_TO_720 = 2;
		final int PEVIEW_SIZE_DEFAULT = 3;
		int ptid = PEVIEW_SIZE_DEFAULT;
		
		if( sizeX <= 320 )
			ptid = PEVIEW_SIZE_320;
		else if( sizeX <= 720 )
			ptid = PEVIEW_SIZE_320_TO_720;

		return ptid;
	}
}
