/*
 * Dialog button listener with an empty click handler, so a press only lets the dialog close.
 */
package com.garrevex.whichapp;

import android.content.DialogInterface;

final class ChatNoOpDialogListener implements DialogInterface.OnClickListener {
	
	ChatNoOpDialogListener(ChatActivity chatActivity) {
		
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		// No-op - just cancel dialog
	}
}
