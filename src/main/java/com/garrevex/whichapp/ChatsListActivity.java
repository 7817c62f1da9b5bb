/*
 * Shows the user's chats from DatabaseManager, filtered by the search query and sorted with
 * ChatTimeComparator, and opens ChatActivity when one is tapped. A long press stores selectedJid
 * and starts an action mode. Alert callbacks can then block the user, leave a group or delete the
 * chat, and a successful request 3 result removes the chat and refreshes the list.
 * ChatUpdateReceiver is registered in onCreate for message and chat update broadcasts and
 * unregistered in onDestroy. onResume reloads the list, except right after creation, and sends the
 * notification token when it differs from the one saved as sent.
 */
package com.garrevex.whichapp;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

import com.garrevex.whichapp.request.GetSubscribedRoomsTask;
import com.garrevex.whichapp.request.LeaveGroupTask;
import com.garrevex.whichapp.request.RemoveChatTask;
import com.garrevex.whichapp.chat.AppPreferences;
import com.garrevex.whichapp.chat.WhichAppChatManager;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.dao.Chat;
import com.garrevex.whichapp.dao.Contact;
import com.garrevex.whichapp.dao.Message;
import com.garrevex.whichapp.listeners.FeedbackAlertListener;
import com.garrevex.whichapp.listeners.NetworkFeedbackListener;
import com.garrevex.whichapp.receiver.BroadcastSender;
import com.garrevex.whichapp.tasks.SaveTokenTask;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.DialogBuilders;
import com.garrevex.whichapp.util.DateUtils;
import com.garrevex.whichapp.util.FileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import it.whichapp.R;

public class ChatsListActivity extends WhichAppActivity implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener, AdapterView.OnItemLongClickListener, NetworkFeedbackListener, FeedbackAlertListener {

	static final String logTag = ChatsListActivity.class.getSimpleName();

	private ListView chatListView;
	List<Chat> chats;
	BaseAdapter chatAdapter;
	Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

	/**
	 * An empty value means no filtering. onQueryTextChange sets it on every keystroke.
	 */
	private String searchQuery = "";
	/**
	 * Lets the first onResume skip a second reload, because onCreate has just loaded the chats.
	 */
	private boolean justCreated = false;

	ChatsListActivity activity;

	Context baseContext;

	/**
	 * Jid of the long-pressed chat. Every action in feedbackAlertMethod and both group texts read
	 * it, so onItemLongClick must have set it first.
	 */
	String selectedJid;
	/**
	 * While this is non-null, onItemLongClick starts no new action mode.
	 */
	ActionMode actionMode;
	private ChatUpdateReceiver updateReceiver;
	private ActionMode.Callback actionModeCallback;
	boolean groupSelected;

	/**
	 * For one-to-one chats the name comes from the stored contact for jidTo, and as a side effect
	 * the contact's picture is copied onto the chat. A missing contact logs an error and yields
	 * "???". Group chats use their stored chat name.
	 */
	static String getDisplayName(Chat chat) {

		String name;

		if (!chat.getIsGroupChat()) {
			Contact contact = DatabaseManager.getInstance().getContact(chat.getJidTo());
			if (contact != null) {
				name = contact.getNickName();
				chat.setPicture(contact.getPicture());
			} else {
				AppLogger.logE(logTag, "getDisplayName --<> errore nel salvataggio della chat", ChatsListActivity.class);
				name = "???";
			}

		} else {
			name = chat.getChatName();
		}

		return name;
	}

	/**
	 * The time shown is the received time for incoming messages and the sent time for outgoing
	 * ones. Types 26–28 from FileUtils.getType, and location messages, show an icon plus only
	 * the direction instead of a body.
	 */
	void showLastMessage(Message message, ChatViewHolder holder) {
		int type = FileUtils.getType(message.getMimeType());
		String direction;
		if (message.getIncoming()) {
			direction = getResources().getString(R.string.received);
		} else {
			direction = getResources().getString(R.string.sent);
		}
		Long timeStamp;
		if (message.getIncoming()) {
			timeStamp = message.getReceivedTimeStamp();
		} else {
			timeStamp = message.getSentTimeStamp();
		}
		// The time view is only touched when a time stamp exists.
		if (timeStamp != null) {
			String smartTimeText = DateUtils.getSmartTimeText(new Date(timeStamp.longValue()));
			holder.timeView.setVisibility(View.VISIBLE);
			holder.timeView.setText(smartTimeText);
		}
		switch (type) {
		case 26:
			holder.iconView.setImageResource(R.drawable.attach_camera);
			holder.lastMessageView.setText(direction);
			break;
		case 27:
			holder.iconView.setImageResource(R.drawable.attach_video);
			holder.lastMessageView.setText(direction);
			break;
		case 28:
			holder.iconView.setImageResource(R.drawable.attach_audio);
			holder.lastMessageView.setText(direction);
			break;
		default:
			if (message.getIsLocation() != null && message.getIsLocation().booleanValue()) {
				holder.iconView.setImageResource(R.drawable.attach_location);
				holder.lastMessageView.setText(direction);
				break;
			}
			// Plain messages get an in or out icon by direction and show their body text.
			holder.iconView.setImageResource(message.getIncoming().booleanValue() ? R.drawable.in : R.drawable.out);
			holder.lastMessageView.setText(message.getBody().toString());
			break;
		}
	}

