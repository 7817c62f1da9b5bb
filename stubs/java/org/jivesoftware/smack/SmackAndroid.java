package org.jivesoftware.smack;

import android.content.Context;

/**
 * Stand-in for aSmack's SmackAndroid (not served for Smack 4.0.7): init does nothing, the
 * plain Smack jars need no Android set-up here.
 */
public class SmackAndroid {

	private SmackAndroid() {
	}

	public static SmackAndroid init(Context context) {
		return new SmackAndroid();
	}
}
