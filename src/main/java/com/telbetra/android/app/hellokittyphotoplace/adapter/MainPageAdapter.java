package com.telbetra.android.app.hellokittyphotoplace.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telbetra.android.app.hellokittyphotoplace.R;
import com.telbetra.android.app.hellokittyphotoplace.info.MainPageInfo;
import com.telbetra.android.app.hellokittyphotoplace.util.AsyncImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * Each row gets a MainPageInfo's title, price and thumbnail, plus an "Installed" mark when a
 * folder for that sticker id exists on external storage. Thumbnails come from AsyncImageLoader;
 * when an image arrives later, the callback looks up the ImageView tagged with that URL in the
 * ListView. Because of this, the drawable goes only to a row that still shows that URL. ViewCache
 * finds each child view once per row view and keeps it.
 */
public class MainPageAdapter extends ArrayAdapter<MainPageInfo> {

    private ArrayList<MainPageInfo> items;
    private AsyncImageLoader asyncImageLoader;
    private ListView listView;
    
    public MainPageAdapter(Context context, int textViewResourceId,
            ArrayList<MainPageInfo> objects, ListView listview)
    {
        super(context, textViewResourceId, objects);
        items = objects;
        listView = listview;
        // The loader is given the adapter's context before getView first asks it for an image.
        asyncImageLoader = new AsyncImageLoader();
		asyncImageLoader.context = context;
    }

    private ViewCache viewCache;
    private Activity act;

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        act = (Activity) getContext();
        View v = convertView;                   
        
        if (v == null)
        {
            v = act.getLayoutInflater().inflate(R.layout.stickerlist_item, null);
            
            viewCache = new ViewCache(v);
            v.setTag(viewCache);
        }
        else {
            viewCache = (ViewCache) v.getTag();
        }
        
        // A null entry in the list is returned as a bare row with none of its fields filled.
        MainPageInfo o = items.get(position);
        
        if (o != null)
        {           
            String imageURL = o.getImage();
            v = act.getLayoutInflater().inflate(R.layout.stickerlist_item, null);           
            viewCache = new ViewCache(v);
            v.setTag(viewCache);
            
            // A URL that is null or exactly "#" leaves the row without a thumbnail.
            if(imageURL==null || imageURL.equals("#")) {
            }
            else {
                ImageView imageView = viewCache.getImageView();
                // The URL tag is what the callback below searches for, so it must be set before
                // loadDrawable is called.
                imageView.setTag(imageURL); 
                Drawable cachedImage = null;
                try{
                    // If a drawable comes back right away it is used at once below; otherwise the
                    // row waits for imageLoaded. Any exception thrown here leaves the row without
                    // an image.
                    cachedImage = asyncImageLoader.loadDrawable(imageURL, new AsyncImageLoader.ImageCallback() {
                    	@Override
						public void imageLoaded(Drawable imageDrawable, String imageURL) {
                        // Searching the ListView by tag, rather than holding on to imageView,
                        // keeps a late image off a row that has since been reused for a different
                        // URL; if no view carries the tag, nothing is drawn.
                        ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageURL);
                        
                        if (imageViewByTag != null) {
                            imageViewByTag.setImageDrawable(imageDrawable);
                        }
                    }
                });
                }catch(Exception ex) {
                }
            	
                if(cachedImage != null) {
                	imageView.setImageDrawable(cachedImage);
                }
               
            }
            
            TextView tt = viewCache.getTitle();          
            if (tt != null)
            {                      
                tt.setText(o.getTitle().trim().replaceAll(" ","\u00A0"));                            
            }
            
            tt = viewCache.getPrice();          
            if (tt != null)
            {     
            	tt.setText(o.getPrice());                         
                // A free item shows "Free" in place of whatever price text it carries.
                if(o.isFree())
                	tt.setText("Free");
            }
            
            tt = viewCache.getInstalled();          
            if (tt != null)
            {     
            	// Cleared first so the text is empty unless the folder check below succeeds.
            	tt.setText("");
            	String PATH = "Hello Kitty Photo&Place";
            	String DEF_PATH = Environment.getExternalStorageDirectory() + File.separator + PATH + File.separator + "stickers" + File.separator;
            	// For id 12 the folder checked is <external storage>/Hello Kitty
            	// Photo&Place/stickers/12; only a directory counts, not a plain file.
            	File folder = new File(DEF_PATH, String.valueOf(o.getId()));
            	if(folder.isDirectory()) {
            		tt.setText("Installed");	
            	}
            }
            

        }
        
        return v;

    }
    
    /**
     * Holds one row view and looks each child view up with findViewById only on its first request,
     * then returns the stored reference.
     */
    public class ViewCache {

        private TextView title;            
        private TextView price;
        private TextView installed;
        private ImageView imageView;
        private View baseView;


        public ViewCache(View base) {
            baseView = base;
        }

        public TextView getTitle()  {
            if (title == null)
            {
            	title = (TextView) baseView.findViewById(R.id.text);
            }
            return title;
        }
        public TextView getPrice()  {
            if (price == null)
            {
            	price = (TextView) baseView.findViewById(R.id.price);
            }
            return price;
        }
               
        public ImageView getImageView()
        {
            if (imageView == null)
            {
                imageView = (ImageView) baseView.findViewById(R.id.image);
            }
            return imageView;
        }
        public TextView getInstalled()   {
            if (installed == null)
            {
            	installed = (TextView) baseView.findViewById(R.id.text2);
            }
            return installed;
        }        
    }
}
