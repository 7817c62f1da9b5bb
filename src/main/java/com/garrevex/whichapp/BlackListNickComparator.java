package com.garrevex.whichapp;

import com.garrevex.whichapp.dao.Contact;
import com.garrevex.whichapp.util.AppLogger;

import java.util.Comparator;

final class BlackListNickComparator implements Comparator<Contact> {
	private AddToBlackListActivity activity;
	BlackListNickComparator(AddToBlackListActivity activity)
	{
		this.activity = activity;
	}
	public final int compare(Contact c1, Contact c2) 
	{
		// Order on the Nickname
		int ris = 0;
		// Orders by nickname, ignoring case. A null nickname sorts after every nickname, two null
		// nicknames compare equal (0), and the jid of the contact without one is logged.
		if(c1.getNickName() != null && c2.getNickName() != null)
			ris =  c1.getNickName().compareToIgnoreCase(c2.getNickName());
		else {
			AppLogger.logE(activity.logTag, "errore nick null "+ (c1.getNickName()!=null? c2.getJid() : c1.getJid()), AddToBlackListActivity.class);
			ris = c1.getNickName() != null ? -1 : (c2.getNickName() != null ? 1 : 0);
		}
		return ris;
	}
}
