/*
 * Base for the request tasks. It runs each subclass's runInBackground on the AsyncTask worker
 * thread and optionally shows a progress dialog around it. When the work finishes, it reports
 * feedbackId, resultCode and the result to the launching activity. Subclasses share baseUrl,
 * defaultResponse and resultCode, and set resultCode from the server reply before onPostExecute
 * reads it.
 */
package com.garrevex.whichapp.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.garrevex.whichapp.listeners.NetworkFeedbackListener;
import com.garrevex.whichapp.util.AppLogger;

public abstract class BaseTask<PA, PR, R> extends AsyncTask<PA, PR, R>
{
   protected String baseUrl = AppLogger.getCompleteHost();
   Activity activity;
   private ProgressDialog progressDialog;
   private String progressMessage;
   private int feedbackId;
   private static final String ALREADY_USED = "1111";
   /**
    * Shared JSON fallback passed to every HttpExecutor call and returned by several tasks on
    * failure; it reads {"code":"1111"}.
    */
   public static String defaultResponse = "{\"code\":\""+ALREADY_USED+"\"}";
   /**
    * Stays 0 unless a subclass parses a code from the reply; it is read only in onPostExecute,
    * after the background work has finished.
    */
   int resultCode = 0;

   public BaseTask(Activity activity,int feedbackId, String progressMessage)
   {
      super();
      this.activity = activity;
      this.feedbackId = feedbackId;
      this.progressMessage = progressMessage;
   }

   abstract R runInBackground(PA... p);

   @Override
   protected R doInBackground(PA... params)
   {
      return runInBackground(params);
   }

   /**
    * The activity must implement NetworkFeedbackListener, or the cast below throws. Errors while
    * dismissing the dialog are swallowed, so the listener is still called even when the activity
    * is finishing.
    */
   @Override
   protected void onPostExecute(R result)
   {
      super.onPostExecute(result);
      try
      {
         if (!(activity.isFinishing()))
         {
            // A dialog exists only when progressMessage is non-null, mirroring the check in
            // onPreExecute.
            if (progressMessage != null)
            {
               progressDialog.dismiss();
            }
         }
      }
      catch (Exception e)
      {
      }

      ((NetworkFeedbackListener) activity).feedBackNetworkMethod(feedbackId, resultCode, result);
   }

   @Override
   protected void onPreExecute()
   {
      super.onPreExecute();

      try
      {
         // No dialog is shown for an activity that is already finishing, and any failure to show
         // one is ignored rather than stopping the request.
         if (!(activity.isFinishing()))
         {
            if (progressMessage != null)
            {
               progressDialog = new ProgressDialog(activity);
               progressDialog.setMessage(progressMessage);
               progressDialog.setCancelable(true);
               progressDialog.show();
            }
         }
      }
      catch (Exception e)
      {
      }
   }
}
