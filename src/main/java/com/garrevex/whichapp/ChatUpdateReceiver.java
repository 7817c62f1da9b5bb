/*
 * Reacts to the STATUS extra of chat broadcasts. A status containing neither "chatUpdated" nor
 * "chatGroupUpdated" is passed to removeChatFromListView, and the view is then refreshed.
 * Otherwise a status of exactly two space-separated words, such as "chatUpdated X", names a jid
 * ("X"), and the matching chat's avatar is reloaded through an AvatarLoadTask.
 */
package com.garrevex.whichapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garrevex.whichapp.dao.Chat;
import com.garrevex.whichapp.util.AppLogger;

import java.util.Iterator;

final class ChatUpdateReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		String status = intent.getExtras().getString("com.garrevex.newwhichapp.STATUS");
		AppLogger.logD(ChatsListActivity.logTag, "onReceive " + status, ChatsListActivity.class);
		if (!status.contains("chatGroupUpdated") && !status.contains("chatUpdated")) {
			activity.removeChatFromListView(status);
			if (!activity.isFinishing()) {
				activity.updateView();
			}
			return;
		}
		String[] parts = status.split(" ");
		if (parts.length == 2) {
			String jid = parts[1];
			Iterator <Chat> iterator = activity.chats.iterator();
			Chat chat;
			// Linear search that stops at the first chat whose jid equals the given one; chat ends
			// as null when none matches.
			do {
				if (!iterator.hasNext()) {
					chat = null;
					break;
				}
				chat = iterator.next();
			} while (!chat.getJidTo().equals(jid));
			if (chat != null) {
				new AvatarLoadTask(this, chat).execute();
			}
		}
	}
	final ChatsListActivity activity;
	ChatUpdateReceiver(ChatsListActivity chatsListActivity) {
		super();
		activity = chatsListActivity;
	}
}
