/*
 * Handles the repeating alarm that BootReceiver schedules: it works out whether a network is
 * connected or connecting, then hands that flag, this receiver and the context to an AlarmRunnable
 * on a new thread.
 */
package com.garrevex.whichapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garrevex.whichapp.WhichApp;
import com.garrevex.whichapp.util.AppLogger;

public class AlarmReceiver extends BroadcastReceiver {
	String tag = AlarmReceiver.class.getSimpleName();
	@Override
	public void onReceive(android.content.Context context, android.content.Intent intent) {
		AppLogger.logD(tag, "alarm receiver ", AlarmReceiver.class);
		ConnectivityManager cm = (ConnectivityManager) WhichApp.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null
				&& activeNetwork.isConnectedOrConnecting();
		new Thread(new AlarmRunnable(this,isConnected, context)).start();
	}
}
