package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics agent: every method does nothing.
 */
public class FlurryAgent {

	public static void setLogEnabled(boolean enabled) {
	}

	public static void init(Context context, String apiKey) {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
