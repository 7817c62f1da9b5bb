/*
 * Dialog button handler for the positive button of the action dialog with the shared warning
 * title; a click calls feedbackAlertMethod with the stored request code and false, so the callback
 * must not be null.
 */
package com.garrevex.whichapp.util;

import android.content.DialogInterface;

import com.garrevex.whichapp.listeners.FeedbackAlertListener;

final class ConfirmPositiveListener implements DialogInterface.OnClickListener {

	private FeedbackAlertListener callback;
	private int requestCode;
	
	ConfirmPositiveListener(FeedbackAlertListener callback, int requestCode) {
		super();
		this.callback = callback;
		this.requestCode = requestCode;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		callback.feedbackAlertMethod(requestCode, false);
	}
}
