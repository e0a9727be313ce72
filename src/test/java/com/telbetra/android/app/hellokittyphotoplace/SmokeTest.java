package com.telbetra.android.app.hellokittyphotoplace;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.telbetra.android.app.hellokittyphotoplace.activity.StartActivity;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void starts() {
		StartActivity a = Robolectric.setupActivity(StartActivity.class);
		assertNotNull(a.findViewById(R.id.start_cameraBt));
	}
}
