/*
 * Requests a user's details by sending the first argument as the u parameter of a GET request. It
 * returns the raw reply without parsing it, so resultCode stays 0.
 */
package com.garrevex.whichapp.request;

import android.app.Activity;

import com.garrevex.whichapp.network.HttpExecutor;

public class GetUserDetailTask extends BaseTask<String, Object, Object>
{
   @SuppressWarnings("unused")
   private String tag;
   private String endpoint = "/GetUserDetail.aspx";

   public GetUserDetailTask(Activity activity, int feedBackId, String progressMessage)
   {
      super(activity, feedBackId, progressMessage);
      tag = GetUserDetailTask.class.getSimpleName();
   }

   @Override
   final Object runInBackground(String[] params)
   {
      String u = "u=" + params[0];
      return HttpExecutor.getInstance().executeGet(baseUrl + endpoint, u, defaultResponse);
   }

}
