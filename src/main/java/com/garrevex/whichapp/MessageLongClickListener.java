package com.garrevex.whichapp;

import android.view.View;

final class MessageLongClickListener implements View.OnLongClickListener {
	
	private ChatMessageAdapter adapter;
	private int position;

	/**
	 * The position is fixed when the row is bound.
	 */
	MessageLongClickListener(ChatMessageAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}
	
	/**
	 * Always records the position and its message. Returns false if an action mode is already running, so the
	 * event is not consumed.
	 */
	@Override
	public final boolean onLongClick(View view) {
		boolean handled = true;
		adapter.activity.selectedPosition = position;
		adapter.activity.selectedMessage = adapter.activity.messages.get(position);
		if (adapter.activity.actionMode != null)
			handled = false;
		else {
			adapter.activity.actionMode = adapter.activity.startActionMode(adapter.activity.actionModeCallback);
			view.setSelected(true);
		}
		
		return handled;
	}
}
