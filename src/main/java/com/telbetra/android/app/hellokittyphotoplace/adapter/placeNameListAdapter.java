/*
 * Shows each string in the list as a row of location_item text, reusing recycled row views. It
 * inflates a new row only when none is passed in.
 */
package com.telbetra.android.app.hellokittyphotoplace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telbetra.android.app.hellokittyphotoplace.R;

import java.util.ArrayList;

public class placeNameListAdapter extends ArrayAdapter<String> {

    private ArrayList<String> places;
    private Context context;
    
    public placeNameListAdapter(Context activity, int textVwId, ArrayList<String> places) {
        super(activity, textVwId, places);
        this.places = places;
        this.context = activity;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
    	
    	View newv = view;        
    	
    	if (newv == null) {
			LayoutInflater factory = LayoutInflater.from(context);
            newv = factory.inflate(R.layout.location_item, null);
    	}

    	TextView tt = (TextView) newv.findViewById(R.id.text);
    	// The text is set on every call, so a reused row always shows the name at its current
    	// position.
    	tt.setText(places.get(pos));
        return newv;        
    }
}
