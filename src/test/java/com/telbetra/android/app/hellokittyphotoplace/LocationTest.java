/*
 * Robolectric tests for LocationActivity's place list, custom text, typeface and colour choices,
 * and how they reach CameraActivity's eight static location labels. A shadow geocoder returns the
 * same two addresses for every query. Each test grants the location permission, opens the editor
 * on a test JPEG and taps the location button. The tests only set a last-known GPS fix when they
 * need one.
 */
package com.telbetra.android.app.hellokittyphotoplace;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telbetra.android.app.hellokittyphotoplace.activity.CameraActivity;
import com.telbetra.android.app.hellokittyphotoplace.activity.LocationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The label's place name, typeface and colour. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.GeocoderHost.class)
public class LocationTest {

	/** The device's geocoder: Robolectric's keeps its answers per instance, this one for all. */
	@Implements(Geocoder.class)
	public static class GeocoderHost {
		/**
		 * Static, so the list set in setup is seen by every Geocoder instance the activity
		 * creates.
		 */
		static List<Address> addresses;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			// The coordinates and the limit are ignored; any query gets the whole list.
			return addresses;
		}
	}

	private CameraActivity editor;
	private LocationActivity places;

	@Before
	public void openPlaces() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Granted before the activity starts, so it can ask for the last-known location.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Address a = new Address(Locale.UK), b = new Address(Locale.UK);
		a.setFeatureName("Puroland");
		b.setFeatureName("Tama Center");
		// Two addresses, so the place list is expected to show two rows, with "Tama Center"
		// second.
		GeocoderHost.addresses = Arrays.asList(a, b);
		editor = TestSupport.editorFromCamera(TestSupport.jpeg(new File(
				Environment.getExternalStorageDirectory(), "made/p.jpg"), 40, 20,
				ExifInterface.ORIENTATION_NORMAL)).get();
		// The tap starts LocationActivity, which open() then creates from the started intent.
		editor.findViewById(R.id.locationBt).performClick();
	}

	private void open() {
		places = TestSupport.next(editor, LocationActivity.class).get();
	}

	private static void setLocation() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(35.62);
		here.setLongitude(139.42);
		// The fix is stamped with the current time and marked as coming from an enabled GPS
		// provider.
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	private static TextView[] labels() {
		// The eight labels all live in CameraActivity's static fields, and every choice must reach
		// all of them.
		return new TextView[] { CameraActivity.locationLabel1, CameraActivity.locationLabel2,
				CameraActivity.locationLabel3, CameraActivity.locationLabel4, CameraActivity.locationLabel5,
				CameraActivity.locationLabel6, CameraActivity.locationLabel7, CameraActivity.locationLabel8 };
	}

	/**
	 * Clicks a row in the newest dialog, which is how the typeface and colour lists are shown.
	 */
	private static void choose(int listId, int position) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void nearbyNameThenTypefaceAndCandyGoOnTheLabels() {
		setLocation();
		open();
		ListView list = (ListView) places.findViewById(R.id.locationListView);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Tama Center", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.text)).getText().toString());

		// Choosing the second row puts its name on all eight labels and opens the typeface dialog.
		list.performItemClick(list.getChildAt(1), 1, 1);
		for (TextView label : labels())
			assertEquals("Tama Center", label.getText().toString());

		// Typeface row 3 must give Typeface.SERIF, which is checked below.
		choose(R.id.fontsListView, 3);
		Dialog colors = ShadowDialog.getLatestDialog();
		ListView colorList = (ListView) colors.findViewById(R.id.colorListView);
		// The candy choice is expected second from last in the colour list.
		int candy = colorList.getAdapter().getCount() - 2;
		assertEquals(LocationActivity.CANDY, colorList.getAdapter().getItem(candy));
		choose(R.id.colorListView, candy);

		for (TextView label : labels()) {
			assertSame(Typeface.SERIF, label.getTypeface());
			Spanned text = (Spanned) label.getText();
			assertEquals("Tama Center", text.toString());
			ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
			// Candy colours each character with its own span, and neighbouring characters get
			// different colours.
			assertEquals(text.length(), spans.length);
			assertNotEquals(spans[0].getForegroundColor(), spans[1].getForegroundColor());
		}
		// Picking a colour ends the place screen.
		assertTrue(places.isFinishing());
	}

	@Test
	public void customTextGoesOnTheLabels() {
		setLocation();
		open();
		((EditText) places.findViewById(R.id.custom_location)).setText("Beach");
		// The button copies the typed text onto every label.
		places.findViewById(R.id.set_custon_location).performClick();
		for (TextView label : labels())
			assertEquals("Beach", label.getText().toString());

		// a long name shrinks until it fits the label on one line
		TextView label = CameraActivity.locationLabel1;
		float size = label.getTextSize();
		// The name is long enough to overflow the label at its starting size, so the size must
		// drop until the name fits its width.
		String name = "Sanrio Puroland Tama Center Station North Exit";
		((EditText) places.findViewById(R.id.custom_location)).setText(name);
		places.findViewById(R.id.set_custon_location).performClick();
		assertTrue(label.getTextSize() < size);
		assertTrue(label.getPaint().measureText(name) <= label.getWidth());
	}

	@Test
	public void withoutALocationItSaysSoUntilRefreshFindsOne() {
		open();
		ListView list = (ListView) places.findViewById(R.id.locationListView);
		// With no fix set, the list starts empty and a no_internet toast is shown.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(places.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());

		setLocation();
		places.findViewById(R.id.refresh_locationsBt).performClick();
		// Refresh after a fix is set queries again and lists both addresses.
		assertEquals(2, list.getAdapter().getCount());
	}
}