	/**
	 * True when the first character is above 0x7F. For example, 'é' (0xE9) gives true and 'e'
	 * gives false. An empty string throws StringIndexOutOfBoundsException.
	 */
	static boolean startsWithNonAscii(String text) {
		return text.charAt(0) > '\u007f';
	}

	/**
	 * Reloads chats before notifying the adapter, so the refresh reflects the new list and the
	 * current query.
	 */
	final void updateView() {
		AppLogger.logD(logTag, "updateView", ChatsListActivity.class);
		reloadChats();
		chatAdapter.notifyDataSetChanged();
	}

	/**
	 * Only jids that contain AppLogger.conferenceDomain are handled, and only the first matching
	 * chat is removed from the in-memory list.
	 */
	final void removeChatFromListView(String jid) {
		if (jid.contains(AppLogger.conferenceDomain))
		{

			AppLogger.logD(logTag, "removeChatFromListView --> " + jid, ChatsListActivity.class);
			Chat toRemove = null;
			for (Chat c : chats) {
				if (c.getJidTo().equals(jid)) {
					toRemove = c;
					break;
				}
			}
			chats.remove(toRemove);
		}
	}
	/**
	 * Progress text passed to LeaveGroupTask.
	 */
	private String leaveProgressMessage = "";

	/**
	 * Replaces chats with a fresh database list. Non-matching chats are collected first and then
	 * removed in one step, so the list is not changed while it is being iterated. For example, the
	 * query "Bo" keeps "Bob" and drops "Ann". Sorting happens after filtering.
	 */
	private void reloadChats() {

		chats =DatabaseManager.getInstance().getChats();
		if (!searchQuery.isEmpty()) {
			ArrayList<Chat> toRemove = new ArrayList<Chat>();
			for (Chat chat : chats) {
				String name = getDisplayName(chat).toLowerCase();
				String query = searchQuery.toLowerCase();
				if (!name.contains(query))
					toRemove.add(chat);

			}
			chats.removeAll(toRemove);
		}
		Collections.sort(chats, new ChatTimeComparator());
		AppLogger.logD(logTag, chats.toString(), ChatsListActivity.class);
	}

	/**
	 * Returns the admin label only when the stored admin equals the current user's jid. A null
	 * admin gets the generic label.
	 */
	String getDeleteGroupLabel() {
		String admin = DatabaseManager.getInstance().getChat(selectedJid).getAdmin();
		String userJid = DatabaseManager.getInstance().getUser().getJid();
		if (admin != null && admin.equals(userJid)) {
			return getResources().getString(R.string.muc_delete_admin);
		}
		return getResources().getString(R.string.muc_delete);
	}

	/**
	 * The same three cases as getDeleteGroupLabel: null admin, current user as admin, and anyone
	 * else.
	 */
	String getRemoveGroupMessage() {
		String admin = DatabaseManager.getInstance().getChat(selectedJid).getAdmin();
		String userJid = DatabaseManager.getInstance().getUser().getJid();
		if (admin == null) {
			return getResources().getString(R.string.remove_group_message);
		}
		if (admin.equals(userJid)) {
			return getResources().getString(R.string.remove_group_message_admin);
		}
		return getResources().getString(R.string.remove_group_message);
	}

	@Override
	public void feedBackNetworkMethod(int requestId, int result, Object... data) {
		// Request 2 records the current token as sent, so onResume stops resending it. Request 3
		// is the leave or delete result. Request 4, the subscribed-rooms lookup started in
		// onCreate, is ignored. Any other id shows an error.
		switch (requestId) {
		case 2:
			AppPreferences.getInstance().saveTokenSent(AppPreferences.getInstance().getRemoteNotificationToken());
			break;
		case 3:
			switch (result) {
			case 0:
				removeChatFromListView(selectedJid);
				updateView();
				break;
			default:
				// Skipping the dialog while finishing avoids showing it on a closing activity.
				if (!isFinishing()) {
					AlertDialog alertDialog = DialogBuilders.getSimpleDialog(this, getResources().getString(R.string.network_error), null, -1);
					alertDialog.show();
				}
			}
			break;
		case 4:
			break;
		default:
			if (!isFinishing()) {
				AlertDialog alertDialog = DialogBuilders.getSimpleDialog(this, getResources().getString(R.string.network_error), null, -1);
				alertDialog.show();
			}
		}
	}

