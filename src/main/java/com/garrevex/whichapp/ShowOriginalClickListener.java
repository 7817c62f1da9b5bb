/*
 * Shows the message's original text in a simple dialog titled with the "original" string. The
 * dialog is built on the chat activity reached through the adapter.
 */
package com.garrevex.whichapp;

import android.app.AlertDialog;
import android.view.View;

import com.garrevex.whichapp.dao.Message;
import com.garrevex.whichapp.util.DialogBuilders;

import it.whichapp.R;

final class ShowOriginalClickListener implements View.OnClickListener {
	private ChatMessageAdapter adapter;
	private Message message;

	ShowOriginalClickListener(ChatMessageAdapter adapter,
			Message message) {
		this.adapter = adapter;
		this.message = message;
	}

	@Override
	public final void onClick(View view) {
		AlertDialog dialog = DialogBuilders.getSimpleDialog(
				adapter.activity.chatActivity, adapter.activity.getResources().getString(R.string.original), message.getOriginal(),
				null, -1);
		dialog.show();
	}
}
