/*
 * Runs the activity's migration on a background thread, then on the UI thread shows the
 * tap-to-begin text and marks the migration completed.
 */
package com.garrevex.whichapp;

import android.os.AsyncTask;
import android.widget.TextView;

import it.whichapp.R;

final class MigrationTask extends AsyncTask<Void, Void, Void> {
	private MainActivity activity;

	MigrationTask(MainActivity activity) {
		this.activity = activity;
	}

	protected final Void doInBackground(Void... params) {
		activity.runMigration();
		return null;
	}

	protected final void onPostExecute(Void result) {
		super.onPostExecute(result);
		((TextView) activity.findViewById(R.id.text_migraton_bottom)).setText(activity.getResources().getString(R.string.taptobegin));
		activity.setMigrationCompleted(true);
	}
}
