/*
 * Opens a row's media when its preview is tapped, passing the message and the holder's progress
 * view, both captured at bind time, to the activity's openMedia.
 */
package com.garrevex.whichapp;

import android.view.View;

import com.garrevex.whichapp.dao.Message;

final class MessageClickListener implements View.OnClickListener {
	
	private ChatMessageAdapter adapter;
	private Message message;
	private ChatRowHolder holder;

	MessageClickListener(ChatMessageAdapter adapter, Message message, ChatRowHolder holder) {
		this.adapter = adapter;
		this.message = message;
		this.holder = holder;
	}
	
	@Override
	public final void onClick(View view) {
		adapter.activity.openMedia(message, holder.progressView);
	}
}
