/*
 * Sends a friend request as a GET request with the j and jf arguments. It parses the JSON reply's
 * code into resultCode so the listener receives both the numeric code and the raw response text.
 */
package com.garrevex.whichapp.request;

import android.app.Activity;

import com.garrevex.whichapp.network.HttpExecutor;
import com.garrevex.whichapp.json.Response;
import com.garrevex.whichapp.util.AppUtils;

public class AddFriendTask extends BaseTask<String, Object, Object>
{
   @SuppressWarnings("unused")
   private String tag;
   private String endpoint = "/AddFriend.aspx";

   public AddFriendTask(Activity activity, int feedBackId, String progressMessage)
   {
      super(activity, feedBackId, progressMessage);
      tag = AddFriendTask.class.getSimpleName();
   }

   /**
    * If the reply cannot be parsed or its code is not an integer, the exception is swallowed.
    * resultCode then keeps its initial 0 and the raw response is still returned.
    */
   private String addFriend(String... params)
   {
      String j = "j=" + params[0] + "&jf=" + params[1];
      j = j.replace("+", "%2B");
      String response = HttpExecutor.getInstance().executeGet(baseUrl + endpoint, j, defaultResponse);
      try
      {
         Response obj = AppUtils.getObjectFromJson(response, Response.class);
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
      return addFriend(params);
   }

}
