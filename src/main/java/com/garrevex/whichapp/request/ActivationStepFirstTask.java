/*
 * Sends the first activation step as a GET request whose only parameter, t, is the first caller
 * argument, and returns the raw response text, which BaseTask hands to the listener with result
 * code 0.
 */
package com.garrevex.whichapp.request;

import android.app.Activity;

import com.garrevex.whichapp.network.HttpExecutor;

public final class ActivationStepFirstTask extends BaseTask<String, Object, Object>
{
   private String endpoint = "/ActivationStepFirst.aspx";

   public ActivationStepFirstTask(Activity activity, int feedBackId, String progressMessage)
   {
      super(activity, feedBackId, progressMessage);
   }

   @Override
   final Object runInBackground(String[] params)
   {
      String t = "t=" + params[0];
      // A literal plus in a query string is commonly decoded as a space on the server, so it is
      // sent as %2B to keep it a plus.
      t = t.replace("+", "%2B");
      return HttpExecutor.getInstance().executeGet(baseUrl + endpoint, t, defaultResponse);
   }

}
