/*
 * Asks the server to remove an account by sending the first two arguments as the u and j
 * parameters of a GET request. It returns the raw reply without parsing it, so resultCode stays 0.
 */
package com.garrevex.whichapp.request;

import android.app.Activity;

import com.garrevex.whichapp.network.HttpExecutor;

public class RemoveAccountTask extends BaseTask<String, Object, Object>
{
   @SuppressWarnings("unused")
   private String tag;
   private String endpoint = "/RemoveAccount.aspx";

   public RemoveAccountTask(Activity activity, int feedBackId, String progressMessage)
   {
      super(activity, feedBackId, progressMessage);
      tag = RemoveAccountTask.class.getSimpleName();
   }

   @Override
   final Object runInBackground(String[] params)
   {
      String u = "u=" + params[0] + "&j=" + params[1];
      return HttpExecutor.getInstance().executeGet(baseUrl + endpoint, u, defaultResponse);
   }

}
