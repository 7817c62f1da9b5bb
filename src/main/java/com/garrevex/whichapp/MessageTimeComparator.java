/*
 * Orders messages oldest first. Incoming messages use the activity's getIncomingTimeStamp, and
 * outgoing ones use their sent timestamp.
 */
package com.garrevex.whichapp;

import com.garrevex.whichapp.dao.Message;

import java.util.Comparator;

final class MessageTimeComparator implements Comparator<Message> {
	
	private ChatActivity activity;

	MessageTimeComparator(ChatActivity activity) {
		this.activity = activity;
	}

	public final int compare(final Message msg1, final Message msg2) {

		final long timeStampMessage1 = (msg1.getIncoming()) ? ChatActivity.getIncomingTimeStamp(activity, msg1)
			: msg1.getSentTimeStamp();

		final long timeStampMessage2 = (msg2.getIncoming()) ? ChatActivity.getIncomingTimeStamp(activity, msg2)
			: msg2.getSentTimeStamp();

		
		// Comparing the longs directly avoids the int overflow a subtraction could cause. For
		// example, 100 against 250 gives -1.
		return timeStampMessage1 < timeStampMessage2 ? -1 : (timeStampMessage1 == timeStampMessage2 ? 0 : 1);
	}
	
}
