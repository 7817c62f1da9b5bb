/*
 * Dialog button listener that executes a new BlockUsersTask for the stored activity on every
 * click, whichever button it was.
 */
package com.garrevex.whichapp;

import android.content.DialogInterface;

final class ConfirmBlockListener implements android.content.DialogInterface.OnClickListener  
{
	private AddToBlackListActivity activity;
	ConfirmBlockListener(AddToBlackListActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Blocking runs in BlockUsersTask.
		new BlockUsersTask(activity).execute();
	}
}
