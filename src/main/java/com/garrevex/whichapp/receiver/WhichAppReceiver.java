/*
 * Logs the STATUS extra that BroadcastSender.sendResult puts on its intents, using the
 * "SmackReceiver" tag; it changes no state.
 */
package com.garrevex.whichapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garrevex.whichapp.util.AppLogger;

public class WhichAppReceiver extends BroadcastReceiver {

	public WhichAppReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		String string = extras.getString("com.garrevex.newwhichapp.STATUS");
		AppLogger.logD("SmackReceiver", string, WhichAppReceiver.class);
	}
}
