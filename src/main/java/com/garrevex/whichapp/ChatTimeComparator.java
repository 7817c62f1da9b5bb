package com.garrevex.whichapp;

import com.garrevex.whichapp.dao.Chat;

import java.util.Comparator;

/**
 * Orders chats by creation timestamp.
 */
final class ChatTimeComparator implements Comparator<Chat> {

	// newest chats first
	@Override
	public final int compare(Chat lhs, Chat rhs) {
		// Long.compare avoids overflow from subtracting timestamps.
		return Long.compare(rhs.getCreatedTimeStamp(), lhs.getCreatedTimeStamp());
	}
}
