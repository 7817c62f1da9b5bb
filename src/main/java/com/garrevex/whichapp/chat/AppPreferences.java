/*
 * Stores app-wide settings in one SharedPreferences file named "SHARED_PREFERENCE", with typed
 * getters and setters for the locale, a number-sync timestamp, two token strings, several boolean
 * flags and a set of group JIDs. A single lazily created instance keeps the application context it
 * took from WhichApp when it was built. Every method reopens the file by name, and every setter
 * writes synchronously with commit(), so a read made after a setter returns sees the new value.
 * When a key is absent, the getters fall back to these defaults: locale "en", timestamp 0, tokens
 * "", PROFILE_COMPLETE true and every other flag false.
 */
package com.garrevex.whichapp.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrevex.whichapp.WhichApp;

import java.util.HashSet;
import java.util.Set;

public final class AppPreferences {

    /**
     * Holds the one shared object, which is created by the first getInstance call and reused after
     * that.
     */
    private static AppPreferences instance;
    /**
     * Holds the application context rather than an Activity, so the static singleton does not hold
     * on to any one screen.
     */
    private Context context;

    /**
     * Private, so instances come only from getInstance. It calls WhichApp.getInstance(), so the
     * application object must already exist the first time preferences are used.
     */
    private AppPreferences() {
        context = WhichApp.getInstance().getApplicationContext();
    }

    /**
     * Builds the instance on the first call only. Every later call returns that same object, so
     * all callers share one context.
     */
    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    /**
     * Adds jid to the string set stored under "MY_GROYPS". On the first call the empty default is
     * copied, so a one-element set is stored.
     */
    public final void addGroupJid(String jid) {
        // Only this access opens the file with MODE_MULTI_PROCESS; every other method passes
        // MODE_PRIVATE. Both use the same file name.
        SharedPreferences sharedPref = context.getSharedPreferences("SHARED_PREFERENCE", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPref.edit();
        // copy the stored set: the instance returned by getStringSet must not be modified
        Set<String> groups = new HashSet<String>(sharedPref.getStringSet("MY_GROYPS", new HashSet()));
        // The set drops duplicates, so adding the same jid twice leaves a single entry.
        groups.add(jid);
        editor.putStringSet("MY_GROYPS", groups);
        // Writes to disk before returning. The boolean result of commit is ignored.
        editor.commit();
    }

    /**
     * Reads the key "LOCLALE", the same one saveLocale writes. The two must be renamed together.
     */
    public final String getLoclale() {
        SharedPreferences sharedPref = context.getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE);
        return sharedPref.getString("LOCLALE", "en");
    }

    /**
     * A result of 0 means saveNumberSyncTimeStamp has never stored a value.
     */
    public final long getNumberSyncTimeStamp() {
        SharedPreferences sharedPref = context.getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE);
        return sharedPref.getLong("SYNC_NUMBER_TIMESTAMP", 0);
    }

    /**
     * Returns "" until saveRemoteNotificationToken has stored something under "RNT".
     */
    public final String getRemoteNotificationToken() {
        SharedPreferences sh = context.getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE);
        return sh.getString("RNT", "");
    }

    /**
     * Returns "" until saveTokenSent has stored something under "TSAVED".
     */
    public final String getTokenSent() {
        SharedPreferences sh = context.getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE);
        return sh.getString("TSAVED", "");
    }

    public final boolean getVcardUpdated() {
        SharedPreferences sharedPref = context.getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE);
        return sharedPref.getBoolean("VCARD_UPDATED", false);
    }

    /**
     * Defaults to true, unlike the other flags, so an unset profile counts as complete until false
     * is stored.
     */
    public final boolean isProfileComplete() {
        SharedPreferences sharedPref = context.getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE);
        return sharedPref.getBoolean("PROFILE_COMPLETE", true);
    }

    public final boolean isPublicProfile() {
        SharedPreferences sharedPref = context.getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE);
        return sharedPref.getBoolean("IS_PUBLIC", false);
    }

    public final boolean isReminderSetted() {
        SharedPreferences sharedPref = context.getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE);
        return sharedPref.getBoolean("REMINDER_SETTED", false);
    }

    public final boolean isServiceOn() {
        SharedPreferences sharedPref = context.getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE);
        return sharedPref.getBoolean("SERVICE_ON", false);
    }

    public final void saveLocale(String locale) {
        SharedPreferences sharedPref = context.getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("LOCLALE", locale);

        editor.commit();
    }

    public final void saveNumberSyncTimeStamp(long timeStamp) {
        SharedPreferences sharedPref = context.getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("SYNC_NUMBER_TIMESTAMP", timeStamp);

        editor.commit();
    }

    /**
     * Overwrites any earlier value under "RNT". A later getRemoteNotificationToken returns this
     * string.
     */
    public final void saveRemoteNotificationToken(String token) {
        SharedPreferences sh = context.getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = sh.edit();
        prefEditor.putString("RNT", token);
        prefEditor.commit();
    }

    public final void saveTokenSent(String tokenSend) {
        SharedPreferences sh = context.getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = sh.edit();
        prefEditor.putString("TSAVED", tokenSend);
        prefEditor.commit();
    }

    /**
     * Stores the value that isProfileComplete reads. Writing false is the only way to make that
     * getter return false.
     */
    public final void setProfileComplete(boolean val) {
        SharedPreferences sharedPref = context.getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("PROFILE_COMPLETE", val);

        editor.commit();
    }

    public final void setPublic(boolean val) {
        SharedPreferences sharedPref = context.getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("IS_PUBLIC", val);

        editor.commit();
    }

    public final void setReminderSetted(boolean reminderSetted) {
        SharedPreferences sharedPref = context.getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("REMINDER_SETTED", reminderSetted);

        editor.commit();
    }

    public final void setServiceOn(boolean serviceOn) {
        SharedPreferences sharedPref = context.getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("SERVICE_ON", serviceOn);

        editor.commit();
    }

    public final void setVcardUpdated(boolean vcardUpdated) {
        SharedPreferences sharedPref = context.getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("VCARD_UPDATED", vcardUpdated);

        editor.commit();
    }
}
