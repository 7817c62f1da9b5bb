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
	public final int compare(Contact arg0, Contact arg1) {
		int result = 0;

		if (arg0.getNickName() != null && arg1.getNickName() != null) {
			result = arg0.getNickName().compareToIgnoreCase(arg1.getNickName());
		} else {


			{
				AppLogger.logE(ContactsActivity.TAG,
						"errore nick null "
								+ (arg0.getNickName() != null ? arg1.getJid()
								: arg0.getJid()), ContactsActivity.class);

			}
			result = arg0.getNickName() != null ? -1 : (arg1.getNickName() != null ? 1 : 0);
		}
		return result;
	}

}
