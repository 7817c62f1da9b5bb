/*
 * Task that refreshes the vCard of each contact in a given list and sends each one an add-user
 * special message from the local user's jid.
 */
package com.garrevex.whichapp.tasks;

import com.garrevex.whichapp.WhichApp;
import com.garrevex.whichapp.dao.Contact;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.chat.VCardManager;
import com.garrevex.whichapp.services.WhichAppService;
import com.garrevex.whichapp.util.SpecialMessages;

import java.util.ArrayList;
import java.util.List;

public class UpdateContactVCardsTask implements Task {

	private List<Contact> contacts = new ArrayList<Contact>();

	/**
	 * The given list replaces the initial empty one. A null list makes execute throw in its loop.
	 */
	public UpdateContactVCardsTask(List<Contact> contacts) {
		this.contacts = contacts;
	}

	@Override
	public void execute(WhichAppService whichAppService) {
		// The local user's jid is read once and used as sender for every contact.
		String thisJid = DatabaseManager.getInstance().getUser().getJid();
		for (Contact contact : contacts) {
			VCardManager.getInstance().updateVcard(contact.getJid(), -1L);
			SpecialMessages.sendAddUserSpecialMessage(thisJid,
					contact.getJid(), WhichApp.getInstance());
		}
	}

	/**
	 * Failures are neither queued nor reported.
	 */
	@Override
	public void onFalureOperation() {
	}
}
