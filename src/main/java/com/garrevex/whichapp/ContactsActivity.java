/*
 * Lists the locally stored contacts, filtered by the search box and sorted with
 * ContactNameComparator, and opens a chat with the tapped one. loadContacts rebuilds the contacts
 * field from the database, and refreshList follows it with notifyDataSetChanged, so positions in
 * the click handlers index the latest load. Phone-number sync runs through ContactsTask when
 * DateUtils.mustSync finds the stored timestamp stale, or from the menu; a reply with request type
 * 1 attaches numbers to known contacts, starts a vCard update and stamps the sync time. A long
 * press stores the jid and opens an action mode; the block confirmation returns as alert type 2.
 */
package com.garrevex.whichapp;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.gson.Gson;
import com.garrevex.whichapp.listeners.NetworkFeedbackListener;
import com.garrevex.whichapp.listeners.FeedbackAlertListener;
import com.garrevex.whichapp.chat.WhichAppChatManager;
import com.garrevex.whichapp.chat.ChatState;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.chat.AppPreferences;
import com.garrevex.whichapp.dao.Contact;
import com.garrevex.whichapp.receiver.BroadcastSender;
import com.garrevex.whichapp.tasks.ContactsTask;
import com.garrevex.whichapp.tasks.UpdateContactVCardsTask;
import com.garrevex.whichapp.tasks.UpdateRosterAndVCardTask;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.DateUtils;
import com.garrevex.whichapp.json.ContactWhithNumber;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import it.whichapp.R;

