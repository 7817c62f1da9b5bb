/*
 * Handles a tap on a contact suggestion row. It appends that row's Contact to the activity's
 * invitedContacts, refreshes the selected-contacts adapter so the new entry appears, and hides the
 * suggestion list.
 */
package com.garrevex.whichapp;

import android.view.View;

import com.garrevex.whichapp.dao.Contact;

final class ContactAddClickListener implements View.OnClickListener {
    private ContactListAdapter adapter;
    private Contact contact;

    ContactAddClickListener(ContactListAdapter listAdapter, Contact clickedContact) {
        this.adapter = listAdapter;
        this.contact = clickedContact;
    }

    @Override
    public final void onClick(View view) {
        this.adapter.activity.invitedContacts.add(this.contact);
        this.adapter.activity.addedAdapter.notifyDataSetChanged();
        // INVISIBLE hides the list but keeps its layout space.
        this.adapter.activity.contactListView.setVisibility(View.INVISIBLE);
    }
}
