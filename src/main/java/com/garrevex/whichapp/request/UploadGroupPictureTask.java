/*
 * Uploads a group picture through HttpExecutor's multipart POST, with the group identifier in the
 * URL query. It parses the reply's code into resultCode. As a raw BaseTask it takes plain Objects:
 * params[0] must be the identifier String and params[1] the Bitmap.
 */
package com.garrevex.whichapp.request;

import android.app.Activity;
import android.graphics.Bitmap;

import com.garrevex.whichapp.RegisterActivity;
import com.garrevex.whichapp.network.HttpExecutor;
import com.garrevex.whichapp.json.Response;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;

public class UploadGroupPictureTask extends BaseTask
{
   private String tag;
   private String endpoint = "/UploadGroupPicture.aspx";

   public UploadGroupPictureTask(Activity activity, int feedBackId, String progressMessage)
   {
      super(activity, feedBackId, progressMessage);
      tag = "UploadGroupPictureAT";
   }

   private String uploadGroupPicture(Object... params)
   {
      String j = (String) params[0];
      String url = AppLogger.getCompleteHost() + endpoint + "?j=" + j;
      Bitmap b = (Bitmap) params[1];
      AppLogger.logD(tag, "j " + j + ", bitamp " + b, RegisterActivity.class);
      String response = defaultResponse;
      try
      {
         org.apache.http.client.methods.HttpPost httppost = new org.apache.http.client.methods.HttpPost(url);
         // The request, the multipart entity and the client are built here and handed to
         // HttpExecutor, which sends the picture.
         org.apache.http.entity.mime.MultipartEntity reqEntity = new org.apache.http.entity.mime.MultipartEntity(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE);
         org.apache.http.impl.client.DefaultHttpClient httpClient = new org.apache.http.impl.client.DefaultHttpClient();
         // With a null Bitmap nothing is sent, so the task returns defaultResponse with resultCode
         // 0.
         if (b != null)
         {
            response = HttpExecutor.getInstance().executePostWhithPicture(j, b, httppost,
                  reqEntity, httpClient, defaultResponse);
            AppLogger.logD(tag, response.toString(), RegisterActivity.class);
            Response r = AppUtils.getObjectFromJson(response,
                  Response.class);
            resultCode = Integer.parseInt(r.getCode());
         }
      }
      catch (Exception e)
      {
         AppLogger.logE(tag, "ClientProtocolException", e, UploadGroupPictureTask.class);
         // Any failure sets resultCode to 1111, the same code defaultResponse carries; response
         // keeps the upload reply if the upload itself succeeded and only the parsing failed.
         resultCode = 1111;
      }
      return response;
   }

   @Override
   final Object runInBackground(Object[] params)
   {
      return uploadGroupPicture(params);
   }
}