public class ContactsActivity extends WhichAppActivity
implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener, SearchView.OnQueryTextListener,
NetworkFeedbackListener,FeedbackAlertListener {
	
    /**
     * Replaced on each loadContacts; the click handlers index into it by list position.
     */
    List<Contact> contacts;
    private ListView contactListView;
    private ContactsStatusReceiver rosterReceiver;
    Context appContext;
    private BaseAdapter adapter;
    /**
     * Empty means no filter; onQueryTextChange sets it.
     */
    private String searchQuery = "";
    static final String TAG = ContactsActivity.class.getSimpleName();
    ProgressDialog progressDialog;
    ContactsActivity contactsActivity;
    
	ActionMode actionMode;

	private ActionMode.Callback actionModeCallback;

	/**
	 * Jid of the last long-pressed contact, read when the block confirmation arrives.
	 */
	String selectedJid;


    
    final void refreshList(){
    	//load data from db anche sort
    	loadContacts();
    	// Must follow loadContacts, so the adapter is notified only after the list has been
    	// replaced.
    	adapter.notifyDataSetChanged();
    }

    /**
     * Shows the loading dialog and starts the roster update.
     */
    static void showProgressAndUpdateRoster(ContactsActivity activity){
    	// The dialog is shown only while the activity is not finishing, but the roster update
    	// service starts either way; progressDialog is created in onCreate, so this must not run
    	// before it.
    	if(!activity.isFinishing()){
    		activity.progressDialog.setMessage(activity.getResources().getString(R.string.loading));
    		activity.progressDialog.show();
    	}
    	activity.startService(new UpdateRosterAndVCardTask());
    }
    

    /**
     * Load data from the db and sort
     * 
     */
    private void loadContacts(){
        contacts = DatabaseManager.getInstance().getAllContacts();
        // A contact stays if its nickname or its first name contains the query, ignoring case: the
        // query "an" keeps nickname "Dana" or first name "Andrea". A contact with a null first
        // name is judged by its nickname alone.
        if(!searchQuery.isEmpty()){
        	// Matches are collected and removed after the loop, since removing inside the for-each
        	// would throw ConcurrentModificationException.
        	ArrayList<Contact> toBeRemoved = new ArrayList<Contact>();
        	for(Contact c : contacts){
        		if(!c.getNickName().toLowerCase().contains(searchQuery.toLowerCase())
        				&&(c.getFirstName()==null||!c.getFirstName().toLowerCase().contains(searchQuery.toLowerCase()))){
        			toBeRemoved.add(c);
        		}
        		
        	}
        	contacts.removeAll(toBeRemoved);
        }
        Collections.sort(contacts, new ContactNameComparator());
        AppLogger.logD(TAG, contacts.toString(), ContactsActivity.class);
        
    }
	@Override
	public void feedBackNetworkMethod(int requestType, int status,
			Object... objects) {
		// Only request type 1 is handled; other types are ignored.
		switch(requestType){
			case 1:
				switch(status){
					// A status other than 0 skips parsing, refreshing and the sync timestamp, and
					// only clears the number mapping below.
					case 0:
						AppLogger.logD(TAG, "update contacts response :"+objects[0], ContactsActivity.class);
						//parse response
						Gson gson = new Gson();
						Type listType = new ContactWithNumberListType().getType();
						String response = (String)objects[0];
						AppLogger.logD(TAG, "feedBackNetworkMethod json --<>"+response, ContactsActivity.class);
						ArrayList<ContactWhithNumber> contatti = gson.fromJson(
								response,listType);
						Map<String, String> numberMapping = ChatState.getInstance().getNumberMapping();
						List<Contact> contacts = new ArrayList<Contact>();
						// Reply entries whose jid is not in the database are skipped, so only
						// known contacts get numbers.
						for(ContactWhithNumber cwn : contatti){
							Contact contact = DatabaseManager.getInstance().getContact(cwn.getJid());
							if(contact!=null){
								contact.setNumber(cwn.getTel());
								contacts.add(contact);
							}
						}
						//Start the vCard Update;
						if(!contacts.isEmpty()){
							startService(new UpdateContactVCardsTask(contacts));
							DatabaseManager.getInstance().addAllContacts(contacts);
						}
						if(numberMapping!=null){
							ChatState.getInstance().setNumberMapping(null);
						}	
						// The refresh and the new sync timestamp happen even when nothing matched,
						// so the next mustSync check sees a fresh stamp.
						refreshList();
						AppPreferences.getInstance().saveNumberSyncTimeStamp(System.currentTimeMillis());
						
						break;
				}
				// Clears the mapping for every status of request type 1, including success, where
				// it was already cleared.
				ChatState.getInstance().setNumberMapping(null);
				break;
		}
		
	}
    
	@Override
	public void feedbackAlertMethod(int alertType, boolean cancelled) {
		switch(alertType){
		case 2:
			// Unlike the profile screen, this one stays open after blocking.
			if(!cancelled){
				WhichAppChatManager.getInstance().lockUserOperations(selectedJid, this);
			}
			break;
		}
	}
	public void hideTutorial(View v){
		findViewById(R.id.tutorial_container).setVisibility(View.GONE);
	}
	@Override
	public void onBackPressed() {
		// The first back press hides the tutorial overlay; only a back press with no overlay
		// showing leaves the screen.
		if(findViewById(R.id.tutorial_container).getVisibility() == View.VISIBLE){
			hideTutorial(null);
		} else{
			super.onBackPressed();
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
        // List initialization.
        contactListView = (ListView) findViewById(R.id.contactListView);
        // Loaded before the adapter is created, so the adapter starts with a filled list.
        loadContacts();
        contactsActivity=this;
        adapter = new ContactsAdapter(this);
        contactListView.setAdapter(adapter);
        appContext = getBaseContext();
        rosterReceiver = new ContactsStatusReceiver(this);
        // The same receiver listens for both actions and is unregistered once in onDestroy.
        BroadcastSender.getInstance().register(rosterReceiver, "com.garrevex.newwhichapp.ROSTER_UPDATED");
        BroadcastSender.getInstance().register(rosterReceiver, "com.garrevex.newwhichapp.CONNECTION_STATUS");
        
        long lastSynch = AppPreferences.getInstance().getNumberSyncTimeStamp();
        // The stored timestamp is written by feedBackNetworkMethod after a successful sync.
        boolean toBeSync = DateUtils.mustSync(lastSynch);
        AppLogger.logD(TAG, ""+toBeSync, ContactsActivity.class);
        if(toBeSync){
        	startService(new ContactsTask(this));
        }

        contactListView.setOnItemClickListener(this);
        contactListView.setOnItemLongClickListener(this);
        progressDialog = new ProgressDialog(this);
        // comeFromRegistration is inherited; after registration the tutorial overlay opens at
        // once.
        if(comeFromRegistration()){
        	findViewById(R.id.tutorial_container).setVisibility(View.VISIBLE);
        }
        actionModeCallback= new ContactActionModeCallback(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastSender.getInstance().unregister(rosterReceiver);
	}

	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu items for use in the action bar
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.contacts, menu);
	    SearchManager searchManager =
	            (SearchManager) getSystemService(Context.SEARCH_SERVICE);
	        SearchView searchView =
	                (SearchView) menu.findItem(R.id.action_search).getActionView();
	        searchView.setSearchableInfo(
	                searchManager.getSearchableInfo(getComponentName()));
	        // Every keystroke in the search box calls onQueryTextChange.
	        searchView.setOnQueryTextListener(this);
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Indexes the filtered, sorted list from the last load, which matches what the adapter
		// shows.
		Contact contact = contacts.get(position);
		Intent intent = new Intent(this, ChatActivity.class);
		//shared action
		if(Intent.ACTION_SEND.equals(getIntent().getAction())&&getIntent().getType()!=null){
			intent.setAction(getIntent().getAction());
			intent.setType(getIntent().getType());
			intent.putExtra(Intent.EXTRA_STREAM, (Parcelable) getIntent().getParcelableExtra(Intent.EXTRA_STREAM));
			intent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra(Intent.EXTRA_TEXT));
		}
		intent.putExtra("jid", contact.getJid());
		startActivity(intent);
		// Finishing here means Back from the chat does not return to this list.
		finish();
	}
	
	public void tutorialClick(View v) {
		
		findViewById(R.id.tutorial_container).setVisibility(View.VISIBLE);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		Intent i = null;
		switch(item.getItemId()){
		case R.id.share:
				i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.discover_friends_text));
			    // The chooser lets the user pick any app that accepts plain text for the invite.
			    startActivity(Intent.createChooser(i, getResources().getString(R.string.invite_friends)));
		
			break;
		case R.id.profile:
			i = new Intent(ContactsActivity.this, ProfileActivity.class);
			startActivity(i);
			
			break;
		case R.id.setting:
			i = new Intent(ContactsActivity.this, SettingActivity.class);
			startActivity(i);
			break;
		case R.id.tutorial:
			i = new Intent(Intent.ACTION_VIEW);
			// Opens the tutorial page in whatever app handles web links.
			i.setData(Uri.parse("http://www.chatservice.example/tutorial.html"));
			startActivity(i);
		
			break;
		case R.id.discoveryfriends:
			i = new Intent(ContactsActivity.this, SearchActivity.class);
			startActivity(i);
			break;
		case R.id.create_group_chat:
				i = new Intent(ContactsActivity.this, CreateGroupStepOneActivity.class);
				startActivity(i);
				break;
		case R.id.contacts_updatecontacts:
			// Shows the loading dialog and starts both the number sync and the roster and vCard
			// update.
			if(!isFinishing()){
                progressDialog.setMessage(getResources().getString(R.string.loading));
                progressDialog.show();
            }
			startService(new ContactsTask(this));
			startService(new UpdateRosterAndVCardTask());
			break;
		default:result=	super.onOptionsItemSelected(item);
		
		}
		return result;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		Contact contact = contacts.get(position);
		String jid = contact.getJid();
		this.selectedJid=jid;
		boolean created = false;
		// While an action mode is open, a long press only changes selectedJid and returns false,
		// so the press is not consumed.
		if (actionMode != null) {
           
        } else{
        	actionMode = startActionMode(actionModeCallback);
        	view.setSelected(true);
        	created = true;
        }
		
		return created;
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// Each change filters the list again from the database, so clearing the text brings back
		// the full list.
		searchQuery = query;
	    refreshList();
	    return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves the submit to the SearchView's default handling.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	

}
