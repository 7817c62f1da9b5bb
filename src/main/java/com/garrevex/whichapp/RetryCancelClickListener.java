/*
 * Click handler for a message's retry or cancel control. A message in CANCEL or ERROR goes back to
 * CREATED, is saved, and ResolveConnectionTask is started through the adapter's activity. A
 * message in SENDING or CREATED triggers a "cancel" broadcast on the MESSAGES_CANCEL action. Other
 * statuses do nothing.
 */
package com.garrevex.whichapp;

import android.view.View;

import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.dao.Message;
import com.garrevex.whichapp.enums.MessageStatus;
import com.garrevex.whichapp.receiver.BroadcastSender;
import com.garrevex.whichapp.tasks.ResolveConnectionTask;
import com.garrevex.whichapp.util.AppLogger;

final class RetryCancelClickListener implements View.OnClickListener
{
  private ChatMessageAdapter adapter;
  private Message message;

  RetryCancelClickListener(ChatMessageAdapter adapter, Message message)
  {
    this.adapter = adapter;
    this.message = message;
  }

  @Override
public final void onClick(View view)
  {
    AppLogger.logD(ChatActivity.TAG, "cancelRetry onClick - status " + this.message.getStatus(), ChatActivity.class);
	// The message stores its status as an int, so it is compared against enum ordinals.
	if ((this.message.getStatus() == MessageStatus.CANCEL.ordinal()) || (this.message.getStatus() == MessageStatus.ERROR.ordinal()))
	{
		AppLogger.logD(ChatActivity.TAG, "retry", ChatActivity.class);
		this.message.setStatus(MessageStatus.CREATED.ordinal());
		DatabaseManager.getInstance().insertOrUpdateMessage(this.message);
		ResolveConnectionTask task = new ResolveConnectionTask();
		adapter.activity.startService(task);		
	}

	else if ((this.message.getStatus() == MessageStatus.SENDING.ordinal()) || (this.message.getStatus() == MessageStatus.CREATED.ordinal()))
	{
		AppLogger.logD(ChatActivity.TAG, "cancel", ChatActivity.class);
		BroadcastSender.getInstance().sendResult("cancel", "com.garrevex.newwhichapp.MESSAGES_CANCEL");
	}
  }
}
