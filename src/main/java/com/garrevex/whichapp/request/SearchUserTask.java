/*
 * Searches for users with a GET request built from five arguments. It parses the reply's code into
 * resultCode and returns the raw reply.
 */
package com.garrevex.whichapp.request;

import android.app.Activity;
import android.net.Uri;

import com.garrevex.whichapp.network.HttpExecutor;
import com.garrevex.whichapp.json.Response;
import com.garrevex.whichapp.util.AppUtils;

public final class SearchUserTask extends BaseTask<String, Object, Object>
{
   private String endpoint = "/SearchUser.aspx";

   public SearchUserTask(Activity activity, int feedBackId, String progressMessage)
   {
      super(activity, feedBackId, progressMessage);
   }

   private String searchUser(String... params)
   {
      // Only c and p go through Uri.encode, which already turns + into %2B and spaces into %20.
      // The replace below therefore changes pluses only in s, f and j; for example, f="a+b" is
      // sent as f=a%2Bb.
      String s = "s=" + params[0] + "&c=" + Uri.encode(params[1]) + "&p=" + Uri.encode(params[2]) + "&f=" + params[3]
            + "&j=" + params[4];
      s = s.replace("+", "%2B");
      String response = HttpExecutor.getInstance().executeGet(baseUrl + endpoint, s, defaultResponse);
      try
      {
         // On a parse failure resultCode stays 0 and the raw reply is still returned.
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
      return searchUser(params);
   }

}
