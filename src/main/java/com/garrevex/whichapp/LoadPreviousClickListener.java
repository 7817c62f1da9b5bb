/*
 * Handles the load-previous button: raises the activity's messageLimit by AppLogger.maxRetries,
 * then calls refreshMessages so the list is rebuilt with the larger limit.
 */
package com.garrevex.whichapp;

import android.view.View;

import com.garrevex.whichapp.util.AppLogger;

final class LoadPreviousClickListener implements View.OnClickListener {
	
	private ChatMessageAdapter adapter;

	LoadPreviousClickListener(ChatMessageAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public final void onClick(View view) {
		adapter.activity.messageLimit = adapter.activity.messageLimit + AppLogger.maxRetries;
		adapter.activity.refreshMessages();
	}
}
