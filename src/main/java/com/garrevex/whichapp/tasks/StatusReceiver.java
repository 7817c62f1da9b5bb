/*
 * Receives the broadcasts that BootWaitTask registers for and sets the matching flag on that task,
 * which its polling loop reads each round.
 */
package com.garrevex.whichapp.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garrevex.whichapp.util.AppLogger;

final class StatusReceiver extends BroadcastReceiver {
	private BootWaitTask	outerTask;


	StatusReceiver(BootWaitTask outerTask) {
		this.outerTask = outerTask;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Every intent delivered here must carry the STATUS string extra. Without it, getExtras()
		// or status is null and the calls below throw. Status values other than the three checked
		// are ignored.
		String status = intent.getExtras().getString("com.garrevex.newwhichapp.STATUS");


		AppLogger.logD(BootWaitTask.logTag, status , BootWaitTask.class);
		if (status.equals("com.garrevex.newwhichapp.APP_BOOT_MESSAGE")) {
			outerTask.appBooted=true;
		}
		if (status.equals("com.garrevex.newwhichapp.MESSAGE_RECEIVED_MESSAGE")) {
			outerTask.messageReceived=true;
		}
		if (status.equals("com.garrevex.newwhichapp.SENT_COMPLETE_MESSAGE")) {
			outerTask.sentComplete=true;
		}
	}
}