	/**
	 * Each action runs only when cancelled is false. Alerts 6 and 7 report back as request 3,
	 * so success drops the chat from the list.
	 */
	@Override
	public void feedbackAlertMethod(int alertId, boolean cancelled) {

		switch (alertId) {
		case 5:
			if (!cancelled) {
				// This activity is passed as the callback for the lock operation.
				WhichAppChatManager.getInstance().lockUserOperations(selectedJid, this);
			}
			break;
		case 6:
			if (!cancelled) {
				LeaveGroupTask task = new LeaveGroupTask(this, 3, leaveProgressMessage);
				Chat chat = DatabaseManager.getInstance().getChat(selectedJid);
				task.execute(chat);
			}
			break;
		case 7:
			if (!cancelled) {
				RemoveChatTask task = new RemoveChatTask(this, 3, getResources().getString(R.string.chat_delete));
				Chat chat = DatabaseManager.getInstance().getChat(selectedJid);
				task.execute(chat);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatlist);

		chatListView = (ListView) findViewById(R.id.chatList);
		// Chats are loaded before the adapter is created, and justCreated stops onResume from
		// loading them again.
		reloadChats();
		justCreated = true;

		chatAdapter = new ChatListAdapter(this);
		chatListView.setAdapter(chatAdapter);
		baseContext = getBaseContext();
		activity = this;

		updateReceiver = new ChatUpdateReceiver(this);
		BroadcastSender.getInstance().register(updateReceiver, "com.garrevex.newwhichapp.MESSAGES_UPDATE");
		BroadcastSender.getInstance().register(updateReceiver, "com.garrevex.newwhichapp.CHAT_UPDATE");

		chatListView.setOnItemClickListener(this);
		chatListView.setOnItemLongClickListener(this);
		// After registration, subscribed rooms are fetched under request 4, and the contacts
		// screen opens with FROM_REGISTER set.
		if (comeFromRegistration()) {
			GetSubscribedRoomsTask task = new GetSubscribedRoomsTask(this, 4, null);
			String user = DatabaseManager.getInstance().getUser().getJid();
			task.execute(user);
			Intent intent = new Intent(this, ContactsActivity.class);
			intent.putExtra("FROM_REGISTER", true);
			startActivity(intent);
		}

		getActionBar().setTitle(getResources().getString(R.string.chatlist_title));
		actionModeCallback = new ChatActionModeCallback(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastSender.getInstance().unregister(updateReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.chatlist, menu);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setOnQueryTextListener(this);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Intent intent = new Intent(this, ChatActivity.class);
		Chat chat = chats.get(position);

		// When this screen was opened by a share intent with a MIME type, the shared stream and
		// text are forwarded, so the tapped chat receives the shared content.
		if (Intent.ACTION_SEND.equals(getIntent().getAction()) && getIntent().getType() != null) {
			intent.setAction(getIntent().getAction());
			intent.setType(getIntent().getType());
			intent.putExtra(Intent.EXTRA_STREAM, (Parcelable) getIntent().getParcelableExtra(Intent.EXTRA_STREAM));
			intent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra(Intent.EXTRA_TEXT));
		}

		intent.putExtra("jid", chat.getJidTo());
		startActivity(intent);

	}

	/**
	 * Returns false when an action mode is already open, so the event is not consumed. selectedJid
	 * and groupSelected are still updated in that case.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> listView, final View selectedView, int position, long id) {

		Chat chat = chats.get(position);

		groupSelected =  chat.getIsGroupChat();
		boolean retValue = true;

		selectedJid = chat.getJidTo();
		if (actionMode != null) {
			retValue = false;
		} else {
			actionMode = startActionMode(actionModeCallback);
			selectedView.setSelected(true);
		}

		return retValue;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = false;

		switch (item.getItemId()) {
		case R.id.chatlist_goto_contactslist:
			startActivity(new Intent(this, ContactsActivity.class));
			retValue = true;
			break;

		case R.id.tutorial:
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("http://www.chatapp.example/tutorial.html"));
			startActivity(i);

			retValue = true;
			break;
		case R.id.create_group_chat:
			retValue = true;
			startActivity(new Intent(this, CreateGroupStepOneActivity.class));
			break;
		case R.id.profile:
			retValue = true;
			startActivity(new Intent(this, ProfileActivity.class));
			break;
		case R.id.setting:
			retValue = true;
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.share:
			retValue = true;
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.discover_friends_text));
			// Shares the invite text as plain text through a system chooser.
			startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.invite_friends)));
			break;
		case R.id.discoveryfriends:
			startActivity(new Intent(this, SearchActivity.class));
			retValue = true;
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// Each change reloads from the database and filters again.
		searchQuery = query;
		updateView();
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit handling to SearchView's default behavior.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!justCreated) {
			updateView();
		}
		justCreated = false;
		// The token is sent through SaveTokenTask only when it differs from the last one saved as
		// sent and is not empty.
		if (!AppPreferences.getInstance().getRemoteNotificationToken().equals(AppPreferences.getInstance().getTokenSent())) {
			String token = AppPreferences.getInstance().getRemoteNotificationToken();
			if (!token.isEmpty()) {
				SaveTokenTask task = new SaveTokenTask(token);
				startService(task);
			}
		}
	}

}
