/*
 * Shows one row per Typeface in the list, each displaying the same sample text in that face. This
 * lets the user compare fonts side by side; recycled row views are reused rather than inflated
 * again.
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

import java.util.ArrayList;

public class fontListAdapter extends ArrayAdapter<Typeface> {

    private ArrayList<Typeface> typefaces;
    private Context context;
    private String text;
    
    public fontListAdapter(Context activity, int textVwId, ArrayList<Typeface> types, String text) {
        super(activity, textVwId, types);
        this.context = activity;
        typefaces = types;
        this.text = text;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
    	
    	View newv = view;        
    	
    	if (newv == null) {
			LayoutInflater factory = LayoutInflater.from(context);
            newv = factory.inflate(R.layout.fontlist_item, null);
    	}

    	// Both the typeface and the text are set on every call, so a recycled row never keeps the
    	// font from its earlier position.
    	TextView tt = (TextView) newv.findViewById(R.id.text);
    	tt.setTypeface(typefaces.get(pos));
    	tt.setText(text);
        return newv;        
    }
}
