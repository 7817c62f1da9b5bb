/*
 * Lets the user pick several contacts from the group candidates held by ChatState, with a search
 * box that narrows the list. contactsToChoose holds every candidate, and filteredContacts holds
 * the subset the adapter shows. Every query change rebuilds filteredContacts and redraws the list.
 * The done button turns the jids in selectedJids into positions in the full list and returns them
 * as the result.
 */
package com.garrevex.whichapp;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;

import com.garrevex.whichapp.chat.ChatState;
import com.garrevex.whichapp.dao.Contact;
import com.garrevex.whichapp.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

import it.whichapp.R;

public class ListViewMultipleSelectionActivity extends Activity implements
		View.OnClickListener, SearchView.OnQueryTextListener {

	Context context;

	private List<Contact> contactsToChoose = new ArrayList<Contact>();
	List<Contact> filteredContacts;
	String logTag;

	List<String> selectedJids;

	private ListView listView;
	private Button doneButton;
	private BaseAdapter adapter;
	private String query;
	public ListViewMultipleSelectionActivity() {
		logTag = ListViewMultipleSelectionActivity.class.getSimpleName();
		selectedJids = new ArrayList<String>();
		query = "";
		filteredContacts = new ArrayList<Contact>();
	}

	/**
	 * Rebuilds the shown list from scratch. It copies all candidates, then, for a non-empty query,
	 * drops each contact whose nickname and first name, if any, both lack the query, ignoring
	 * case. For example, the query "an" keeps a contact nicknamed "PLAN". When the candidate list
	 * is null the adapter is still notified and the list stays empty.
	 */
	private void filterContacts() {
		filteredContacts.clear();
		if(contactsToChoose != null) {
			filteredContacts.addAll(contactsToChoose);
			if(!query.isEmpty()) {
				// Matches are collected first and removed after the loop, because removing inside
				// a for-each loop would throw ConcurrentModificationException.
				ArrayList<Contact> toRemove = new ArrayList<Contact>();
				
				for(Contact c : filteredContacts){
					if(!c.getNickName().toLowerCase().contains(query.toLowerCase()) && !(c.getFirstName() != null && c.getFirstName().toLowerCase().contains(query.toLowerCase()))) {
						toRemove.add(c);
					}
				}
				
				filteredContacts.removeAll(toRemove);
			}
		AppLogger.logD(logTag, filteredContacts.toString(), ListViewMultipleSelectionActivity.class);
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View view) {
		// Positions index into contactsToChoose, the unfiltered list. A jid with no matching
		// contact adds nothing, and only its first match counts.
		List <Integer> selectedItems = new ArrayList <Integer> ();
		
		for (String contactJid : selectedJids)
		{
			int position = 0;
			for (Contact contact : contactsToChoose)
			{
				if (contact.getJid().equals(contactJid))
				{
					selectedItems.add(position);
					break;
				}
				position++;
			}
		}

		Intent intent = new Intent();
		// The cast holds because selectedItems was created as an ArrayList.
		intent.putIntegerArrayListExtra("selectedItems", (ArrayList<Integer>) selectedItems);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listviewmulti);
		context = this;
		listView = (ListView) findViewById(R.id.list);
		doneButton = (Button) findViewById(R.id.testbutton);

		// Candidates are read before filterContacts fills the shown list from them.
		contactsToChoose = ChatState.getInstance().getGroupContactsToChoose();
		adapter = new MultiSelectContactAdapter(this);

		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(adapter);
		doneButton.setOnClickListener(this);
		filterContacts();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.multipleselect, menu);
	    
	    // Associate searchable configuration with the SearchView
	    SearchManager searchManager =
	           (SearchManager) getSystemService(Context.SEARCH_SERVICE);
	    SearchView searchView =
	            (SearchView) menu.findItem(R.id.action_search).getActionView();
	    searchView.setSearchableInfo(
	            searchManager.getSearchableInfo(getComponentName()));
	    searchView.setOnQueryTextListener(this);
	    
	    return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		query = newText;
		filterContacts();
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}
}
