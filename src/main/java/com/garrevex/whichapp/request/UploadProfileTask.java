package com.garrevex.whichapp.request;

import android.app.Activity;
import android.net.Uri;

import com.garrevex.whichapp.network.HttpExecutor;

public final class UploadProfileTask extends BaseTask<String, Object, Object>
{
   private String endpoint = "/UploadProfile.aspx";

   public UploadProfileTask(Activity activity, int feedBackId, String progressMessage)
   {
      super(activity, feedBackId, progressMessage);
   }

   @Override
   final Object runInBackground(String[] params)
   {
      String p = "u=" + params[0] + "&n=" + Uri.encode(params[1]) + "&c=" + Uri.encode(params[2]) + "&ni="
            + Uri.encode(params[3]) + "&s=" + params[4] + "&d=" + params[5] + "&ci=" + Uri.encode(params[6])
            + "&a=y&m=" + params[7];
      return HttpExecutor.getInstance().executeGet(baseUrl + endpoint, p, defaultResponse);
   }

}
