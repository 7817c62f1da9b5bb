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

		AddToBlackListActivity blackListActivity = adapter.activity;

		blackListActivity.selectedContacts.add(contact);
		// The activity's own adapter field is refreshed so the new selection appears, and then the
		// hint is hidden.
		adapter.activity.adapter.notifyDataSetChanged();	

		adapter.activity.hintView.setVisibility(View.INVISIBLE);


	}
}
