/*
 * Lazily created singleton around LocalBroadcastManager on the application context, so its
 * broadcasts stay inside the app. Receivers register for an action string. sendResult fires an
 * intent whose action is the reason and whose STATUS extra carries the message text.
 */
package com.garrevex.whichapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.garrevex.whichapp.WhichApp;

public final class BroadcastSender {
	private static BroadcastSender instance;

	public static BroadcastSender getInstance() {
		if (instance == null) {
			instance = new BroadcastSender();
		}
		return instance;
	}

	public final void register(BroadcastReceiver receiver, String action) {
		IntentFilter intentFilter = new IntentFilter(action);
		LocalBroadcastManager.getInstance(
				WhichApp.getInstance().getApplicationContext())
				.registerReceiver(receiver, intentFilter);
	}

	public final void unregister(BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(
				WhichApp.getInstance().getApplicationContext())
				.unregisterReceiver(receiver);
	}

	/**
	 * Callers pass an action such as MESSAGES_UPDATE as reason; WhichAppReceiver reads the text
	 * back from the STATUS extra.
	 */
	public final void sendResult(String message, String reason) {
		Intent intent = new Intent(reason);
		intent.putExtra("com.garrevex.newwhichapp.STATUS", message);

		LocalBroadcastManager.getInstance(
				WhichApp.getInstance()
				.getApplicationContext()).sendBroadcast(
						intent);
	}

}
