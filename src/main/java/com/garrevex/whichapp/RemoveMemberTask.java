/*
 * Removes one member from the group chat on a background thread, then from the activity's list on
 * the UI thread. doInBackground revokes the member's membership and sends a leave-room and a
 * remove special message, returning false if any of the three caught Smack exceptions is thrown.
 */
package com.garrevex.whichapp;

import android.os.AsyncTask;

import com.garrevex.whichapp.chat.WhichAppChatManager;
import com.garrevex.whichapp.util.AppUtils;
import com.garrevex.whichapp.util.SpecialMessages;

import org.jivesoftware.smack.SmackException.NoResponseException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smackx.muc.MultiUserChat;

final class RemoveMemberTask extends AsyncTask<Void, Void, Boolean> {
	private RemoveMemberClickListener clickHandler;
	RemoveMemberTask(RemoveMemberClickListener clickHandler){
		super();
		this.clickHandler = clickHandler;
	}
	@Override
	protected Boolean doInBackground(Void... params) {

		MultiUserChat muc = WhichAppChatManager.getInstance().getOrCreateMultiUserChat(GroupDetailActivity.groupJid, null, GroupParticipantAdapter.isAdmin(clickHandler.pojo), false);
		try {
			// Any resource part is stripped from the member's jid before revoking.
			muc.revokeMembership(AppUtils.removeResourcesIfExist(clickHandler.pojo.getJabberid()));


			// Both messages are sent only after revoking succeeds, since a throw skips the rest of
			// the try block.
			SpecialMessages.sendLeaveRoomSpecialMessage
			(GroupDetailActivity.userJid, clickHandler.pojo.getJabberid(),
					GroupDetailActivity.groupJid, clickHandler.adapter.groupActivity.getApplicationContext());


			SpecialMessages.sendRemoveSpecialMessage
			(GroupDetailActivity.groupJid, 
					clickHandler.pojo.getJabberid(), clickHandler.adapter.groupActivity.getApplicationContext());

		} catch (XMPPErrorException | NoResponseException | NotConnectedException e) {
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean removed) {
		super.onPostExecute(removed);
		// On false the member stays in groupMembers and nothing is shown to the user.
		if(removed){
			clickHandler.adapter.groupActivity.groupMembers.remove(clickHandler.pojo);
			clickHandler.adapter.groupActivity.participantAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
