/*
 * Handles a tap on a selected contact's remove button. It takes the contact at the captured
 * position out of invitedContacts, adds it back to allContacts, and refreshes the
 * selected-contacts list.
 */
package com.garrevex.whichapp;

import android.view.View;

import com.garrevex.whichapp.dao.Contact;

final class SelectedContactRemoveListener implements View.OnClickListener {
    private SelectedContactAdapter adapter;
    private int position;

    SelectedContactRemoveListener(SelectedContactAdapter selectedAdapter, int itemPosition) {
        this.adapter = selectedAdapter;
        this.position = itemPosition;
    }

    @Override
    public final void onClick(View view) {
        // The bounds check skips a stale position; for example, with two invited contacts, a
        // listener holding position 2 does nothing.
        if(this.adapter.activity.invitedContacts.size() > this.position) {
            Contact removed = this.adapter.activity.invitedContacts.remove(this.position);
            this.adapter.activity.allContacts.add(removed);
            this.adapter.activity.addedAdapter.notifyDataSetChanged();
        }

    }
}
