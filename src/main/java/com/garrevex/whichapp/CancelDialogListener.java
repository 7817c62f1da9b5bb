/*
 * Dialog button listener that finishes the AddToBlackListActivity it was given, whichever button
 * was clicked.
 */
package com.garrevex.whichapp;

import android.content.DialogInterface;

final class CancelDialogListener implements android.content.DialogInterface.OnClickListener
{
	private AddToBlackListActivity activity;
	CancelDialogListener(AddToBlackListActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
};
