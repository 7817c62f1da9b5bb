package com.garrevex.whichapp;

import android.os.AsyncTask;

import com.garrevex.whichapp.dao.Contact;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import it.whichapp.R;

/**
 * Sends one block request per picked contact, with a progress dialog shown for the whole run.
 */
final class BlockUsersTask extends AsyncTask<Void, Void, Boolean> {	

	private AddToBlackListActivity activity;
	
	BlockUsersTask(AddToBlackListActivity activity) {
		this.activity = activity;
	}	

	@Override
	protected final Boolean doInBackground(final Void... unused) {
		// Result is true if at least one pick's reply has code "0", even when others fail, or when
		// there was no pick to send.
		boolean result = false;
		boolean picked = false;
		for (Contact contact : activity.blockedContacts) {
			// Users the server already blocks are listed too; only the new picks are sent.
			if (activity.serverBlocked.contains(contact))
				continue;
			picked = true;
			final String blockedUsername = AddToBlackListActivity.getUsernameFromJid(contact.getJid());
			try {
				final URL url = new URL(AppLogger.getCompleteHostScheme() + AppLogger.getHost() + "/BlockUser.aspx?j1="+activity.userName+"&j2=" + blockedUsername);
				final HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				// Read and connect timeouts are 15 seconds each, so one contact can take up to
				// about 30 seconds.
				conn.setReadTimeout(15000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
	
				final String json = AppUtils.convertStreamToString(conn.getInputStream());
				// Success is a plain substring match on the raw JSON reply.
				if (json.contains("\"code\":\"0\""))
					result = true;
			} catch (SocketTimeoutException e) {
				AppLogger.logE(activity.logTag, "TimeOut", AddToBlackListActivity.class);
			} catch (IOException e) {
				AppLogger.logE(activity.logTag, "IO e", AddToBlackListActivity.class);
			}	
		}
		return result || !picked;
	}

	@Override
	protected final void onPostExecute(final Boolean result) {
		super.onPostExecute(result);
		// The dialog is closed before either callback runs.
		activity.progressDialog.dismiss();
		if (result)
			activity.blockSelectedContacts();
		else
			activity.showNetworkErrorDialog();
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		activity.progressDialog.setMessage(activity.getResources().getString(R.string.loading));
		activity.progressDialog.show();
	}
}
