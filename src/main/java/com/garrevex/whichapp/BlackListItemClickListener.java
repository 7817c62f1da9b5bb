package com.garrevex.whichapp;

import android.view.View;

import com.garrevex.whichapp.dao.Contact;

final class BlackListItemClickListener implements android.view.View.OnClickListener {

	private BlackListContactAdapter adapter;
	private Contact contact;
	BlackListItemClickListener(BlackListContactAdapter adapter, Contact contact)
	{
		this.adapter = adapter;
		this.contact = contact;

	}

	@Override
	public void onClick(View v) 
	{

		adapter.activity.blockedContacts.add(contact);
		// The added list's adapter is refreshed so the new selection appears, and then the
		// suggestion list is hidden.
		adapter.activity.addedAdapter.notifyDataSetChanged();	

		adapter.activity.suggestionList.setVisibility(View.INVISIBLE);


	}
}
