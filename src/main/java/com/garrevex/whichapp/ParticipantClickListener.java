/*
 * Opens ContactProfileActivity with a "jid" extra for the tapped group member, except when userJid
 * contains that jid, so the current user's own row does nothing.
 */
package com.garrevex.whichapp;

import android.content.Intent;
import android.view.View;

final class ParticipantClickListener implements android.view.View.OnClickListener {
	private GroupParticipantAdapter adapter;
	private String jid;

	ParticipantClickListener(GroupParticipantAdapter adapter, String jabberid) {
		this.adapter = adapter;
		this.jid = jabberid;
	}

	public final void onClick(View v) {


		if(!GroupDetailActivity.userJid.contains(jid)){


			Intent myIntent = new Intent(adapter.groupActivity.getApplicationContext(), ContactProfileActivity.class);
			myIntent.putExtra("jid", jid);
			adapter.groupActivity.startActivity(myIntent);

		}


	}
}
