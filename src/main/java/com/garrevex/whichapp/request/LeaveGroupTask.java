/*
 * Leaves a group chat. It sends a remove special message, a RemoveIQ and an unavailable presence
 * to the room, then deletes the chat and its messages locally and broadcasts a chat update. If any
 * step throws, it queues a type-2 resend operation keyed by the room JID and returns
 * defaultResponse. Otherwise it returns a code-0 JSON reply, and resultCode stays 0 either way.
 */
package com.garrevex.whichapp.request;

import android.app.Activity;

import com.garrevex.whichapp.WhichApp;
import com.garrevex.whichapp.dao.Chat;
import com.garrevex.whichapp.dao.Message;
import com.garrevex.whichapp.dao.ToReSendOperations;
import com.garrevex.whichapp.chat.ConnectionManager;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.receiver.BroadcastSender;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.SpecialMessages;
import com.garrevex.whichapp.whichappPacket.RemoveIQ;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;

public class LeaveGroupTask extends BaseTask<Chat, Object, Object>
{
   private String tag;

   public LeaveGroupTask(Activity activity, int feedBackId, String progressMessage)
   {
      super(activity, feedBackId, progressMessage);
      tag = LeaveGroupTask.class.getSimpleName();
   }

   @Override
   final Object runInBackground(Chat[] params)
   {
      String response;
      Chat chat = params[0];
      String roomJid = chat.getJidTo();
      // These reads happen before the try block, so a failure here is not caught below and no
      // resend operation is queued.
      String myJid = DatabaseManager.getInstance().getUser().getJid();
      try
      {
         SpecialMessages.sendRemoveSpecialMessage(roomJid, myJid, WhichApp.getInstance());
         AppLogger.logD(tag, "leave group --<> " + roomJid, LeaveGroupTask.class);
         String myNickname = DatabaseManager.getInstance().getUser().getNickname();
         IQ iq = new RemoveIQ();
         iq.setFrom(myJid);
         iq.setTo(roomJid);
         // The packet ID is the current time in milliseconds as a decimal string.
         iq.setPacketID(System.currentTimeMillis() + "");
         ConnectionManager.getInstance().getConnection().sendPacket(iq);
         Presence p = new Presence(Presence.Type.unavailable);
         // The unavailable presence is addressed to roomJid/nickname, the user's occupant address
         // in the room.
         p.setTo(roomJid + "/" + myNickname);
         ConnectionManager.getInstance().getConnection().sendPacket(p);
         AppLogger.logD(tag, "send --<> " + iq.toXML(), LeaveGroupTask.class);
         AppLogger.logD(tag, "send --<> " + p.toXML(), LeaveGroupTask.class);
         List<Message> messages = chat.getMessageList();
         DatabaseManager.getInstance().removeChat(chat);
         DatabaseManager.getInstance().removeAllMessage(messages);
         BroadcastSender.getInstance().sendResult(roomJid, "com.garrevex.newwhichapp.CHAT_UPDATE");
         response = "{\"code\":\"0\"}";
      }
      catch (Exception e)
      {
         AppLogger.logD(tag, "toExecute", LeaveGroupTask.class);
         response = defaultResponse;
         ToReSendOperations operations = new ToReSendOperations();
         operations.setType(2);
         operations.setValue(roomJid);
         DatabaseManager.getInstance().insertOrUpdateToResendOperations(operations);
      }
      return response;
   }
}
