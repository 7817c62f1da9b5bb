/*
 * Shows migration progress from broadcasts whose STATUS extra has the form text@@@@progress,
 * putting the text in the bottom view.
 */
package com.garrevex.whichapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.garrevex.whichapp.util.AppLogger;

import it.whichapp.R;

final class MigrationStatusReceiver extends BroadcastReceiver {
	final MainActivity activity;

	MigrationStatusReceiver(MainActivity activity) {
		this.activity = activity;
	}

	public final void onReceive(Context context, Intent intent) {
		String value = intent.getExtras().getString("com.garrevex.newwhichapp.STATUS");
		AppLogger.logD(activity.logTag, "onReceive --> " + value, MainActivity.class);
		String[] parts = value.split("@@@@");
		// For example "Copying@@@@40" gives text "Copying" and progress "40", while "Copying@@@@"
		// is ignored because split drops trailing empty strings.
		if (parts.length == 2) {
			String text = parts[0],progress = parts[1];
			((TextView) activity.findViewById(R.id.text_migraton_bottom)).setText(text);
			// The progress is applied on the UI thread through ProgressUpdater, only when a
			// progress bar exists.
			if (activity.progressBar != null)
				activity.runOnUiThread(new ProgressUpdater(this, progress));
		}
	}
}
