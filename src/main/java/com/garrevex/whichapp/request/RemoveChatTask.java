/*
 * Deletes a chat and all of its messages from the local database, then broadcasts a chat-update
 * intent. It always returns a code-0 JSON reply and makes no network request.
 */
package com.garrevex.whichapp.request;

import android.app.Activity;

import com.garrevex.whichapp.dao.Chat;
import com.garrevex.whichapp.dao.Message;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.receiver.BroadcastSender;

import java.util.List;

public class RemoveChatTask extends BaseTask<Chat, Object, Object>
{
   @SuppressWarnings("unused")
   private String tag;

   public RemoveChatTask(Activity activity, int feedBackId, String progressMessage)
   {
      super(activity, feedBackId, progressMessage);
      tag = RemoveChatTask.class.getSimpleName();
   }

   @Override
   final Object runInBackground(Chat[] params)
   {
      String j = params[0].getJidTo();
      // Messages are taken from the chat re-read by its JID, while the row removed afterwards is
      // the passed-in object.
      Chat c = DatabaseManager.getInstance().getChat(j);
      List<Message> messages = c.getMessageList();
      DatabaseManager.getInstance().removeAllMessage(messages);
      DatabaseManager.getInstance().removeChat(params[0]);
      BroadcastSender.getInstance().sendResult("chat removed", "com.garrevex.newwhichapp.CHAT_UPDATE");
      // Fixed success reply; nothing above is checked for success, and an exception there
      // propagates instead of producing this value.
      return "{\"code\":\"0\"}";
   }
}
