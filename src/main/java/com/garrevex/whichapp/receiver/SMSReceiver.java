/*
 * Watches incoming SMS for a verification code. It joins the text of all PDUs in order. When the
 * sender address is WhichApp, it extracts the code, wraps it in SmsData and broadcasts the JSON
 * locally as WHICHAPP_SMS_RECEIVED.
 */
package com.garrevex.whichapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.garrevex.whichapp.json.SmsData;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;

public class SMSReceiver extends BroadcastReceiver {
	private String tag = "SMSReceiver";
	/**
	 * Kept as a field so that each loop pass can append its part to the text built so far.
	 */
	private String messageBody = null;
	private String parsedCode;

	@Override
	public void onReceive(Context context, Intent intent) {
		// ---get the SMS message passed in---
		if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
			Bundle bundle = intent.getExtras();
			SmsMessage[] msgs = null;
			String msg_from = null;
			if (bundle != null) {
				// ---retrieve the SMS message received---
				try {
					Object[] pdus = (Object[]) bundle.get("pdus");
					msgs = new SmsMessage[pdus.length];
					for (int i = 0; i < msgs.length; i++) {
						msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
						msg_from = msgs[i].getOriginatingAddress();
						// A long SMS comes as several parts, joined in order.
						messageBody = (i == 0 ? "" : messageBody) + msgs[i].getMessageBody();

						AppLogger.logD(tag, "from" + msg_from, SMSReceiver.class);
					}
					if (msg_from != null && msg_from.equals("WhichApp")
							&& messageBody != null) {
						// The code is the text between the first and second " : " with every dot
						// removed, so "code : 12.34." gives "1234". A body without the separator
						// throws and ends in the catch below.
						parsedCode = messageBody.split(" : ")[1].replace(".",
								"");
						SmsData result = new SmsData(parsedCode);
						String json = AppUtils.getJson(result);
						BroadcastSender.getInstance().sendResult(json,
								"com.garrevex.newwhichapp.WHICHAPP_SMS_RECEIVED");
					}
				} catch (Exception e) {
					AppLogger.logE(tag, "error receivng message" + e,
							SMSReceiver.class);
				}
			}
		}
	}
}
