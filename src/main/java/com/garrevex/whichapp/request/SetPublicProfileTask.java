/*
 * Sets the public-profile flag with a GET request carrying u and p. It copies the reply's code
 * into resultCode and returns the raw reply text.
 */
package com.garrevex.whichapp.request;

import android.app.Activity;

import com.garrevex.whichapp.network.HttpExecutor;
import com.garrevex.whichapp.json.Response;
import com.garrevex.whichapp.util.AppUtils;

public final class SetPublicProfileTask extends BaseTask<String, Object, Object>
{
   private String endpoint = "/SetPublicProfile.aspx";

   public SetPublicProfileTask(Activity activity, int feedBackId, String progressMessage)
   {
      super(activity, feedBackId, progressMessage);
   }

   private String setPublicProfile(String... params)
   {
      String p = "u=" + params[0] + "&p=" + params[1];
      p = p.replace("+", "%2B");
      String response = HttpExecutor.getInstance().executeGet(baseUrl + endpoint, p, defaultResponse);
      try
      {
         // A reply without a parsable integer code leaves resultCode at 0, and the exception is
         // silently dropped.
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
      return setPublicProfile(params);
   }

}
