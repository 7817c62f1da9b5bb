/*
 * Reads every phone number in the device contacts, rewrites it to an international form, and
 * uploads the set for the current user. getNumbers maps each rewritten number to its display name.
 * execute stores that map in ChatState, joins the numbers with semicolons, and starts
 * UploadContactsTask with the user id and that list. onFalureOperation does nothing, so a failed
 * sync leaves no retry behind.
 */
package com.garrevex.whichapp.tasks;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.garrevex.whichapp.WhichApp;
import com.garrevex.whichapp.request.UploadContactsTask;
import com.garrevex.whichapp.chat.ChatState;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.services.WhichAppService;
import com.garrevex.whichapp.util.AppLogger;

import it.whichapp.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ContactsTask implements Task {
    private static String logTag = ContactsTask.class.getName();
    private Activity activity;

    public ContactsTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs on the calling thread and scans the whole phone table, logging each row and the total
     * time in milliseconds.
     */
    public static Map<String, String> getNumbers() {
        long currentTimeMillis = System.currentTimeMillis();
        Map<String, String> numbers = new HashMap<>();
        // All columns of every phone row are fetched, with no filter or sort order.
        Cursor cursor = WhichApp.getInstance().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int displayNameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int contactIdIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
            int rawContactIdIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NAME_RAW_CONTACT_ID);
            String number = cursor.getString(numberIndex);
            String displayName = cursor.getString(displayNameIndex);
            String contactId = cursor.getString(contactIdIndex);
            String rawContactId = cursor.getString(rawContactIdIndex);
            AppLogger.logD(logTag, contactId,ContactsTask.class);
            AppLogger.logD(logTag, rawContactId,ContactsTask.class);
            AppLogger.logD(logTag, displayName,ContactsTask.class);
            AppLogger.logD(logTag, number,ContactsTask.class);
            AppLogger.logD(logTag, "------------------------------------------------------------------------------------------------------------------------------",ContactsTask.class);
            // Only numbers without a "+" are rewritten; numbers that already have one keep their
            // digits and only lose whitespace below.
            if (!number.contains("+")) {
                // The SIM country ISO is upper-cased so it can match the second field of an entry
                // in R.array.CountryCodes, each entry being split on a comma into code and ISO.
                String simCountry = ((TelephonyManager) WhichApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso().toUpperCase();
                String[] countryCodes = WhichApp.getInstance().getResources().getStringArray(R.array.CountryCodes);
                // Used when no entry matches the SIM ISO.
                String countryCode = "39";
                int length = countryCodes.length;
                int i = 0;
                // Linear search that stops at the first matching entry. Example: SIM "gb" becomes
                // "GB", and an entry "44,GB" sets countryCode to "44".
                while (i < length) {
                    String[] codeAndIso = countryCodes[i].split(",");
                    if (codeAndIso[1].trim().equals(simCountry.trim())) {
                        countryCode = codeAndIso[0];
                        break;
                    }
                    i++;
                }
                countryCode = "+" + countryCode;
                // A leading "00" is dropped before the country code is added. Example: with the
                // default code, "0044 20" becomes "44 20" and then "+394420".
                if (number.startsWith("00")) {
                    number = number.substring(2);
                }
                if (displayName.contains("Test Android")) {
                    AppLogger.logD(logTag, "390",ContactsTask.class);
                }
                // Example: "333 123" with code "+39" becomes "+39333123".
                number = (countryCode + number.trim()).replaceAll("\\s+", "");
            }
            // Whitespace is stripped again for numbers that skipped the rewrite; a duplicate
            // number keeps the display name of the last row read.
            numbers.put(number.replaceAll("\\s+", ""), displayName);
        }
        cursor.close();
        Log.d(logTag, "time" + (System.currentTimeMillis() - currentTimeMillis));
        return numbers;
    }

    @Override
    public void execute(WhichAppService whichAppService) {
        Map<String, String> numbers = getNumbers();
        // The same map, keyed by the rewritten number, is kept in ChatState before the upload
        // starts.
        ChatState.getInstance().setNumberMapping(numbers);
        Set<String> keySet = numbers.keySet();
        Log.d(logTag, "numbers" + keySet);
        StringBuilder stringBuilder = new StringBuilder();
        // first is true only before the first number, so ";" goes between numbers, never
        // before the first. Example: two numbers give "a;b", in HashMap order.
        boolean first = true;
        for (String number : keySet) {
            if (!first) {
                stringBuilder.append(";");
            }
            stringBuilder.append(number.replace(" ", ""));
            first = false;
        }
        // The user id from the stored user row becomes the upload's first argument, and the joined
        // number list its second.
        String userid = DatabaseManager.getInstance().getUser().getUserid();
        String progressMessage = this.activity.getResources().getString(R.string.update_contacts);
        UploadContactsTask uploadTask = new UploadContactsTask(this.activity, 1, progressMessage);
        uploadTask.execute(new String[]{userid, stringBuilder.toString()});
    }

    /**
     * Empty: a failed contacts sync is neither retried nor reported.
     */
    @Override
    public void onFalureOperation() {
    }
}
