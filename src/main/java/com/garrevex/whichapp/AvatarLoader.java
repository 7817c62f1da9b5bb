/*
 * Runnable that the chat list adapter starts on a plain thread: it reads the chat's profile
 * picture from the database, scales it to 100 by 100 and hands it to an AvatarUpdater. Its fields
 * hold the adapter, the chat, the target view and the two positions that AvatarUpdater compares.
 */
package com.garrevex.whichapp;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.dao.Chat;
import com.garrevex.whichapp.dao.ProfilePicture;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.BitmapUtils;

final class AvatarLoader implements Runnable {
	@Override
	public final void run() {
		ProfilePicture picture = DatabaseManager.getInstance().getProfilePicture(chat);
		if (picture != null) {
			try {
				byte[] bytes = picture.getPicture();
				Bitmap scale =  BitmapUtils.getScaledBitmap(bytes, 100, 100);
				// View.post queues the update on the thread that owns the view, because views may
				// only be changed there.
				avatarView.post(new AvatarUpdater(this, scale));
			} catch(IllegalArgumentException ex) {
			       AppLogger.logE(ChatsListActivity.logTag, "load avatar ", ChatsListActivity.class);
			}
		}
	}
	final ChatListAdapter adapter;
	final Chat chat;
	final ImageView avatarView;
	final int position;
	final int expectedPosition;
	AvatarLoader(ChatListAdapter chatListAdapter, Chat chat, ImageView imageView, int position, int expectedPosition) {
		super();
		adapter = chatListAdapter;
		this.chat = chat;
		avatarView = imageView;
		this.position = position;
		this.expectedPosition = expectedPosition;
	}
}
