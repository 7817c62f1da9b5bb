package com.garrevex.whichapp;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder for one row of the chat list (chatlist_item), kept as the row's tag by
 * ChatListAdapter and filled by ChatsListActivity.showLastMessage.
 */
final class ChatViewHolder {

	final ImageView avatar;
	final TextView nickname;
	final TextView lastMessageView;
	final ImageView flag;
	final TextView textViewAvatar;
	final TextView timeView;
	final TextView lastMessageNotification;
	final ImageView ghost;
	final ImageView iconView;
	int position;

	ChatViewHolder(ImageView avatar, TextView nickname, TextView lastMessageView, ImageView flag,
			TextView textViewAvatar, TextView timeView, TextView lastMessageNotification, ImageView ghost,
			ImageView iconView) {
		this.avatar = avatar;
		this.nickname = nickname;
		this.lastMessageView = lastMessageView;
		this.flag = flag;
		this.textViewAvatar = textViewAvatar;
		this.timeView = timeView;
		this.lastMessageNotification = lastMessageNotification;
		this.ghost = ghost;
		this.iconView = iconView;
	}
}
