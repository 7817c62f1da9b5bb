/*
 * Publishes the user's profile. It uploads the picture to the server when one is given, then sends
 * a vCard holding the scaled picture and name fields, and removes any pending vCard resend
 * operation. When a network or XMPP step fails, it stores the picture on the local user and queues
 * a type-1 resend operation instead. It takes plain Objects: u, j, Bitmap, nickname, name and
 * surname, in that order. resultCode is never set, so the listener always receives 0.
 */
package com.garrevex.whichapp.request;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Base64;

import com.garrevex.whichapp.dao.ToReSendOperations;
import com.garrevex.whichapp.dao.User;
import com.garrevex.whichapp.network.HttpExecutor;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.chat.VCardManager;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.BitmapUtils;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.jivesoftware.smack.SmackException.NoResponseException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class UploadVcardAndPictureTask extends BaseTask
{
   private String tag;

   public UploadVcardAndPictureTask(Activity activity, int feedBackId, String progressMessage)
   {
      super(activity, feedBackId, progressMessage);
      tag = "UploadVcardAndProfilePictureAT";
   }

   /**
    * Stores the picture, possibly null, on the user row and queues a type-1 resend operation that
    * carries no value.
    */
   private static void saveAndQueuePicture(String base64Picture)
   {
      User user = DatabaseManager.getInstance().getUser();
      user.setBase64PictureString(base64Picture);
      DatabaseManager.getInstance().insertOrUpdateUser(user);
      ToReSendOperations operation = new ToReSendOperations();
      operation.setType(1);
      DatabaseManager.getInstance().insertOrUpdateToResendOperations(operation);
   }

   private String uploadVcardAndPicture(Object... params)
   {
      String u = (String) params[0];
      String j = (String) params[1];
      String url = AppLogger.getCompleteHost() + "/UploadProfilePicture.aspx?u=" + u + "&j=" + j;
      Bitmap b = (Bitmap) params[2];
      String nickname = (String) params[3];
      String name = (String) params[4];
      String surname = (String) params[5];
      VCard v = new VCard();
      String response = defaultResponse;
      String base64Picture = null;
      // The picture and the vCard are prepared before the try block, so errors from scaling or
      // fillVCard are not caught below and no resend is queued.
      if (b != null)
      {
         base64Picture = Base64.encodeToString(
               BitmapUtils.getScaledArrayFromBitmap(b, 120,
                     120, 50),
               Base64.NO_WRAP);
      }
      VCardManager.getInstance().fillVCard(j, base64Picture, nickname, v, name, surname);
      try
      {
         org.apache.http.client.methods.HttpPost httppost = new org.apache.http.client.methods.HttpPost(url);
         org.apache.http.entity.mime.MultipartEntity reqEntity = new org.apache.http.entity.mime.MultipartEntity(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE);
         org.apache.http.impl.client.DefaultHttpClient httpClient = new org.apache.http.impl.client.DefaultHttpClient();
         if (b != null)
         {
            // The picture is uploaded before the vCard is sent. If sendVcard then throws, response
            // keeps the upload reply while the resend is still queued.
            response = HttpExecutor.getInstance().executePostWhithPicture(j, b, httppost,
                  reqEntity, httpClient, defaultResponse);
            AppLogger.logD(tag, response.toString(), UploadVcardAndPictureTask.class);
            VCardManager.getInstance().sendVcard(v);
            DatabaseManager.getInstance().removeToResendVCardOperation();
         }
         else
         {
            // With no picture only the vCard is sent, and the task reports code 1002 rather than a
            // server reply.
            VCardManager.getInstance().sendVcard(v);
            response = "{\"code\":\"1002\"}";
            DatabaseManager.getInstance().removeToResendVCardOperation();
         }
      }
      catch (ClientProtocolException e)
      {
         AppLogger.logE(tag, "ClientProtocolException", e, UploadVcardAndPictureTask.class);
         saveAndQueuePicture(base64Picture);
      }
      catch (IOException e)
      {
         AppLogger.logE(tag, "toExecute", e, UploadVcardAndPictureTask.class);
         saveAndQueuePicture(base64Picture);
      }
      catch (XMPPErrorException e)
      {
         AppLogger.logE(tag, "toExecute", e, UploadVcardAndPictureTask.class);
         saveAndQueuePicture(base64Picture);
      }
      catch (NotConnectedException e)
      {
         AppLogger.logE(tag, "toExecute", e, UploadVcardAndPictureTask.class);
         saveAndQueuePicture(base64Picture);
      }
      catch (NoResponseException e)
      {
         AppLogger.logE(tag, "toExecute", e, UploadVcardAndPictureTask.class);
         saveAndQueuePicture(base64Picture);
      }
      return response;
   }

   @Override
   final Object runInBackground(Object[] params)
   {
      return uploadVcardAndPicture(params);
   }
}
