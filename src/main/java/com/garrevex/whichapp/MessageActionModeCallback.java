package com.garrevex.whichapp;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.dao.Message;
import com.garrevex.whichapp.util.AppLogger;

import it.whichapp.R;

final class MessageActionModeCallback implements ActionMode.Callback {
	
	private ChatActivity activity;

	MessageActionModeCallback(ChatActivity activity) {
		this.activity = activity;
	}

	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean isHandled = false;

		switch (item.getItemId()) {
			case R.id.share:
				// Both actions work on the message long-pressed, which a reloaded list may have
				// moved from selectedPosition.
				Message message = activity.selectedMessage;
				
				boolean media = ChatActivity.isFileMessage(activity, message);
				boolean location = ChatActivity.isLocationMessage(activity, message);
				
				AppLogger.logD(ChatActivity.TAG, "media location " + media + location, ChatActivity.class);
				
				// Plain text is sent again as a new text message, and a location is sent as the
				// address for its coordinates.
				if(media==false){
					final String msg = ((location==false)) ? message.getBody() : activity.getAddressFromCoordinates(message.getLatidude(), message.getLongiture());
					ChatActivity.sendTextMessage(activity, msg);
				}else if(media==true){
					// Media messages are shared, not resent.
					ChatActivity.shareMediaMessage(activity, message);
					
				}
				
				isHandled = true;
				break;
			case R.id.delMessage:
				// Removes the message from the database, whose update broadcast makes the chat
				// reload activity.messages, and the action mode ends.
				DatabaseManager.getInstance().removeMessage(activity.selectedMessage);
				
				isHandled = true;
				mode.finish();
				break;
		}

		// Unknown menu items return false.
		return (isHandled);
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.message_popup, menu);

		return (true);
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Cleared so a new action mode can be started.
		activity.actionMode = null;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// False means the menu was not changed.
		return (false);
	}
}
