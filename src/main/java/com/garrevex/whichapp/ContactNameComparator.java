package com.garrevex.whichapp;

import com.garrevex.whichapp.dao.Contact;
import com.garrevex.whichapp.util.AppLogger;

import java.util.Comparator;

/*
 * Comparatore su nome dei contatti
 */

final class ContactNameComparator implements Comparator<Contact> {

	/**
	 * Orders by nickname, ignoring case. If either nickname is null, it logs the jid of a contact
	 * whose nickname is null; a null nickname sorts after every nickname, and two null nicknames
	 * count as equal.
	 */
	@Override
	public final int compare(Contact first, Contact second) {
		int result = 0;

		if (first.getNickName() != null && second.getNickName() != null) {
			result = first.getNickName().compareToIgnoreCase(second.getNickName());
		} else {


			{
				AppLogger.logE(ContactsActivity.TAG,
						"errore nick null "
								+ (first.getNickName() != null ? second.getJid()
								: first.getJid()), ContactsActivity.class);

			}
			result = first.getNickName() != null ? -1 : (second.getNickName() != null ? 1 : 0);
		}
		return result;
	}

}
