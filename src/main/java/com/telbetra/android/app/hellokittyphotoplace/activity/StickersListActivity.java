/*
 * Shows a list of downloadable sticker packs and opens a preview screen for the one tapped. Each
 * time the screen resumes with the static refresh flag set, the shared list and adapter are
 * emptied. They are then handed to a MainPageLoader, which is started with a request URL that ends
 * in a preview type id chosen from the screen width. Tapping a row sends that row's MainPageInfo
 * to StickerPreviewActivity.
 */
package com.telbetra.android.app.hellokittyphotoplace.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.telbetra.android.app.hellokittyphotoplace.R;
import com.telbetra.android.app.hellokittyphotoplace.adapter.MainPageAdapter;
import com.telbetra.android.app.hellokittyphotoplace.info.MainPageInfo;
import com.telbetra.android.app.hellokittyphotoplace.loader.MainPageLoader;

import java.util.ArrayList;

public class StickersListActivity extends Activity {
	
	
	private ArrayList<MainPageInfo> contentList;
 	private MainPageAdapter contentAdapter;
	private static final String REQ_URL = "http://stickers.example/HelloKittyStickerServer/RequestListContentPreview?ptid=";
	
	private ListView listContentSticker;
	
    private ImageView back;

    /**
     * Public and static, so code outside this activity can read or change it; onResume reloads
     * only while it is true.
     */
    public static boolean refresh=true;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before anything else so the first onResume after creation always reloads the list.
		refresh=true;
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.stickerlist);
		
        back = (ImageView)findViewById(R.id.back_to_edit);
        back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
        });
        
        listContentSticker = (ListView)findViewById(R.id.framesListView);
        
        contentList = new ArrayList<>();
        // The adapter and the loader share contentList, so rows the loader adds to that list are
        // what the ListView shows.
        contentAdapter = new MainPageAdapter(this, R.layout.stickerlist_item, contentList, listContentSticker);
        listContentSticker.setAdapter(contentAdapter);
    }
		
	private void clickContent(MainPageInfo info) {		
		// The info is nested two levels deep: it is a Serializable under the key "MainPageInfo"
		// inside a Bundle, and that Bundle is stored under Intent.EXTRA_INTENT. The receiving
		// screen has to unpack both levels.
		Intent itemintent = new Intent(this, StickerPreviewActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("MainPageInfo",info);
		itemintent.putExtra(Intent.EXTRA_INTENT,b);
		
		startActivity(itemintent);
    }
	// Picks the preview size id sent to the server from the screen width
	private int getPreviewType() {
		int ptid = 1;
		
		DisplayMetrics metrics = this.getBaseContext().getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		// Worked example: a 480 px wide screen is not <= 320 but is <= 720, so it gets id 2; a
		// 1080 px screen gets 3.
		if(width<=320) {
			ptid = 1;
		}
		else if(width<=720) {
			ptid = 2;
		}
		else {
			ptid = 3;
		}
		
		return ptid;
	}
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		if(refresh) {
			// Both the list and the adapter are cleared and the view notified before the new load,
			// so old rows never show next to new ones.
			contentList.clear();
			contentAdapter.clear();
			contentAdapter.notifyDataSetChanged();
			MainPageLoader contentLoader = new MainPageLoader();
		    contentLoader.activity = this;
		    contentLoader.contentAdapter = contentAdapter;
		    contentLoader.contentList = contentList; 
			// The preview type is appended directly after "ptid=", giving a URL that ends in 1, 2
			// or 3.
			contentLoader.execute(new String[] {REQ_URL+getPreviewType()});
			listContentSticker.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	            
		         
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					
			        	// Reads the item from the adapter the ListView holds rather than from
			        	// contentList by index.
			        	MainPageInfo info = (MainPageInfo) parent.getAdapter().getItem(position);
			        	StickersListActivity.this.clickContent(info);                           
			        }
				
			 });
			
			 refresh=true;
			
		}
		
		
		
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
}
