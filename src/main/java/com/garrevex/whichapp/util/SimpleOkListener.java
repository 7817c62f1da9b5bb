/*
 * Dialog button handler for the single "ok" button of the simple dialog with the shared warning
 * title; a click calls feedbackAlertMethod with the stored request code and false, and does
 * nothing when the callback is null.
 */
package com.garrevex.whichapp.util;

import android.content.DialogInterface;

import com.garrevex.whichapp.listeners.FeedbackAlertListener;

final class SimpleOkListener implements DialogInterface.OnClickListener {


	private FeedbackAlertListener callback;
	private int requestCode;

	SimpleOkListener(FeedbackAlertListener callback, int requestCode) {
		super();
		this.callback = callback;
		this.requestCode = requestCode;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (callback != null)
			callback.feedbackAlertMethod(requestCode, false);
	}

}
