/*
 * Dialog button listener whose click does nothing; the activity passed in is not kept.
 */
package com.garrevex.whichapp;

import android.content.DialogInterface;

final class NoOpDialogListener implements android.content.DialogInterface.OnClickListener 
	{
		NoOpDialogListener(AddToBlackListActivity activity)
		{

		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{

		}
	}
