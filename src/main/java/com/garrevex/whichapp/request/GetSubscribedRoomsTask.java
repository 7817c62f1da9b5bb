/*
 * Fetches the rooms the given JID is subscribed to and starts a chat for each returned room JID
 * through WhichAppChatManager. The reply is parsed into GroupListResponse, but the listener is
 * always given defaultResponse with result code 0, whatever the server returned.
 */
package com.garrevex.whichapp.request;

import android.app.Activity;

import com.garrevex.whichapp.network.HttpExecutor;
import com.garrevex.whichapp.json.GroupJsnElementPojo;
import com.garrevex.whichapp.chat.WhichAppChatManager;
import com.garrevex.whichapp.util.AppUtils;

import java.util.List;

public class GetSubscribedRoomsTask extends BaseTask<String, Object, Object>
{
   @SuppressWarnings("unused")
   private String tag;
   private String endpoint = "/GetSubscribedRoomsAndroid.aspx";

   public GetSubscribedRoomsTask(Activity activity, int feedBackId, String progressMessage)
   {
      super(activity, feedBackId, progressMessage);
      tag = GetSubscribedRoomsTask.class.getSimpleName();
   }

   private String fetchSubscribedRooms(String... params)
   {
      String j = "jid=" + params[0];
      String response = HttpExecutor.getInstance().executeGet(baseUrl + endpoint, j, defaultResponse);
      try
      {
         GroupListResponse obj = AppUtils.getObjectFromJson(response,
               GroupListResponse.class);
         // If parsing fails, the list is absent, or initChat throws partway through, the exception
         // is swallowed and the remaining rooms are not initialised.
         List<GroupJsnElementPojo> l = obj.getJabberids();
         for (GroupJsnElementPojo g : l)
         {
            String jid = g.getJabberid();
            WhichAppChatManager.getInstance().initChat(jid);
         }
      }
      catch (Exception e)
      {

      }
      // Returns the fallback rather than the server reply, so callers cannot tell success from
      // failure by the result.
      return defaultResponse;
   }

   @Override
   final Object runInBackground(String[] params)
   {
      return fetchSubscribedRooms(params);
   }

}
