/*
 * Opens the profile screen for the contact bound to one list row and passes its jid as the "jid"
 * extra; ContactsAdapter creates one listener per bound row.
 */
package com.garrevex.whichapp;

import android.content.Intent;
import android.view.View;

import com.garrevex.whichapp.dao.Contact;

final class ContactInfoClickListener implements View.OnClickListener {

	private ContactsAdapter adapter;
	private Contact contact;

	ContactInfoClickListener(ContactsAdapter adapter,Contact contact) {
		this.adapter = adapter;
		this.contact = contact;
	}

	@Override
	public final void onClick(View view) {
		Intent i = new Intent(adapter.contactsActivity.appContext,
				ContactProfileActivity.class);
		i.putExtra("jid", contact.getJid());
		adapter.contactsActivity.startActivity(i);
	}
}
