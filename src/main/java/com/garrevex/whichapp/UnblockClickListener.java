package com.garrevex.whichapp;

import android.view.View;

import com.garrevex.whichapp.request.UnblockUserTask;

import it.whichapp.R;

final class UnblockClickListener implements View.OnClickListener { 
	
	private int position;
	private AddToBlackListAdapter adapter;

	UnblockClickListener(AddToBlackListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(final View v) {
		// The blocked list may have shrunk since this row was bound, so a stale position is
		// ignored.
		if (adapter.activity.blockedContacts.size() > position) {
			UnblockUserTask task = new UnblockUserTask(adapter.activity.hostActivity, 1, adapter.activity.getResources().getString(R.string.loading));
			// The chosen contact is kept in currentContact on the activity before the unblock request
			// starts.
			adapter.activity.currentContact = adapter.activity.blockedContacts.get(position);
			task.execute(AddToBlackListActivity.getUsernameFromJid(adapter.activity.currentContact.getJid()));			
		}
	}
}
