/*
 * Lists the same sample text once per entry in a color list, all rows in one given typeface.
 * Ordinary values are used directly as the text color. The marker values -100 and -200 instead
 * pass the text and the row's TextView to LocationActivity's candyText or pinkShadeText styling
 * helpers.
 */
package com.telbetra.android.app.hellokittyphotoplace.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telbetra.android.app.hellokittyphotoplace.R;
import com.telbetra.android.app.hellokittyphotoplace.activity.LocationActivity;

import java.util.ArrayList;

public class fontColorListAdapter extends ArrayAdapter<Integer> {

    private ArrayList<Integer> colors;
    private Context context;
    private String text;
    private Typeface tf;
    
    public fontColorListAdapter(Context activity, int textVwId, ArrayList<Integer> colors, String text, Typeface tf) {
        super(activity, textVwId, colors);
        this.context = activity;
        this.colors = colors;
        this.text = text;
        this.tf = tf;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
    	
    	View newv = view;        
    	
    	// Recycled rows are reused, and each branch below sets the row's text again.
    	if (newv == null) {
			LayoutInflater factory = LayoutInflater.from(context);
            newv = factory.inflate(R.layout.colorlist_item, null);
    	}

    	TextView tt = (TextView) newv.findViewById(R.id.text);
    	// -100 and -200 mark the special candy and pink shade styles
    	if(colors.get(pos)==-100) {
    		LocationActivity.candyText(text, tt);
    	}
    	else if(colors.get(pos)==-200) {
    		LocationActivity.pinkShadeText(text, tt);
    	}
    	else {
    		tt.setTextColor(colors.get(pos));
    		tt.setText(text);
    	}
		// Applied after every branch, so special-style rows use the chosen typeface as well.
		tt.setTypeface(tf);
        return newv;        
    }
}
