/*
 * Logs the extras bundle of each broadcast it receives and does nothing else.
 */
package com.garrevex.whichapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garrevex.whichapp.util.AppLogger;

public class ConnectionChangeReceiver extends BroadcastReceiver{

	private String tag = ConnectionChangeReceiver.class.getSimpleName();
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		AppLogger.logD(tag, extras.toString(),
				ConnectionChangeReceiver.class);
	}

}
