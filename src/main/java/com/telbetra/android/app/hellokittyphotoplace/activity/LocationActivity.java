/*
 * Lets the user pick the place text for CameraActivity's eight location labels, then a typeface
 * and a colour, and closes. onCreate fills a list from the device's last known position through
 * Geocoder and also offers a free-text field. Either choice goes to chooseText, which sets the
 * text and opens a typeface dialog, and picking a typeface opens the colour dialog in chooseColor.
 * The place names live in CameraActivity.placeNameArray, which findPlaces clears and refills and
 * this screen's adapter shows. Two entries in the colour list are markers that switch to
 * per-letter colouring.
 */
package com.telbetra.android.app.hellokittyphotoplace.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telbetra.android.app.hellokittyphotoplace.R;
import com.telbetra.android.app.hellokittyphotoplace.adapter.fontColorListAdapter;
import com.telbetra.android.app.hellokittyphotoplace.adapter.fontListAdapter;
import com.telbetra.android.app.hellokittyphotoplace.adapter.placeNameListAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The label's place name: names near the device, or a text of one's own. The chosen text goes on
 * the 8 labels, then a typeface and a colour are chosen for them.
 */
public class LocationActivity extends Activity {

	/**
	 * Negative markers placed in the colour list; chooseColor tests for them before treating an
	 * entry as an ARGB colour.
	 */
	public static final int CANDY = -100;
	public static final int PINK_SHADE = -200;
	/**
	 * Cycled letter by letter by candyText, so the order decides which letter gets which colour.
	 */
	private static final int[] CANDY_COLORS = { 0xFFC2185B, 0xFFBF360C, 0xFF1565C0, 0xFF2E7D32,
			0xFF6A1B9A, 0xFFC62828 };
	private static final int[] PINK_SHADES = { 0xFFC2185B, 0xFFAD1457, 0xFF880E4F, 0xFFB0306A,
			0xFFC71585, 0xFF9C1C6B };

	private placeNameListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location);

		ListView list = (ListView) findViewById(R.id.locationListView);
		// findPlaces changes this same list and then calls notifyDataSetChanged.
		adapter = new placeNameListAdapter(this, R.layout.location_item, CameraActivity.placeNameArray);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The position indexes placeNameArray directly, so rows and list entries must stay
				// in the same order.
				chooseText(CameraActivity.placeNameArray.get(position));
			}
		});

		final EditText custom = (EditText) findViewById(R.id.custom_location);
		findViewById(R.id.set_custon_location).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Any text is taken as it is, including an empty string.
				chooseText(custom.getText().toString());
			}
		});
		findViewById(R.id.refresh_locationsBt).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				findPlaces();
			}
		});
		findPlaces();
	}

	/** Fills the list with the names of the places at the device's last known location. */
	void findPlaces() {
		// Cleared first, so a failed lookup leaves the list empty and the toast below appears.
		CameraActivity.placeNameArray.clear();
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location last = null;
		try {
			// Only enabled providers are asked, and the newest fix by getTime wins. For example, a
			// GPS fix 10 minutes old loses to a network fix 1 minute old.
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (last == null || l.getTime() > last.getTime()))
					last = l;
			}
			if (last != null) {
				// Asks for up to 10 addresses. This call blocks the main thread and throws
				// IOException when the lookup service cannot be reached.
				List<Address> addresses = new Geocoder(this).getFromLocation(
						last.getLatitude(), last.getLongitude(), 10);
				for (Address a : addresses) {
					if (a.getFeatureName() != null)
						CameraActivity.placeNameArray.add(a.getFeatureName());
				}
			}
		} catch (IOException | SecurityException e) {
			// A SecurityException means location permission is missing. Either failure leaves the
			// list empty or partly filled.
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
		// Shown whenever no name was found, whatever the cause.
		if (CameraActivity.placeNameArray.isEmpty())
			Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
	}

	/** Puts text on the 8 labels, then asks for its typeface. */
	void chooseText(final String text) {
		// The text goes on at once, so leaving the dialogs keeps it with the labels' old typeface
		// and colour.
		for (TextView label : labels()) {
			label.setText(text);
		}
		final Dialog dialog = new Dialog(this, R.style.Theme_Typeface);
		dialog.setContentView(R.layout.fontlist);
		// The same list backs the adapter and the click lookup, so positions line up.
		final ArrayList<Typeface> typefaces = new ArrayList<Typeface>(Arrays.asList(
				Typeface.DEFAULT, Typeface.DEFAULT_BOLD, Typeface.SANS_SERIF, Typeface.SERIF,
				Typeface.MONOSPACE));
		ListView list = (ListView) dialog.findViewById(R.id.fontsListView);
		list.setAdapter(new fontListAdapter(this, R.layout.fontlist_item, typefaces, text));
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				dialog.dismiss();
				chooseColor(text, typefaces.get(position));
			}
		});
		dialog.show();
	}

	/** Asks for the labels' colour and applies it with the typeface, then goes back. */
	void chooseColor(final String text, final Typeface tf) {
		final Dialog dialog = new Dialog(this, R.style.Theme_FontColor);
		dialog.setContentView(R.layout.colorlist);
		// Every entry is an ARGB int except the two markers at the end.
		final ArrayList<Integer> colors = new ArrayList<Integer>(Arrays.asList(Color.WHITE,
				Color.BLACK, 0xFFFF69B4, Color.RED, Color.BLUE, CANDY, PINK_SHADE));
		ListView list = (ListView) dialog.findViewById(R.id.colorListView);
		list.setAdapter(new fontColorListAdapter(this, R.layout.colorlist_item, colors, text, tf));
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				int color = colors.get(position);
				for (TextView label : labels()) {
					label.setTypeface(tf);
					if (color == CANDY) {
						candyText(text, label);
					} else if (color == PINK_SHADE) {
						pinkShadeText(text, label);
					} else {
						// setText is needed again here to replace any per-letter spans an earlier
						// candy or pink choice left on the label.
						label.setTextColor(color);
						label.setText(text);
					}
				}
				dialog.dismiss();
				// Closes this screen once all eight labels are styled.
				finish();
			}
		});
		dialog.show();
	}

	private static TextView[] labels() {
		// Built anew on each call from the static fields, so a label that is null at that moment
		// throws NullPointerException in the loops.
		return new TextView[] { CameraActivity.locationLabel1, CameraActivity.locationLabel2,
				CameraActivity.locationLabel3, CameraActivity.locationLabel4,
				CameraActivity.locationLabel5, CameraActivity.locationLabel6,
				CameraActivity.locationLabel7, CameraActivity.locationLabel8 };
	}

	/** The text with its letters in turn in bright candy colours. */
	public static void candyText(String text, TextView tv) {
		colorLetters(text, tv, CANDY_COLORS);
	}

	/** The text with its letters in turn in shades of pink. */
	public static void pinkShadeText(String text, TextView tv) {
		colorLetters(text, tv, PINK_SHADES);
	}

	private static void colorLetters(String text, TextView tv, int[] colors) {
		SpannableString s = new SpannableString(text);
		for (int i = 0; i < text.length(); i++) {
			// Letter i gets colors[i % length]. With 6 colours, an 8-character text gives its 7th
			// and 8th letters colours 0 and 1 again. Spans count UTF-16 units, so a surrogate pair
			// is split across two colours.
			s.setSpan(new ForegroundColorSpan(colors[i % colors.length]), i, i + 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(s);
	}
}
