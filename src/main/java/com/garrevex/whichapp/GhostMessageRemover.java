/*
 * Waits for a message's lifetime on the calling thread, then marks it as a removed ghost in the
 * database and broadcasts a messages update. The whole wait blocks that thread.
 */
package com.garrevex.whichapp;

import android.util.Log;

import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.dao.Message;
import com.garrevex.whichapp.receiver.BroadcastSender;
import com.garrevex.whichapp.util.FileUtils;

final class GhostMessageRemover implements Runnable {
	
	private ChatActivity activity;
	private Message message;

	GhostMessageRemover(ChatActivity activity, Message message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public final void run() {
		
		try {
		      Log.i("wichapp", "" + message.getLifeInSecond());
		      // A lifetime of 30 sleeps 30000 ms. If the sleep is interrupted, the marking below
		      // runs at once.
		      Thread.sleep(message.getLifeInSecond() * 1000);
	    } catch (NumberFormatException e) {
		      e.printStackTrace();
	    } catch (InterruptedException e) {
	      e.printStackTrace();
	    }
		
		int type = FileUtils.getType(message.getMimeType());
		// Only ghost messages whose FileUtils type is neither 26 nor 27 are marked and broadcast.
		// Others are left untouched after the wait.
		if(message.getIsGhost() && type!=26 && type!= 27){
			message.setGhostRemoved(true);
			DatabaseManager.getInstance().insertOrUpdateMessage(message);
			BroadcastSender.getInstance().sendResult("com.garrevex.newwhichapp.MESSAGES_UPDATE", "com.garrevex.newwhichapp.MESSAGES_UPDATE");
		}
		
	}
}
