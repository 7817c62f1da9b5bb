/*
 * Sends the second activation step as a GET request built from three caller arguments, t, p and l,
 * and returns the raw response unparsed, so the listener always receives result code 0.
 */
package com.garrevex.whichapp.request;

import android.app.Activity;

import com.garrevex.whichapp.network.HttpExecutor;

public final class ActivationStepSecondTask extends BaseTask<String, Object, Object>
{
   private String endpoint = "/ActivationStepSecond.aspx";

   public ActivationStepSecondTask(Activity activity, int feedBackId, String progressMessage)
   {
      super(activity, feedBackId, progressMessage);
   }

   @Override
   final Object runInBackground(String[] params)
   {
      // Needs at least three arguments. A plus in any of them is turned into %2B on the next line,
      // so a value such as "a+b" arrives at the server as "a+b".
      String t = "t=" + params[0] + "&p=" + params[1] + "&l=" + params[2];
      t = t.replace("+", "%2B");
      return HttpExecutor.getInstance().executeGet(baseUrl + endpoint, t, defaultResponse);
   }

}
