/*
 * Downloads a group's participants and creation date over HTTP and shows them in
 * GroupDetailActivity. The background step derives the room id from the static groupJid, issues a
 * GET to the app's host and parses the JSON body with Gson into a ContactDataPojo. It returns null
 * on a timeout, I/O error or parse error. Back on the UI thread, the progressDialog shown in
 * onPreExecute is dismissed. The result then either triggers error handling, updates the count and
 * date views, group members and admin state, or, if null, shows a network error dialog.
 */
package com.garrevex.whichapp;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.garrevex.whichapp.json.ContactDataPojo;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.DateUtils;
import com.garrevex.whichapp.util.DialogBuilders;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Date;

import it.whichapp.R;

final class GroupParticipantsTask extends AsyncTask<Void, Void, ContactDataPojo> {
    private GroupDetailActivity activity;

    GroupParticipantsTask(GroupDetailActivity detailActivity) {
        super();
        this.activity = detailActivity;
    }

    @Override
    protected final ContactDataPojo doInBackground(Void ... params) {
        ContactDataPojo pojo = null;
        HttpURLConnection connection = null;
        try {
            String roomId = GroupDetailActivity.groupJid.split("@")[0];
            URL url = new URL(AppLogger.getCompleteHostScheme() + AppLogger.getHost() + "/GetRoomParticipantsAndroid.aspx?rid=" + roomId);
            AppLogger.logD(this.activity.logTag, "I'm calling " + url, GroupDetailActivity.class);
            connection = (HttpURLConnection)url.openConnection();
            // 15000 ms limits for both connect and read, so a stalled server ends in
            // SocketTimeoutException instead of blocking the task.
            connection.setReadTimeout(15000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            AppLogger.logD(this.activity.logTag, "connection", GroupDetailActivity.class);
            connection.connect();
            // The status code is only logged. For an error status,
            // HttpURLConnection.getInputStream throws IOException, which the catch below turns
            // into a null result.
            int responseCode = connection.getResponseCode();
            AppLogger.logD(this.activity.logTag, "responsecode " + responseCode, GroupDetailActivity.class);
            InputStream inputStream = connection.getInputStream();
            // try-with-resources closes the reader, and with it the response stream, whether
            // parsing succeeds or throws.
            try (InputStreamReader reader = new InputStreamReader(inputStream)) {
                pojo = new Gson().fromJson(reader, ContactDataPojo.class);
            }
            AppLogger.logD(this.activity.logTag, "parsing complete" + pojo, GroupDetailActivity.class);
        } catch (SocketTimeoutException e) {
            AppLogger.logE(this.activity.logTag, "SocketTimeoutException", e, GroupDetailActivity.class);
        } catch (IOException e) {
            AppLogger.logE(this.activity.logTag, "IOException", e, GroupDetailActivity.class);
        } catch (JsonParseException e) {
            AppLogger.logE(this.activity.logTag, "JsonParseException", e, GroupDetailActivity.class);
        } finally {
            // Disconnecting releases the socket on every outcome, an error status included.
            if (connection != null) connection.disconnect();
        }

        return pojo;
    }

    @Override
    protected final void onPostExecute(ContactDataPojo pojo) {
        super.onPostExecute(pojo);
        Log.i(this.activity.logTag, "on post execute");
        this.activity.progressDialog.dismiss();
        if(pojo != null) {
            // A non-null code marks an error reply. Only "109" is acted on, through
            // showInfoNotAvailable. Other codes change nothing.
            if(pojo.getCode() != null) {
                if(pojo.getCode().equals("109")) {
                    GroupDetailActivity.showInfoNotAvailable(this.activity);
                }
            } else {
                ((TextView)this.activity.findViewById(R.id.textViewGroupDetailCount)).setText(this.activity.getResources().getString(R.string.group_count_message, pojo.getParticipants().size()));
                // creationdate must be a decimal count of milliseconds since the epoch, as
                // Long.parseLong and new Date(long) expect.
                Date creationDate = new Date(Long.parseLong(pojo.getCreationdate()));
                ((TextView)this.activity.findViewById(R.id.textViewCreatonDate)).setText(this.activity.getResources().getString(R.string.date_group_create_message, DateUtils.getFormattedDate(creationDate)));
                // The member list is replaced before the admin check and the adapter refresh that
                // follow.
                this.activity.groupMembers = pojo.getParticipants();
                this.activity.adminMenuEnabled = GroupDetailActivity.isUserGroupAdmin(this.activity);
                this.activity.participantAdapter.notifyDataSetChanged();
            }
        } else {
            // The error dialog uses the activity's activity field as its context.
            DialogBuilders.getSimpleDialog(this.activity.activity, this.activity.getResources().getString(R.string.network_error), null, -1).show();
            AppLogger.logE(this.activity.logTag, "group data download problem", GroupDetailActivity.class);
        }

    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        Log.i(this.activity.logTag, "pre execute");
        // Shown here and dismissed first thing in onPostExecute, whatever the result.
        this.activity.progressDialog.show();
    }
}
