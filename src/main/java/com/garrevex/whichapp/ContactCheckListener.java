/*
 * Keeps the multi-select activity's selectedJids in step with one row's check box, adding the
 * contact's jid when checked and removing it when unchecked. The contact is looked up by the
 * stored position in filteredContacts when the state changes, not when the row was bound.
 */
package com.garrevex.whichapp;

import android.widget.CompoundButton;

final class ContactCheckListener implements CompoundButton.OnCheckedChangeListener {
	private MultiSelectContactAdapter adapter;
	private int position;

	ContactCheckListener(MultiSelectContactAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked)
			adapter.activity.selectedJids.add( adapter.activity.filteredContacts.get(position).getJid() );
		else
			adapter.activity.selectedJids.remove( adapter.activity.filteredContacts.get(position).getJid() );
	}
}
