/*
 * Blocks a contact through an HTTP GET to BlockUser.aspx and, on a success reply, removes and
 * locks the contact locally and sends a special block message over XMPP. onPreExecute shows the
 * caller's progress dialog, doInBackground makes the request off the UI thread, and onPostExecute
 * dismisses the dialog and either applies the block or shows a network error dialog.
 */
package com.garrevex.whichapp.chat;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.garrevex.whichapp.WhichAppActivity;
import com.garrevex.whichapp.dao.Contact;
import com.garrevex.whichapp.dao.Message;
import com.garrevex.whichapp.tasks.MessageSendTask;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;
import com.garrevex.whichapp.util.DialogBuilders;
import com.garrevex.whichapp.util.SpecialMessages;

import it.whichapp.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Classe che si occupa di eseguire un thread di rete per fare il blocco utente
 * chiamando apposita funzione sulla web app in ASPX
 * 
 */
final class BlockUserTask extends AsyncTask<Void, Void, Boolean> {
	private ProgressDialog progressDialog;
	private WhichAppActivity activity;
	private String ownerJid;
	private String blockedJid;

	/**
	 * The dialog belongs to this task from here on: onPreExecute shows it and onPostExecute
	 * dismisses it.
	 */
	BlockUserTask(ProgressDialog progressDialog,
			WhichAppActivity activity, String ownerJid, String blockedJid) {
		this.progressDialog = progressDialog;
		this.activity = activity;
		this.ownerJid = ownerJid;
		this.blockedJid = blockedJid;
	}

	@Override
	protected final Boolean doInBackground(Void... params) {
		boolean response = false;
		try {
			// Only the part before the first "@" is sent, so "alice@host/phone" becomes "alice"; a
			// jid without "@" is sent whole.
			final String ownerUser = ownerJid.split("@")[0];
			final String toBlockUser = blockedJid.split("@")[0];

			final String urlString = AppLogger.getCompleteHostScheme()
					+ AppLogger.getHost() + "/BlockUser.aspx?j1="
					+ URLEncoder.encode(ownerUser, "UTF-8") + "&j2="
					+ URLEncoder.encode(toBlockUser, "UTF-8");

			URL url = new URL(urlString);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Connecting and reading may each wait up to 15 seconds; a stalled server ends in the
			// SocketTimeoutException branch.
			conn.setReadTimeout(15000 /* milliseconds */);
			conn.setConnectTimeout(15000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();

			InputStream is = conn.getInputStream();

			String responseString = AppUtils.convertStreamToString(is);
			is.close();
			conn.disconnect();
			// Success is a plain substring test on the raw body: {"code":"0"} counts, while
			// {"code": "0"} with a space, or any other code, gives false.
			response = responseString.contains("\"code\":\"0\"");
		} catch (SocketTimeoutException e) {
			// SocketTimeoutException is caught before IOException because it is a subclass; both
			// leave response false, which leads to the network error dialog.
			AppLogger.logE(WhichAppChatManager.TAG, "TimeOut", WhichAppChatManager.class);
		} catch (IOException e) {
			AppLogger.logE(WhichAppChatManager.TAG, "IO e", WhichAppChatManager.class);
		}
		return response;
	}

	@Override
	protected final void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		try {
			// Any exception from dismiss is swallowed so that the result handling below still
			// runs.
			progressDialog.dismiss();
		} catch (Exception e) {
		}

		if (result) {

			Message message = SpecialMessages
					.createLockSpecialMessageDao(
							"WHICHAPPBLOCK:YES",
							ownerJid, blockedJid);

			// The nickname is read before the contact is removed so that lockUser can keep it. The
			// block's roster push may have removed and locked the contact first, keeping it there.
			Contact contact = DatabaseManager.getInstance().getContact(blockedJid);
			// With no stored contact, the nickname comes from DatabaseManager.getNickName, so the
			// lock entry still gets a name.
			String oldNickname = contact != null ? contact.getNickName() : DatabaseManager.getInstance().getNickName(blockedJid);
			DatabaseManager.getInstance().removeContactOperation(
					blockedJid);
			DatabaseManager.getInstance().lockUser(blockedJid, oldNickname);

			// Invio del messaggio di blocco
			org.jivesoftware.smack.packet.Message preparedLockMessage = SpecialMessages
					.prepareMessageToBeSent(message);
			MessageSendTask sendTask = new MessageSendTask(message,
					preparedLockMessage);
			// The block message is sent only after the local removal and lock have been written.
			activity.startService(sendTask);
		} else {
			DialogBuilders
					.getSimpleDialog(
							activity,
							activity.getResources().getString(
									R.string.network_error), null,
							-1).show();
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		progressDialog.setMessage(activity.getResources().getString(
				R.string.loading));
		progressDialog.show();
	}
}
