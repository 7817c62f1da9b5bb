/*
 * Builds AlertDialogs whose button clicks go back to a FeedbackAlertListener together with a
 * request code chosen by the caller, so one listener can tell several dialogs apart. Action
 * dialogs have a positive and a negative button, whose handlers report false and true. Simple
 * dialogs have one "ok" button that reports false. Each kind comes in two forms: one uses the
 * shared warning title from resources and one takes a title from the caller. The dialogs are only
 * created here, so callers still have to show them.
 */
package com.garrevex.whichapp.util;

import android.app.AlertDialog;
import android.content.Context;

import com.garrevex.whichapp.listeners.FeedbackAlertListener;

import it.whichapp.R;

public class DialogBuilders {

	public final boolean flagOne;
	public final boolean flagTwo;
	public final boolean flagThree;

	public DialogBuilders(boolean flagOne, boolean p, boolean flagTwo, boolean flagThree) {
		this.flagOne = flagOne;
		this.flagTwo = flagTwo;
		this.flagThree = flagThree;
	}

	public static AlertDialog getActionDialog(Context context, String messageBody, 
			String messageBodyOnPositive,
			String messageBodyOnNegative,
			FeedbackAlertListener callback, int requestCode) {

		AlertDialog dialog = new AlertDialog.Builder(context)
		.setTitle(R.string.warnign_title)
		.setMessage(messageBody)
		.setPositiveButton(messageBodyOnPositive, new ConfirmPositiveListener(callback, requestCode))
		.setNegativeButton(messageBodyOnNegative, new ConfirmNegativeListener(callback, requestCode))
		.create();
		return dialog;
	}

	public static AlertDialog getActionDialog(Context context, String title,  String messageBody, 
			String messageBodyOnPositive,
			String messageBodyOnNegative,
			FeedbackAlertListener callback, int requestCode) {

		AlertDialog dialog = new AlertDialog.Builder(context)
		.setTitle(title)
		.setMessage(messageBody)
		.setPositiveButton(messageBodyOnPositive, new TitledPositiveListener(callback, requestCode))
		.setNegativeButton(messageBodyOnNegative, new TitledNegativeListener(callback, requestCode))
		.create();
		return dialog;
	}


	/**
	 * Unlike the action dialogs, this one accepts a null callback. Its ok handler checks for null,
	 * so a click then only lets the dialog close, which AlertDialog buttons do by default.
	 */
	public static AlertDialog getSimpleDialog(Context context, String messageBody, FeedbackAlertListener callback, int requestCode) {

		AlertDialog dialog = new AlertDialog.Builder(context)
		.setTitle(R.string.warnign_title)
		.setMessage(messageBody)
		.setPositiveButton("ok", new SimpleOkListener(callback, requestCode))
		.create();
		return dialog;
	}

	public static AlertDialog getSimpleDialog(Context context, String title, String messageBody, 
			FeedbackAlertListener callback, int requestCode) {

		AlertDialog dialog = new AlertDialog.Builder(context)
		.setTitle(title)
		.setMessage(messageBody)
		.setPositiveButton("ok", new TitledOkListener(callback, requestCode))
		.create();
		return dialog;
	}

}
