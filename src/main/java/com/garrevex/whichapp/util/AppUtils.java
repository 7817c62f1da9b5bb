/*
 * Static helpers shared across the app: they trim and split identifier strings on "@host", "/" and
 * "_", convert objects to and from JSON with Gson, URL-encode and decode, format names, look up
 * drawable ids by name and crop a bitmap to a circle. There is no per-call state; the two static
 * fields capture the application and its package name when the class loads, so
 * WhichApp.getInstance() must already return a live instance before any method here is first used.
 */
package com.garrevex.whichapp.util;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;

import com.google.gson.Gson;

import com.garrevex.whichapp.WhichApp;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.dao.Chat;
import com.garrevex.whichapp.dao.Contact;
import com.garrevex.whichapp.receiver.WhichAppReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class AppUtils {

    private static final String logTag = AppUtils.class.getName();
    private static Application application = WhichApp.getInstance();
    private static String packageName = WhichApp.getInstance().getPackageName();

    /**
     * Removes every occurrence of "@" plus the configured host, not only a trailing one;
     * "bob@host/phone" becomes "bob/phone". A null from throws NullPointerException.
     */
    public static String removeService(String from) {
        return from.replace("@" + AppLogger.xmppHost, "");
    }

    /**
     * Builds a new Gson per call; fields are filled by name, so keys missing from the JSON leave
     * the field defaults.
     */
    public static <T> T getObjectFromJson(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }

    public static String getJson(Object object) {
        return new Gson().toJson(object);
    }

    /**
     * Strips every "OK: " substring, so "OK: 42" becomes "42"; text without it comes back
     * unchanged.
     */
    public static String getIdFromDescritpion(String idmsg) {
        // OK: da sostituire
        return idmsg.replace("OK: ", "");
    }

    public static String convertStreamToString(java.io.InputStream is) {
        // The "\\A" delimiter matches only at the start of input, so the whole stream becomes one
        // token; an empty stream yields "".
        java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Scales the image to 100 by 100 without keeping its aspect ratio, paints an opaque disc of
     * radius 50 centred at (50,50), then draws the image with SRC_IN so only pixels inside the
     * disc survive. On a null input or out of memory it returns null, or the partly drawn bitmap
     * if the failure came after it was created.
     */
    public static Bitmap getRoundedRectBitmap(Bitmap profile) {
        Bitmap output = null;

        try {
            int max_width = 100;
            int max_height = 100;

            profile = Bitmap.createScaledBitmap(profile, max_width, max_width, true);

            int reqWidth = max_width;
            int reqHeight = max_height;

            int color = 0xFF424242;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, reqWidth, reqHeight);

            output = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            paint.setAntiAlias(true);
            // Fully transparent corners stay transparent after SRC_IN, which is what gives the
            // round shape.
            canvas.drawARGB(0, 0, 0, 0);

            paint.setColor(color);
            canvas.drawCircle(50, 50, 50, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(profile, rect, rect, paint);

        } catch (NullPointerException e) {
            // whatever was created so far is returned
        } catch (OutOfMemoryError o) {
            // whatever was created so far is returned
        }

        return output;
    }

    public static String getNameAndNickName(Contact contact) {
        // Nickname without its last three characters, a newline, then first and last name joined
        // by a space; a null name part prints as "null".
        return removeLocale(contact.getNickName()) + "\n" + contact.getFirstName() + " " + contact.getLastName();
    }

    /**
     * Returns the second "_" part, URL-decoded, so "g_my%20team_x" gives "my team"; a jid without
     * "_" throws ArrayIndexOutOfBoundsException.
     */
    public static String getGroupNameFromJid(String jid) {
        String groupName = jid.split("_")[1];

        try {
            groupName = URLDecoder.decode(groupName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("whichapp", "BaseContact decod error");
        }
        return groupName;
    }

    /**
     * Cuts three characters only when the length exceeds 3: "mario_it" gives "mario", while "abc"
     * stays "abc".
     */
    public static String removeLocale(String nickName) {

        if (nickName.length() - 3 > 0) {
            nickName = nickName.substring(0, nickName.length() - 3);
        }
        return nickName;

    }

    /**
     * For a one-to-one chat it looks the contact up by getJidTo and also copies that contact's
     * picture into the chat; a group chat keeps its own name.
     */
    public static String getDisplayName(Chat chat) {
        String displayName;
        if (!chat.getIsGroupChat()){
            Contact contact = DatabaseManager.getInstance().getContact(chat.getJidTo());
            // A sender outside the contacts (one just unblocked, say) keeps the chat's own name.
            if (contact == null)
                return chat.getChatName();
            displayName = removeLocale(contact.getNickName());
            chat.setPicture(contact.getPicture());
        }else{
            displayName = chat.getChatName();
        }

        return displayName;
    }



    public static String encode(String input) {
        try {
            // Spaces first become "+" and then "%20", and lowercasing also lowers letters and hex
            // escapes: "My Team" becomes "my%20team". On UnsupportedEncodingException the input is
            // returned unchanged.
            return URLEncoder.encode(input, "utf-8").replaceAll("\\+", "%20").toLowerCase();
        } catch (UnsupportedEncodingException e) {
            return input;
        }
    }

    public static String removeResourcesIfExist(String username) {
        // Keeps the text before the first "/", so "a@h/res" gives "a@h"; without a slash the whole
        // string comes back.
        String[] usersTokens = username.split("/");
        return usersTokens[0];
    }

    public static String getResourcesIfExist(String username) {
        // Only exactly two tokens give a resource: "a/b/c" yields three and returns "", as does
        // "a/", because split drops trailing empty tokens.
        String[] usersTokens = username.split("/");
        if(usersTokens.length==2)
            return usersTokens[1];
        else
            return "";
    }

    /**
     * Each part becomes "" when null, empty, the text "null" or containing "NEW_VERSION", and the
     * parts are always joined by one space, so (null, "B") gives " B" and (null, null) gives " ".
     */
    public static String getFormattedName(String name, String lastname) {

        String n="";
        String l="";
        if(name==null || name.isEmpty() || name.equals("null") || name.contains("NEW_VERSION")){
            n = "";
        }
        else{
            n = name;
        }
        if(lastname==null || lastname.isEmpty() || lastname.equals("null")  || lastname.contains("NEW_VERSION")){
            l = "";
        }
        else{
            l = lastname;
        }
        return n + " " + l;
    }

    public static int getProgressImage(int value){
        AppLogger.logD(logTag, "getProgressImage --> " + value, WhichAppReceiver.class);
        // Looks up the drawable "progress_" plus value in this package, e.g. 30 gives
        // "progress_30"; getIdentifier returns 0 when no such resource exists.
        return application.getResources().getIdentifier("progress_"+value, "drawable", packageName);
    }

    /**
     * Same lookup with flag as the drawable name: a missing resource yields 0, while -1 comes back
     * only if IllegalArgumentException was caught.
     */
    public static int getFlagImage(String flag){
        AppLogger.logD(logTag, "getFlagImage --> " + flag, WhichAppReceiver.class);
        int resource=-1;
        try {
            resource = WhichApp.getInstance().getResources().getIdentifier(flag, "drawable", WhichApp.getInstance().getPackageName());
        }catch (IllegalArgumentException iae){
            AppLogger.logE(logTag, "resouce missing: flag"+flag, WhichAppReceiver.class);
        }
        return resource;
    }
    public static String getLocale(String from) {
        AppLogger.logD(logTag,"getlocale of "+from, WhichAppReceiver.class);
        // Returns the last "_" part when there are at least two, so "user_it" gives "it" and
        // "a_b_c" gives "c"; "abc" and "user_" both give "".
        String[] res = from.split("_");
        if(res.length<2)
            return "";
        else
            return res[res.length-1];

    }
}
