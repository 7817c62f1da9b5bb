/*
 * Uploads the user's contacts with a POST request. The U argument goes in the URL query and the
 * array argument in the body. It copies the reply's code into resultCode and returns the raw
 * reply.
 */
package com.garrevex.whichapp.request;

import android.app.Activity;

import com.garrevex.whichapp.network.HttpExecutor;
import com.garrevex.whichapp.json.Response;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;

public class UploadContactsTask extends BaseTask<String, Object, Object>
{
   private String tag;
   private String endpoint = "/UploadUsers.aspx";

   public UploadContactsTask(Activity activity, int feedBackId, String progressMessage)
   {
      super(activity, feedBackId, progressMessage);
      tag = "UpdateContactsAT";
   }

   private String uploadUsers(String... params)
   {
      // The U value is appended to the URL as given; only the body below has its pluses escaped.
      String u = "?U=" + params[0];
      String a = "array=" + params[1];
      a = a.replace("+", "%2B");
      String response = HttpExecutor.getInstance().executePost(baseUrl + endpoint + u, a,
            defaultResponse);
      try
      {
         Response obj = AppUtils.getObjectFromJson(response, Response.class);
         resultCode = Integer.parseInt(obj.getCode());
      }
      catch (Exception e)
      {
         // On a parse failure the whole reply is logged and resultCode stays 0.
         AppLogger.logD(tag, "error to get code from respomse +" + response, UploadContactsTask.class);
      }
      return response;
   }

   @Override
   final Object runInBackground(String[] params)
   {
      return uploadUsers(params);
   }
}
