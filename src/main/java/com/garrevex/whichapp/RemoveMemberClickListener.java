/*
 * Starts a new RemoveMemberTask for one member each time its delete icon is tapped; the task reads
 * the adapter and the member pojo back from this listener.
 */
package com.garrevex.whichapp;

import android.view.View;

import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.json.GroupContantPojo;

final class RemoveMemberClickListener implements android.view.View.OnClickListener{
	final GroupParticipantAdapter adapter;
	final GroupContantPojo pojo;
	RemoveMemberClickListener(GroupParticipantAdapter adapter, GroupContantPojo pojo){
		this.adapter = adapter;
		this.pojo = pojo;
	}
	public void onClick(View v) {
		AppLogger.logD(adapter.groupActivity.logTag, "click", GroupDetailActivity.class);

		new RemoveMemberTask(this).execute();

	}


}
