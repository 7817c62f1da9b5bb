package com.garrevex.whichapp.chat;

import com.garrevex.whichapp.tasks.UpdateGroupPictureTask;

/**
 * Runnable che esegue un UpdateGroupPictureTask per il jid del gruppo
 * 
 */
final class UpdateGroupPictureRunnable implements Runnable {

	private String jid;

	UpdateGroupPictureRunnable(String jid) {
		this.jid = jid;
	}

	@Override
	public final void run() {
		UpdateGroupPictureTask updateGroupPictureTask = new UpdateGroupPictureTask();
		updateGroupPictureTask.setJid(jid);
		// Runs the task on this background thread with a null argument.
		updateGroupPictureTask.execute(null);
	}
}
