package com.telbetra.android.app.hellokittyphotoplace;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
