/*
 * Binds the activity's message list to chat rows, inflating chat_message once per recycled row and
 * keeping a ChatRowHolder in the row's tag. getView first resets the row's widgets, then fills
 * text, media state, timestamps, delivery icon, flag, sender name and bubble side from the Message
 * and from maps the activity owns (bitmapCache, progressByPath, playStateByPath). Uncached
 * thumbnails are loaded on new threads. showMediaPreview and setImgPreview take a bitmap with the
 * position it was requested for and apply it only while the holder still shows that position.
 * Binding an unread incoming message marks it read and saves it.
 */
package com.garrevex.whichapp;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrevex.whichapp.enums.MessageStatus;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.dao.Contact;
import com.garrevex.whichapp.dao.Message;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;
import com.garrevex.whichapp.util.DateUtils;
import com.garrevex.whichapp.util.FileUtils;

import it.whichapp.R;

import java.util.Date;

final class ChatMessageAdapter extends BaseAdapter {
	/**
	 * Package-private so the click listeners can reach the activity's list, selection and
	 * action-mode state through the adapter.
	 */
	final ChatActivity activity;
	
	ChatMessageAdapter(ChatActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * The 15-pixel padding insets the download arrow inside the preview frame; both preview
	 * methods reset it to 0 when a real bitmap arrives.
	 */
	private static void showDownloadIcon(ChatRowHolder chatRowHolder) {
		chatRowHolder.previewView.setImageResource(R.drawable.download_arrow_icon_not_pressed);
		chatRowHolder.previewView.setPadding(15, 15, 15, 15);
		chatRowHolder.previewView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Unlike setImgPreview, this does not make previewView visible, and it adds the play overlay
	 * only when the status is none of SENDING, CREATED, CANCEL or ERROR.
	 */
	final void showMediaPreview(ChatRowHolder chatRowHolder, Bitmap bitmap, int position, int status) {
		if (bitmap == null)
			showDownloadIcon(chatRowHolder);
		else if (position == chatRowHolder.position) {
			chatRowHolder.previewView.setImageBitmap(bitmap);
			chatRowHolder.previewView.setPadding(0, 0, 0, 0);
			if (status != MessageStatus.SENDING.ordinal() && status != MessageStatus.CREATED.ordinal() && 
					status != MessageStatus.CANCEL.ordinal() && status != MessageStatus.ERROR.ordinal())
				chatRowHolder.playView.setVisibility(View.VISIBLE);
		}
	}
	
	public final void setImgPreview(ChatRowHolder chatRowHolder, Bitmap bitmap, int position) {
		if (bitmap == null)
			showDownloadIcon(chatRowHolder);
		else if (position == chatRowHolder.position) {
			chatRowHolder.previewView.setImageBitmap(bitmap);
			chatRowHolder.previewView.setPadding(0, 0, 0, 0);
			chatRowHolder.previewView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public final int getCount() {
		return activity.messages.size();
	}
	
	/**
	 * Shows the date header only for the first row or when isFistForGroup reports a new group
	 * against the previous message's time. That time is the received stamp for incoming messages
	 * and the sent stamp otherwise. messageStatus is read only for outgoing rows, so incoming
	 * callers pass null.
	 */
	private void bindTimestamps(ChatRowHolder holder, Long timestamp, int position, boolean incoming, Integer messageStatus) {
		Message previousItem;
		if (position != 0
				&& !DateUtils.isFistForGroup(DateUtils.getDate(timestamp), (previousItem = activity.messages.get(position - 1)).getIncoming() ? DateUtils.getDate(previousItem.getReceivedTimeStamp())
						: DateUtils.getDate(previousItem.getSentTimeStamp()))) {
			holder.dateView.setVisibility(View.GONE);
		} else {
			holder.dateView.setText(DateUtils.getSmartTimeText(DateUtils
					.getDate(timestamp)));
			holder.dateView.setVisibility(View.VISIBLE);
		}

		if (!incoming) {
			String status;
			// The prefix reads deliverd_at only for RECEIVED; every other status, including SENT,
			// shows sending_at.
			if (messageStatus == MessageStatus.RECEIVED.ordinal())
				status = activity.getResources().getString(R.string.deliverd_at);
			else
				status = activity.getResources().getString(R.string.sending_at);
			holder.timeView
					.setText(status
							+ " " + DateUtils.getTimeText(new Date(timestamp)));
		} else {
			holder.timeView.setText(DateUtils
					.getTimeText(new Date(timestamp)));
		}
	}

	@Override
	public final Object getItem(int position) {
		return activity.messages.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The id is the position, so it does not stay with a message when the list is refreshed.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ChatRowHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity.chatActivity).inflate(R.layout.chat_message, parent, false);
			
			final TextView dateView = (TextView) convertView.findViewById(R.id.textGroupingChat);
			final TextView textView = (TextView) convertView.findViewById(R.id.text);
			final RelativeLayout rowLayout = (RelativeLayout) convertView.findViewById(R.id.linearLayoutTextContainer);
			final ImageView deliveryIconView = (ImageView) convertView.findViewById(R.id.imageViewStatus);
			final ImageView flagView = (ImageView) convertView.findViewById(R.id.flag);
			final View mediaContainer = convertView.findViewById(R.id.mediaContainer);
			final ImageView progressView = (ImageView) mediaContainer.findViewById(R.id.uploadPBar);
			final ImageView previewView = (ImageView) mediaContainer.findViewById(R.id.mediaPreview);
			final ImageView playView = (ImageView) mediaContainer.findViewById(R.id.uploadedPlay);
			final Button loadPreviousButton = (Button) convertView.findViewById(R.id.buttonLoadPrevious);
			final View bottomContainer = convertView.findViewById(R.id.bottomBallunContainer);
			final TextView timeView = (TextView) convertView.findViewById(R.id.hoursendmessage);
			final TextView senderNameView = (TextView) convertView.findViewById(R.id.textViewSenderName);
			final ImageView cancelRetryView = (ImageView) convertView.findViewById(R.id.cancel_retry);
			
			// The holder caches every looked-up view so recycled rows skip findViewById; it must
			// be set as the tag because the else branch casts the tag back.
			holder = new ChatRowHolder(textView, dateView, rowLayout, deliveryIconView, mediaContainer, progressView, previewView, playView, loadPreviousButton, bottomContainer, timeView, senderNameView, flagView, cancelRetryView);
			convertView.setTag(holder);
		} else
			holder = (ChatRowHolder) convertView.getTag();
		
		// Set before any thumbnail thread starts, so the position check in the preview methods
		// compares against the row's current item.
		holder.position = position;
		// Reset on every bind because a recycled row may still show the pause drawable from a
		// playing item.
		holder.playView.setImageDrawable(activity.getResources().getDrawable(R.drawable.play_button));
		
		Message message = activity.messages.get(position);
		
		final String messageText = message.getBody(); 
		
		if (messageText != null)
			holder.textView.setText(messageText);
		
		// Only the top row offers "load previous", and only once the list holds at least
		// AppLogger.pageSize messages.
		if (activity.messages.size() >= AppLogger.pageSize
				&& position == 0)
			holder.loadPreviousButton.setVisibility(View.VISIBLE);
		else
			holder.loadPreviousButton.setVisibility(View.GONE);
		
		holder.loadPreviousButton
				.setOnClickListener(new LoadPreviousClickListener(this));
		
		if (activity.isAMediaMessage(message) || activity.isLocationMessage(message))
			holder.textView.setVisibility(View.GONE);
		else
			holder.textView.setVisibility(View.VISIBLE);
		
		// Play, cancel/retry and progress start hidden on each bind so state from a recycled row
		// does not leak; the branches below turn them back on.
		holder.playView.setVisibility(View.GONE);
		holder.cancelRetryView.setVisibility(View.GONE);
		holder.progressView.setVisibility(View.GONE);
		
		if (activity.isAMediaMessage(message) || activity.isLocationMessage(message)) 
			holder.mediaContainer.setVisibility(View.VISIBLE);
		else
			holder.mediaContainer.setVisibility(View.GONE);
		
		if (activity.isAMediaMessage(message)) {
			
			int mediaType = FileUtils.getType(message.getMimeType());
			// bitmapCache is keyed by file path, while progressByPath is looked up by file name
			// for outgoing media and by body for incoming media.
			boolean inCache = activity.bitmapCache.containsKey(message
					.getFilePath());
			
			if (!message.getIncoming()) {
				// Statuses are stored as MessageStatus ordinals and compared with intValue; a
				// pending upload starts at progress_0 and shows the cancel button.
				if (message.getStatus().intValue() == MessageStatus.SENDING.ordinal() || message.getStatus().intValue() == MessageStatus.CREATED.ordinal()) {
					holder.progressView.setImageResource(R.drawable.progress_0);
					holder.cancelRetryView.setImageResource(R.drawable.cancel_button);
					holder.cancelRetryView.setVisibility(View.VISIBLE);	
					if (activity.progressByPath.containsKey(message.getFileName()))
						activity.updateProgressImg(
								holder.progressView,
								activity.progressByPath.get(message.getFileName()));
					holder.progressView.setVisibility(View.VISIBLE);
				} else {
					// A cancelled or failed upload swaps in the retry image; the same
					// RetryCancelClickListener is attached whatever the status.
					if (message.getStatus().intValue() == MessageStatus.CANCEL.ordinal() || message.getStatus().intValue() == MessageStatus.ERROR.ordinal()) {
						holder.cancelRetryView.setImageResource(R.drawable.retry);
						holder.cancelRetryView.setVisibility(View.VISIBLE);
					}
					holder.progressView.setVisibility(View.GONE);
				}
			

				holder.cancelRetryView.setOnClickListener(new RetryCancelClickListener(this, message));
			
				AppLogger.logD(ChatActivity.TAG, "media message outgoing"
						+ message.getFileName()
						+ " status: "
						+ MessageStatus.values()[message.getStatus()
								.intValue()], ChatActivity.class);
			} else
				if (message.getStatus() != null && message.getStatus().intValue() == MessageStatus.RECEIVED.ordinal())
					holder.progressView.setVisibility(View.GONE);
				else {
					AppLogger.logD(ChatActivity.TAG,
							"[media incoming] - progres "
									+ activity.progressByPath.toString(), ChatActivity.class);
					AppLogger.logD(ChatActivity.TAG, "[media incoming] - contain "
							+ activity.progressByPath.containsKey(message
									.getBody()), ChatActivity.class);
					if (activity.progressByPath.containsKey(message.getBody())) {
						activity.updateProgressImg(holder.progressView, activity.progressByPath.get(message.getBody()));
					} else {
						holder.progressView.setImageResource(R.drawable.progress_0);
					}
					holder.progressView.setVisibility(View.VISIBLE);
				}
		
			// getType maps the MIME type to an int; only 26, 27 and 28 get media handling, and any
			// other value leaves the preview as set above.
			switch (mediaType) {
			case 27:
				if (inCache) {
					// The cached bitmap goes through showMediaPreview, so the play overlay depends
					// on the message status.
					showMediaPreview(holder, activity.bitmapCache.get(message.getFilePath()), position, message.getStatus().intValue());
				} else if (!activity.fileExists(message.getFilePath()))
					showDownloadIcon(holder);
				else
					(new Thread(new VideoThumbnailLoader(this, message, holder,
							position))).start();
				break;
			
			case 28:
				
				if (!activity.fileExists(message.getFilePath())) {
					showDownloadIcon(holder);
				} else {
					holder.playView.setVisibility(View.VISIBLE);
					
					// Only the literal "PLAINING" in playStateByPath switches the overlay to the
					// pause button; a missing entry or any other value shows play.
					if (activity.playStateByPath.get(message.getFilePath()) != null && activity.playStateByPath.get(message.getFilePath()).equals("PLAINING"))
						holder.playView.setImageDrawable(activity.getResources().getDrawable(R.drawable.pause_button));
					else
						holder.playView.setImageDrawable(activity.getResources().getDrawable(R.drawable.play_button));
					holder.previewView.setImageResource(R.drawable.notina);
				}
				break;
			
			case 26:
				
				if (inCache) {
					// A null bitmap here makes setImgPreview fall back to the download icon when
					// the file is absent.
					setImgPreview(holder, activity.bitmapCache.get(message.getFilePath()), position);
				} else if (!activity.fileExists(message.getFilePath())) {
					setImgPreview(holder, null, position);
				} else 
					(new Thread(new ThumbnailLoader(this, message, holder,
							position))).start();
				break;
			}
		}
		
		// Applied after the media branch, so a location row always shows the location image in its
		// preview.
		if (activity.isLocationMessage(message))
			holder.previewView.setImageResource(R.drawable.location_send_rec);
		
		int bubbleResource;
		int gravity;
		// Outgoing bubbles sit on the right; incoming bubbles sit on the left.
		if (!message.getIncoming()) {
			
			Long sentTime = message.getSentTimeStamp();
			Integer status = message.getStatus();
			
			int deliveryIconResource;
			// In a group chat a SENT status already counts as delivered; one-to-one chats need
			// RECEIVED.
			if (status.intValue() == MessageStatus.RECEIVED.ordinal() || (status.intValue() == MessageStatus.SENT.ordinal() && activity.chat.getIsGroupChat().booleanValue()))
				deliveryIconResource = R.drawable.ic_message_delivered;
			else
				deliveryIconResource = R.drawable.ic_message_not_sent;
			
			holder.deliveryIconView.setImageResource(deliveryIconResource);
			holder.deliveryIconView.setVisibility(View.VISIBLE);
			
			if (sentTime != null)
				bindTimestamps(holder, sentTime, position, false, message.getStatus());
			
			holder.flagView.setVisibility(View.GONE);
			holder.senderNameView.setVisibility(View.GONE);
			
			holder.textView
					.setTextColor(activity.getResources().getColor(R.color.black));
			bubbleResource = R.drawable.ic_nuvola_dx;
			gravity = Gravity.RIGHT;
		} else {
			
			Long receivedTime;
			
			// A delay stamp, when present, takes precedence over the received stamp as the time
			// shown.
			if(message.getDelayStamp() != null){
				receivedTime = DateUtils.getTimeStampFromDelayDate(message.getDelayStamp()); 
			}else{
				receivedTime = message.getReceivedTimeStamp();
			}
			
			holder.deliveryIconView.setVisibility(View.INVISIBLE);
			
			// For incoming rows this replaces the progress visibility chosen in the media branch:
			// visible only for media whose status is DOWNLOADING.
			holder.progressView
					.setVisibility(activity.isAMediaMessage(message) && message.getStatus() != null && message.getStatus().intValue() == MessageStatus.DOWNLOADING.ordinal() ? View.VISIBLE
							: View.GONE);
			
			// Binding an unread message marks it read and writes it at once, so it is persisted
			// only once it has been displayed.
			if (!message.getRead()) {
				message.setRead(true);
				DatabaseManager.getInstance().insertOrUpdateMessage(message);
			}
			
			if (receivedTime != null)
				bindTimestamps(holder, receivedTime, position, true, null);
			
			// The flag shows only for non-ghost, one-to-one messages that carry a non-empty
			// original text. The locale comes from the message, else from the chat partner's
			// nickname, or from the chat's name when the partner is no contact.
			if (!message.getIsGhost() && !message.getFrom().contains(AppLogger.conferenceDomain)
					&& message.getOriginal() != null && !message.getOriginal().isEmpty()) {
				String locale;
				if (message.getLocale() != null && !message.getLocale().isEmpty())
					locale = message.getLocale().replace("_", "");
				else {
					Contact contact = DatabaseManager.getInstance().getContact(activity.chat.getJidTo());
					locale = AppUtils.getLocale(contact != null ? contact.getNickName() : activity.chat.getChatName());
				}
				AppLogger.logD(ChatActivity.TAG, "incoming locale --<> " + locale, ChatActivity.class);
				holder.flagView.setImageResource(AppUtils
						.getFlagImage(locale));
				holder.flagView.setVisibility(View.VISIBLE);
				holder.flagView
						.setOnClickListener(new ShowOriginalClickListener(this, message));
			} else
				holder.flagView.setVisibility(View.GONE);
			
			// Sender names are shown only for messages from the conference domain; one-to-one rows
			// hide the name.
			if (!message.getFrom().contains(AppLogger.conferenceDomain)) {
				holder.senderNameView.setVisibility(View.GONE);
			} else {
				
				String sender = message.getSender();
				
				if (sender != null && !sender.isEmpty()) {
					
					AppLogger.logD(ChatActivity.TAG, "sender " + sender, ChatActivity.class);
					Contact contact = DatabaseManager
						.getInstance().getContact(AppUtils.removeResourcesIfExist(sender));
					// Lookup order: contact nickname, then the nickname stored for the sender,
					// then the message's own name, else the literal "unknow".
					String senderName;
					
					if (contact != null)
						senderName = AppUtils
								.removeLocale(contact.getNickName());
					else {
						String nickName = DatabaseManager.getInstance()
								.getNickName(sender);
						if (nickName != null)
							senderName = AppUtils.removeLocale(nickName);
						else if (message.getName() == null) {
							senderName = "unknow";
							AppLogger.logD(ChatActivity.TAG, "unknow"
									+ message.getBody()
									+ message.getFrom(), ChatActivity.class);
						} else
							senderName = AppUtils.removeLocale(message.getName());
					}
					holder.senderNameView.setText(senderName);
					holder.senderNameView.setVisibility(View.VISIBLE);
				} else {
					// With no sender, the message's name is shown after removeLocale.
					String name = AppUtils.removeLocale(message.getName());
					holder.senderNameView.setText(name);
					holder.senderNameView.setVisibility(View.VISIBLE);
				}
			}
			
			holder.textView
					.setTextColor(activity.getResources().getColor(R.color.white));
			holder.textView.setLinkTextColor(activity.getResources().getColor(
					R.color.blue_dark));
			bubbleResource = R.drawable.ic_nuvola_sx;
			gravity = Gravity.LEFT;
		}
		
		if(message != null){
			String newString;
			// Invite detection uses the original text when present, else the body, for both
			// directions. The "@@@@" token becomes the chat partner's nickname, or the chat's name
			// when the partner is no contact, and the bubble turns yellow.
			if (message.getOriginal() != null )
				newString = message.getOriginal();
			else
				newString = message.getBody();
			if(newString != null){
			if (activity.isWhichappInvite(newString)) { 
				newString = activity.replaceInvite(newString)
						.replace(
								"@@@@",
								AppUtils.getDisplayName(activity.chat));
				
				holder.textView.setText(newString);
				// Only the bubble changes; gravity was fixed above, so an outgoing invite stays
				// right-aligned but uses the left-side yellow bubble.
				bubbleResource = R.drawable.ic_yellow_nuvola_sx;
			}
			}
		}
		
		// One params object aligns both the text row and the bottom time/status container to the
		// same side.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		params.gravity = gravity;
		
		holder.textView.setGravity(gravity);
		
		holder.rowLayout.setLayoutParams(params);
		holder.mediaContainer.setBackgroundResource(bubbleResource);
		holder.textView.setBackgroundResource(bubbleResource);
		holder.bottomContainer.setLayoutParams(params);
		
		// Listeners are created on every bind so they capture this row's current position and
		// message, not those of a recycled row's earlier item.
		convertView.setOnLongClickListener(new MessageLongClickListener(this, position));
		
		holder.previewView.setOnClickListener(new MessageClickListener(this, message, holder));
		
		return convertView;
	}
}
