/*
 * Unblocks a user with a GET request pairing the local user's JID local part (j1) with the target
 * given as the first argument (j2). It parses the reply's code into resultCode and returns the raw
 * reply.
 */
package com.garrevex.whichapp.request;

import android.app.Activity;

import com.garrevex.whichapp.network.HttpExecutor;
import com.garrevex.whichapp.json.Response;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.util.AppUtils;

public class UnblockUserTask extends BaseTask<String, Object, Object>
{
   @SuppressWarnings("unused")
   private String tag;
   private String endpoint = "/UnblockUser.aspx";

   public UnblockUserTask(Activity activity, int feedBackId, String progressMessage)
   {
      super(activity, feedBackId, progressMessage);
      tag = UnblockUserTask.class.getSimpleName();
   }

   private String unblockUser(String... params)
   {
      // Keeps only the part before the first @, so a stored JID of "user@host" sends j1=user.
      String user = DatabaseManager.getInstance().getUser().getJid().split("@")[0];
      String u = "j1=" + user + "&j2=" + params[0];
      u = u.replace("+", "%2B");
      String response = HttpExecutor.getInstance().executeGet(baseUrl + endpoint, u, defaultResponse);
      try
      {
         Response obj = AppUtils.getObjectFromJson(response, Response.class);
         // Any parse failure leaves resultCode at 0.
         resultCode = Integer.parseInt(obj.getCode());
      }
      catch (Exception e)
      {

      }
      return response;
   }

   @Override
   final Object runInBackground(String[] params)
   {
      return unblockUser(params);
   }

}
