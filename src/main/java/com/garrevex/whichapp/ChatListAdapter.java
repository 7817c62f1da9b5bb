/*
 * Draws each row of the chats list from the activity's chats list, using a ChatViewHolder stored
 * as the row's tag so that recycled rows skip the view lookups. For each row it reads the unread
 * count, the ghost count and the last message from the database. It then sets the badges, the
 * preview, the flag or group icon, the name and the initial. Finally it shows the avatar from the
 * activity's bitmap cache, or starts an AvatarLoader thread to fill it.
 */
package com.garrevex.whichapp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.dao.Chat;
import com.garrevex.whichapp.dao.Message;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;

import it.whichapp.R;

final class ChatListAdapter extends BaseAdapter{
	@Override
	public final int getCount() {
		return chatsActivity.chats.size();
	}
	@Override
	public final Object getItem(int position) {
		return chatsActivity.chats.get(position);
	}
	@Override
	public final long getItemId(int position) {
		// Ids are plain positions, so an id changes whenever the list order changes.
		return position;
	}
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ChatViewHolder holder;
		ImageView avatar;
		TextView nickName;
		TextView textViewAvatar;
		TextView lastMessageNotification;
		ImageView imageViewGhost;
		if (convertView == null) {
			convertView = LayoutInflater.from(chatsActivity.baseContext).inflate(R.layout.chatlist_item, parent, false);
			avatar = (ImageView) convertView.findViewById(R.id.avatar);
			nickName = (TextView) convertView.findViewById(R.id.nickname);
			TextView chatPreview = (TextView) convertView.findViewById(R.id.messagePreview);
			ImageView imageViewFlag = (ImageView)convertView.findViewById(R.id.imageViewFlag);
			textViewAvatar = (TextView)convertView.findViewById(R.id.textViewAvatar);
			TextView messagePreviewTime = (TextView)convertView.findViewById(R.id.messagePreviewTime);
			lastMessageNotification = (TextView) convertView.findViewById(R.id.lastMessageNotification);
			imageViewGhost = (ImageView)convertView.findViewById(R.id.imageViewGhost);
			ImageView imageViewPreview = (ImageView)convertView.findViewById(R.id.imageViewPreview);
			holder = new ChatViewHolder(avatar, nickName, chatPreview, imageViewFlag, textViewAvatar, messagePreviewTime, lastMessageNotification, imageViewGhost, imageViewPreview);
			convertView.setTag(holder);
		}
		else {
			// On a recycled row only the views this method touches directly are taken from the
			// holder; the others are reached through holder fields.
			holder = ((ChatViewHolder) convertView.getTag());
			avatar = holder.avatar;
			nickName = holder.nickname;
			textViewAvatar = holder.textViewAvatar;
			imageViewGhost = holder.ghost;
			lastMessageNotification = holder.lastMessageNotification;
		}
		// Records the position this row now shows; it is passed to AvatarLoader below as
		// expectedPosition.
		holder.position = position;

		Chat chat = chatsActivity.chats.get(position);
		String jid = chat.getJidTo();
		String displayName = ChatsListActivity.getDisplayName(chat);
		// The same query runs twice, and its boolean flag selects the count: false for the badge,
		// true for the ghost icon.
		int toReadMessages = DatabaseManager.getInstance().getToReadMessage(jid, false);
		int ghostMessagesToRead = DatabaseManager.getInstance().getToReadMessage(jid, true);
		Message lastMessage = DatabaseManager.getInstance().getLastMessage(chat.getLastMessagePacketId());
		
		if(toReadMessages != 0){
			lastMessageNotification.setVisibility(View.VISIBLE);
			// The count is shown as decimal text, e.g. 3 unread gives "3".
			lastMessageNotification.setText(""+toReadMessages);
		}else{
			if(lastMessageNotification != null){
				lastMessageNotification.setVisibility(View.GONE);
			}
		}
		
		if(ghostMessagesToRead != 0){
			imageViewGhost.setVisibility(View.VISIBLE);
		}else{
			if(imageViewGhost != null){
				imageViewGhost.setVisibility(View.GONE);
			}
		}
				
		if (lastMessage != null) {
			AppLogger.logD(ChatsListActivity.logTag, "set message preview ---> " + lastMessage.getBody(), ChatsListActivity.class);
			holder.lastMessageView.setVisibility(View.VISIBLE);
			chatsActivity.showLastMessage(lastMessage, holder);
		}else{
			// With no last message the badge text is cleared as well.
			lastMessageNotification.setText("");
			holder.lastMessageView.setVisibility(View.GONE);
			holder.timeView.setVisibility(View.GONE);
		}

		if (displayName != null) {
			if(!chat.getIsGroupChat()){
				// For one-to-one chats the display name carries a locale part. AppUtils reads it
				// to pick the flag, and removeLocale strips it before the name is shown.
				String locale = AppUtils.getLocale(displayName);
				locale = locale.toLowerCase();
				AppLogger.logD(ChatsListActivity.logTag, "locale: " + locale, ChatsListActivity.class);
				holder.flag.setImageResource(AppUtils.getFlagImage(locale));
				displayName = AppUtils.removeLocale(displayName);
			}else{
				holder.flag.setImageResource(R.drawable.gruppi);
			}
			
			nickName.setText(displayName);		
			// A name starting with an ASCII character gets that first character as its text
			// avatar; any other name shows the emoji group drawable in the image avatar.
			if(!ChatsListActivity.startsWithNonAscii(displayName)){
				textViewAvatar.setText(displayName.substring(0, 1));
			}else{
				avatar.setImageResource(R.drawable.gruppo_emonji);
				avatar.setVisibility(View.VISIBLE);
			}
			
			if(chat.getIsGroupChat()){
				textViewAvatar.setBackgroundResource(R.drawable.cyrcle_gray);
			}else{
				textViewAvatar.setBackgroundResource(R.drawable.cyrcle_blu);
			}
			
			// hide the avatar image unless the name is an emoji group
			if(!ChatsListActivity.startsWithNonAscii(displayName)){
				avatar.setVisibility(View.INVISIBLE);
			}			
		}
		else {
			AppLogger.logE(ChatsListActivity.logTag, "nick name null", ChatsListActivity.class);
		}
		
		// A cached bitmap, keyed by jid, replaces the text avatar at once. On a miss a new thread
		// loads it, and the row stays as drawn until AvatarUpdater posts the result.
		if (chatsActivity.bitmapCache.containsKey(chat.getJidTo())) {
			avatar.setImageBitmap(chatsActivity.bitmapCache.get(chat.getJidTo()));
			avatar.setVisibility(View.VISIBLE);
		}
		else {
			new Thread(new AvatarLoader(this, chat, avatar, position, holder.position)).start();
		}

		return convertView;
	}
	/**
	 * Owning activity, which supplies the chats list, the bitmap cache, the context and the
	 * last-message rendering.
	 */
	final ChatsListActivity chatsActivity;
	ChatListAdapter(ChatsListActivity chatsListActivity) {
		super();
		chatsActivity = chatsListActivity;
	}
}
