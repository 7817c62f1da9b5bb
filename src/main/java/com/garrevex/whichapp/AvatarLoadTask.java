/*
 * Loads a chat's stored profile picture off the main thread, scales it to 100 by 100 and stores it
 * in the activity's bitmap cache under the chat's jid. Back on the main thread it tells the chat
 * list adapter to redraw, and getView then finds the bitmap in the cache.
 */
package com.garrevex.whichapp;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.dao.Chat;
import com.garrevex.whichapp.dao.ProfilePicture;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.BitmapUtils;

final class AvatarLoadTask extends AsyncTask<Void, Void, Void>{

	private Chat chat;
	private ChatUpdateReceiver receiver;

	AvatarLoadTask(ChatUpdateReceiver updateReceiver, Chat chat) {
		super();
		receiver = updateReceiver;
		this.chat = chat;
	}

	@Override
	protected final Void doInBackground(Void[] params) {
		ProfilePicture picture = DatabaseManager.getInstance().getProfilePicture(chat);
		if (picture != null) {
			try {
				byte[] bytes = picture.getPicture();
				Bitmap scale =  BitmapUtils.getScaledBitmap(bytes, 100, 100);
				receiver.activity.bitmapCache.put(chat.getJidTo(), scale);
				
			} catch(IllegalArgumentException ex) {
				AppLogger.logE(ChatsListActivity.logTag, "load avatar ", ChatsListActivity.class);
			}
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		// The redraw runs even when no picture was found or scaling failed; it is skipped only
		// while the activity is finishing.
		if(!receiver.activity.isFinishing()){
			receiver.activity.chatAdapter.notifyDataSetChanged();
		}
	}
}
