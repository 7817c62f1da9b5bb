/*
 * Dialog button handler for the negative button of the action dialog whose title the caller gives;
 * a click calls feedbackAlertMethod with the stored request code and true, so the callback must
 * not be null.
 */
package com.garrevex.whichapp.util;

import android.content.DialogInterface;

import com.garrevex.whichapp.listeners.FeedbackAlertListener;

final class TitledNegativeListener implements DialogInterface.OnClickListener {

	private FeedbackAlertListener callback;
	private int requestCode;

	TitledNegativeListener(FeedbackAlertListener callback, int requestCode) {
		super();
		this.callback = callback;
		this.requestCode = requestCode;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		callback.feedbackAlertMethod(requestCode, true);
	}
}
