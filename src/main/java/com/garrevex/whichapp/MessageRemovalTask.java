/*
 * Removes one ghost message per run. In the background it takes the message at
 * activity.ghostMessageIndex, waits for its lifetime, and deletes it from the database and the
 * given list. Back on the UI thread it notifies the activity, drops the same message from
 * activity.messages and refreshes the adapter. It then hands the shortened list back to
 * showAndRemoveGhostMessages.
 */
package com.garrevex.whichapp;

import android.os.AsyncTask;

import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.dao.Message;
import com.garrevex.whichapp.util.AppLogger;

import java.util.List;

final class MessageRemovalTask extends AsyncTask<Void, Void, Void> {
	
	private String jid;
	private List<Message> messages;
	private ChatActivity activity;
	private Message removedMessage;
	
	public MessageRemovalTask(ChatActivity activity, String jid, List messages) {
		this.activity = activity;
		this.jid = jid;
		this.messages = messages;
	}

	@Override
	protected final Void doInBackground(Void... params) {
		
		AppLogger.logD(ChatActivity.TAG, "start new thread", ChatActivity.class);		
				
		// With index 3 and three messages nothing is removed, and removedMessage stays null, yet
		// onPostExecute still runs.
		if(activity.ghostMessageIndex<=messages.size()-1){
			
			Message ghostMessage = messages.get(activity.ghostMessageIndex);		
			
			try {
				AppLogger.logD(ChatActivity.TAG, "" + ghostMessage.getLifeInSecond(), ChatActivity.class);
				// A lifetime of 5 sleeps 5000 ms on the worker thread. An interrupt ends the wait
				// early, and the message is still removed.
				Thread.sleep(ghostMessage.getLifeInSecond() * 1000);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	
			AppLogger.logD(ChatActivity.TAG, "remove " + ghostMessage.getBody() + " and recorsive call", ChatActivity.class);
	
			DatabaseManager.getInstance().removeMessage(ghostMessage);
			
			// The message is taken out of the passed list here, and out of the activity's list on
			// the UI thread in onPostExecute.
			messages.remove(ghostMessage);
			removedMessage = ghostMessage;
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void unused) {
		super.onPostExecute(unused);
		
		ChatActivity.onMessagesRemoved(activity);
		// removedMessage is null here when the index was out of range.
		activity.messages.remove(removedMessage);
		
		activity.messagesAdapter.notifyDataSetChanged();
		activity.showAndRemoveGhostMessages(jid, messages);
	}
	
}
