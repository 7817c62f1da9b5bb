package com.garrevex.whichapp;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;
import com.garrevex.whichapp.util.DialogBuilders;
import com.garrevex.whichapp.json.BlockedUsersElementJsnPojo;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;

import it.whichapp.R;

/**
 * Fetches the current user's blocked users over HTTP. A null result leaves the activity's list
 * untouched; a failed load shows the network error.
 */
final class LoadBlockedUsersTask extends AsyncTask<Void, Void, List<BlockedUsersElementJsnPojo>>
{
	private AddToBlackListActivity activity;
	private boolean failed;
	LoadBlockedUsersTask(AddToBlackListActivity activity)
	{
		this.activity = activity;
	}
	@Override
		protected List<BlockedUsersElementJsnPojo> doInBackground(Void... params)
		{
			try
			{
				// Only the part before "@" is sent, so "bob@host" becomes j=bob.
				String jid = DatabaseManager.getInstance().getUser().getJid().split("@")[0];
				
				URL url = new URL(AppLogger.getCompleteHostScheme() + AppLogger.getHost() +"/GetBlockedUsers.aspx"+"?j="+ jid);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();

				// Both connecting and reading give up after 15 seconds.
				conn.setReadTimeout(15000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				String response = AppUtils.convertStreamToString(conn.getInputStream());
				
				// A response containing code 114 yields null, and showBlockedUsers is not
				// called.
				if(response.contains("\"code\":\"114\""))
					return null;
				else{
					
					Type listType = new BlockedUsersTypeToken().getType();
					
					return new Gson().fromJson(response, listType);
					}
			}
			catch (SocketTimeoutException e) {
				AppLogger.logE(activity.logTag, "SocketTimeoutException", e, AddToBlackListActivity.class);
			}
			catch(IOException ex)
			{
				AppLogger.logE(activity.logTag, "IOException", ex, AddToBlackListActivity.class);
			}
			catch(JsonParseException ex)
			{
				AppLogger.logE(activity.logTag, "JsonParseException", ex, AddToBlackListActivity.class);
			}

			// Timeouts, other IO errors and a reply that is no list also end here with null, and
			// onPostExecute shows the network error.
			failed = true;
			return null;
		}

		@Override
		protected void onPostExecute(List<BlockedUsersElementJsnPojo> result) {
			super.onPostExecute(result);
			// The dialog is dismissed on every outcome, before the result is checked.
			activity.progressDialog.dismiss();
			if(result != null)
				{
					activity.showBlockedUsers(result);
				}
			else if(failed)
				DialogBuilders.getSimpleDialog(activity, activity.getResources().getString(R.string.network_error), null, -1).show();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity.progressDialog.setTitle( activity.getResources().getString(R.string.loading));
			activity.progressDialog.show();
		}
	}
