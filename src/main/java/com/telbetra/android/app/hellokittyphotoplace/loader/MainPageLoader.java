/*
 * Loads a content list from an encrypted XML feed in the background and hands it to an adapter on
 * the UI thread. Callers set activity and contentAdapter, optionally price, then call execute with
 * the feed URL as the first parameter. doInBackground fetches the body, decrypts it with
 * TrippleDesEncryption and pull-parses item elements into MainPageInfo objects stored in
 * contentList. onPostExecute then closes the progress dialog and either adds the items to the
 * adapter or, when contentList is null, offers to relaunch the activity.
 */
package com.telbetra.android.app.hellokittyphotoplace.loader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.telbetra.android.app.hellokittyphotoplace.adapter.MainPageAdapter;
import com.telbetra.android.app.hellokittyphotoplace.info.MainPageInfo;
import com.telbetra.android.app.hellokittyphotoplace.util.TrippleDesEncryption;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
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

public class MainPageLoader extends AsyncTask<String, String, String> {
	
	private static final String LOG_TAG = "MainPageLoader";
	private static final boolean LOG_DEBUG = false;
	
	public Activity activity;
	/**
	 * When non-null, replaces the price of every item read from the feed.
	 */
	public String price;
	/**
	 * Overwritten by doInBackground; null means the fetch or parse failed, and an empty list means
	 * a feed with no items.
	 */
	public ArrayList<MainPageInfo> contentList;
	public MainPageAdapter contentAdapter;
	
	private ProgressDialog m_ProgressDialog;
	
	
	@Override
	protected String doInBackground(String... params) {

		// Only the first parameter is read, so execute() with no arguments throws here.
		contentList = getFeedByXml(params[0]);
		
		return null;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		m_ProgressDialog = ProgressDialog.show(activity, null, "Loading, Please wait...", true);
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
		// An empty list still refreshes the adapter, adds nothing and shows no warning.
		if(contentList != null)
		{
			if(contentList.size() > 0)
			{
				contentAdapter.notifyDataSetChanged();
				int size = contentList.size();
				// Items are added one at a time in feed order.
				for(int i=0; i<size; i++)
				{
					contentAdapter.add(contentList.get(i));
				}
			}
			contentAdapter.notifyDataSetChanged();
	
		}
		else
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
	 * Returns null when the download fails and also when any exception occurs while parsing, so
	 * one bad value, such as a non-numeric id, discards the whole list.
	 */
	private ArrayList<MainPageInfo> getFeedByXml(String url){
		try{
			ArrayList<MainPageInfo> itemList = null;
			MainPageInfo item = null;
			boolean isItem = false;
			
			ArrayList<String> imagePackage = null;
			boolean isImagePackage = false;
			
			// Holds the name of the last start or end tag seen; TEXT events are matched against it
			// to decide which field the text fills.
			String tag = ""; 
			
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			
			String encryptedString = connectHttpToString(url);
			// itemList is still null at this point, so a missing body yields null rather than an
			// empty list.
			if(encryptedString == null)
				return itemList;
			
			TrippleDesEncryption enc = new TrippleDesEncryption();
		    encryptedString = enc.decrypt(encryptedString);
			// getBytes and InputStreamReader both use the platform default charset, so the
			// decrypted text is read back with the same encoding it was turned into bytes with.
			InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(encryptedString.getBytes()));
			parser.setInput(reader);
			
			// The message goes to onProgressUpdate, which only calls the superclass.
			publishProgress("Parsing...");
			int parserEvent = parser.getEventType();
			itemList = new ArrayList<MainPageInfo>();
		    
			while(parserEvent != XmlPullParser.END_DOCUMENT) {
				switch(parserEvent){
					case XmlPullParser.START_TAG:
						tag = parser.getName();
						// An item start creates a fresh MainPageInfo; a package start begins a new
						// image list, which is attached to the current item at the package end
						// tag.
						if(tag.compareTo("item") == 0) {
							item = new MainPageInfo();
							isItem = true;
						}
						if(tag.compareTo("package") == 0) {
							isImagePackage = true;
							imagePackage = new ArrayList<String>();
						}
						break;
					case XmlPullParser.END_TAG:
		    			tag = parser.getName();
	    				if(tag.compareTo("item") == 0){
	    					itemList.add(item);
	    					isItem = false;
		    			}
	    				if(tag.compareTo("package") == 0){
		    				item.setImagePackage(imagePackage);
		    				isImagePackage = false;
		    			}
		    			break;
					case XmlPullParser.TEXT:
						final String text = parser.getText();
		    			// Whitespace-only text between tags is skipped.
		    			if(text.trim().length()  == 0) break;
		    	    	// Text outside an item element is ignored.
		    	    	if(isItem){
		    	    		if(tag.compareTo("id") == 0) 
		    	    			item.setId(Long.parseLong(text));
		    	    		if(tag.compareTo("title") == 0) 
		    	    			item.setTitle(text);
		    	    		if(tag.compareTo("image_preview") == 0) 
		    	    			item.setImage(text);
		    	    		// The feed price is set first and is then replaced when the price
		    	    		// field is non-null.
		    	    		if(tag.compareTo("price") == 0) {
		    	    			item.setPrice(text);	
			    	    		if(price != null)
			    	    			item.setPrice(price);
		    	    		}
		    	    		if(tag.compareTo("free") == 0) {
		    	    			boolean isFree = false;
		    	    			try {
		    	    				// parseBoolean yields true only for "true" in any letter case;
		    	    				// any other text gives false.
		    	    				isFree = Boolean.parseBoolean(text);
		    	    			}catch(Exception e) { }
		    	    			item.setFree(isFree);
		    	    		}
		    	    		// Image text is only collected while inside a package element.
		    	    		if(isImagePackage && tag.compareTo("image") == 0) 
		    	    			imagePackage.add(text);
		    	    	}
		    	    	break;
				}
				parserEvent = parser.next();
		    }
		    return itemList;
	    }catch(Exception e){ }
	   
	    return null;
	}
	
	
	/**
	 * Issues a GET with DefaultHttpClient and returns the response body stream without checking
	 * the status code; the caller must close the stream.
	 */
	public InputStream getUrlData(String url) throws URISyntaxException, ClientProtocolException, IOException
	{
		DefaultHttpClient client = new DefaultHttpClient();
	    HttpGet method = new HttpGet(new URI(url));
	    HttpResponse res = client.execute(method);
	    return res.getEntity().getContent();
	}
	
	/**
	 * Same contract as in DownloadPageLoader: the body comes back only on HTTP 200, null on
	 * connection failure or any other status, with 15-second connect and read timeouts.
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
	 * Concatenates lines without their line breaks; a read error returns null.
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

}
