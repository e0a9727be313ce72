package com.telbetra.android.app.hellokittyphotoplace.functions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilFunctions {

	/** The current time in the given SimpleDateFormat pattern, e.g. "H:mm". */
	public static String getTime(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}
}
