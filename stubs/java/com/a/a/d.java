package com.a.a;

import android.content.Context;

/**
 * Stand-in for the crash reporter started by MainActivity (d.start(Context)): does nothing.
 */
public class d {

	public static void start(Context context) {
	}
}
