/*
 * Asks the server whether this app version may run. It sends the platform, the package's
 * versionCode and the stored locale to a GET endpoint and returns the raw reply. resultCode stays
 * 0, so the listener must read the reply itself.
 */
package com.garrevex.whichapp.request;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.garrevex.whichapp.network.HttpExecutor;
import com.garrevex.whichapp.chat.AppPreferences;
import com.garrevex.whichapp.util.AppLogger;

public class VersionCheckTask extends BaseTask
{
   private String tag = VersionCheckTask.class.getSimpleName();
   /**
    * Starts as defaultResponse, so a failed package lookup returns the fallback JSON without any
    * request being made.
    */
   private String result = defaultResponse;

   public VersionCheckTask(Activity activity, int feedBackId, String progressMessage)
   {
      super(activity, feedBackId, progressMessage);
   }

   @Override
   final Object runInBackground(Object[] ps)
   {
      String locale = AppPreferences.getInstance().getLoclale();
      PackageManager manager = activity.getPackageManager();
      PackageInfo info;
      try
      {
         // Flags 0 requests only the basic package information, which is enough to read
         // versionCode.
         info = manager.getPackageInfo(activity.getPackageName(), 0);

         int versionCode = info.versionCode;
         // For example, versionCode 42 with locale "en" gives so=ANDROID&ver=42&l=en.
         String params = "so=ANDROID&ver="+versionCode+"&l="+locale;
         result = HttpExecutor.getInstance().executeGet(AppLogger.getCompleteHost()+"/CanI.aspx", params, defaultResponse);
         AppLogger.logD(tag, "versionCode "+versionCode + "", VersionCheckTask.class);
      }
      catch (PackageManager.NameNotFoundException e)
      {
         e.printStackTrace();
      }
      return result;
   }
}
