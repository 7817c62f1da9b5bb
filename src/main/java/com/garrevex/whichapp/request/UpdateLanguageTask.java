/*
 * Changes the user's language. It first sends u and l to the server, then rebuilds and sends the
 * user's vCard with the stored profile picture and a nickname suffixed with the new language.
 * After that it copies the server code into resultCode and saves the new nickname locally. Any
 * exception after the GET skips the remaining steps silently, and the raw server reply is returned
 * in every case.
 */
package com.garrevex.whichapp.request;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Base64;

import com.garrevex.whichapp.dao.User;
import com.garrevex.whichapp.network.HttpExecutor;
import com.garrevex.whichapp.json.Response;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.chat.VCardManager;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;
import com.garrevex.whichapp.util.BitmapUtils;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class UpdateLanguageTask extends BaseTask<String, Object, Object>
{
   private String tag;
   private String endpoint = "/setlanguage.aspx";

   public UpdateLanguageTask(Activity activity, int feedBackId, String progressMessage)
   {
      super(activity, feedBackId, progressMessage);
      tag = "RegisterAT";
   }

   private String updateLanguage(String... params)
   {
      String pl = "u=" + params[0] + "&l=" + params[1];
      pl = pl.replace("+", "%2B");
      String response = HttpExecutor.getInstance().executeGet(baseUrl + endpoint, pl, defaultResponse);
      try
      {
         AppLogger.logD(tag, "UpdateLanguageAT --<> " + params[1], UpdateLanguageTask.class);
         VCard v = new VCard();
         User user = DatabaseManager.getInstance().getUser();
         String base64Picture = null;
         // The picture is read from the PROFILE folder under a name made of the JID's hashCode
         // plus .jpg; when none is found, the vCard is filled with a null picture.
         Bitmap b = BitmapUtils.getBitmapFromRoot(
               user.getJid().hashCode() + ".jpg",
               "/PROFILE");
         if (b != null)
         {
            base64Picture = Base64.encodeToString(
                  BitmapUtils.getScaledArrayFromBitmap(b, 120,
                        120, 50),
                  Base64.NO_WRAP);
         }
         String s = AppUtils.removeLocale(user.getNickname());
         // The nickname is whatever removeLocale returns, then an underscore and the language
         // code; for example, a base of "sam" with params[1]="en" gives "sam_en".
         String nickname = s + "_" + params[1];
         VCardManager.getInstance().fillVCard(user.getJid(),
               base64Picture, nickname, v, user.getName(), user.getSurname());
         AppLogger.logD(tag, "UpdateLanguageAT sending vcard --<> " + v.toXML(),
               UpdateLanguageTask.class);
         // The vCard is sent before the server code is checked, so it goes out even when the
         // server reports an error code.
         VCardManager.getInstance().sendVcard(v);
         AppLogger.logD(tag, "UpdateLanguageAT calling --<> " + endpoint, UpdateLanguageTask.class);
         Response obj = AppUtils.getObjectFromJson(response, Response.class);
         resultCode = Integer.parseInt(obj.getCode());
         // The local nickname is stored only if sending the vCard and parsing the code both
         // succeeded.
         user.setNickname(nickname);
         DatabaseManager.getInstance().insertOrUpdateUser(user);
      }
      catch (Exception e)
      {
      }
      return response;
   }

   @Override
   final Object runInBackground(String[] params)
   {
      return updateLanguage(params);
   }
}
