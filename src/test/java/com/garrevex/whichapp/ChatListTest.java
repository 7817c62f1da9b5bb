/*
 * Robolectric tests drive ChatsListActivity against a live XMPP server, with a second connection
 * acting as the friend. Each test starts a fresh process with a registered local user and a stored
 * friend contact that has a picture. It then starts the service, waits for AUTHENTICATED and logs
 * the friend in as `peer`. Tests send messages or create a room from `peer`, build the activity,
 * and check the single list row, filtering, opened intents, long-press actions confirmed through a
 * dialog, the post-registration flow, menu navigation, and that destroyed screens leave no
 * registered receivers.
 */
package com.garrevex.whichapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrevex.whichapp.chat.AppPreferences;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.dao.Contact;
import com.garrevex.whichapp.dao.ProfilePicture;
import com.garrevex.whichapp.dao.User;
import com.garrevex.whichapp.enums.ConnectionState;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;
import com.garrevex.whichapp.whichappPacket.GhostExtension;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.xdata.Form;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import it.whichapp.R;

/**
 * Job 4: the chat list shows chats with their last message, unread and ghost counts, avatar; refreshes
 * live, filters, opens a chat (with what was shared); long press deletes a chat, leaves a group or blocks a user; after
 * registration the user's rooms and the contacts; the menu's screens and invite; SaveToken on resume.
 */
@RunWith(WhichAppTestRunner.class)
public class ChatListTest {

	/**
	 * Stored as the device's registered user; every message from `peer` is addressed to this JID.
	 */
	private User me;
	/**
	 * Registered on the server and also stored locally as a contact, so chats with it get a
	 * nickname and avatar.
	 */
	private User friend;
	/**
	 * The friend's own login, used to send messages and create rooms; it is disconnected after
	 * every test.
	 */
	private XMPPTCPConnection peer;

	@Before
	public void newProcess() throws Exception {
		AndroidHost.newProcess();
		me = Hosts.storeRegisteredUser(Hosts.newNumber());
		friend = Hosts.register(Hosts.newNumber());
		Contact contact = Hosts.storeContact(friend);
		ProfilePicture picture = new ProfilePicture();
		// The picture is inserted before the contact points at its id, and the contact is saved
		// again so the link persists; the avatar wait on `bitmapCache` depends on this.
		picture.setPicture(SearchTest.jpeg());
		DatabaseManager.getInstance().insertOrUpdateContactPicture(picture);
		contact.setPicture(picture.getId());
		DatabaseManager.getInstance().insertOrUpdateContact(contact);
		// The service must reach AUTHENTICATED before `peer` sends anything, otherwise early
		// messages could arrive before the client is online.
		AndroidHost.service();
		ConnectionTest.awaitState(ConnectionState.AUTHENTICATED);
		peer = Hosts.login(friend);
	}

	@After
	public void logout() throws Exception {
		peer.disconnect();
	}

	/**
	 * Sends a chat message from the friend to `me`; a ghost message carries a GhostExtension whose
	 * life is "10" seconds.
	 */
	private void receive(String body, boolean ghost) throws Exception {
		Message message = new Message(me.getJid(), Message.Type.chat);
		message.setBody(body);
		if (ghost) {
			GhostExtension extension = new GhostExtension();
			extension.setLifeInSeconds("10");
			message.addExtension(extension);
		}
		peer.sendPacket(message);
	}

	/**
	 * Returns a freshly built view for the only row when the adapter holds exactly one item,
	 * otherwise null; null therefore means either an empty list or more than one chat.
	 */
	private static View row(ChatsListActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.chatList);
		return list.getAdapter().getCount() == 1 ? list.getAdapter().getView(0, null, list) : null;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The long press on row 0 opens the action mode, the action item is clicked through a new
	 * callback, and the positive button of the confirmation alert is pressed; the action must be
	 * one that shows that alert, or the wait for it never ends.
	 */
	private static void longPressAndConfirm(ChatsListActivity activity, int action) throws Exception {
		activity.onItemLongClick(activity.findViewById(R.id.chatList), row(activity), 0, 0);
		new ChatActionModeCallback(activity).onActionItemClicked(activity.actionMode,
				activity.actionMode.getMenu().findItem(action));
		AlertDialog dialog = AndroidHost.await(SearchTest::shownAlert);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void listShowsChatsLiveFiltersAndOpens() throws Exception {
		AppPreferences.getInstance().saveRemoteNotificationToken("push-token-1");
		ChatsListActivity activity = Robolectric.buildActivity(ChatsListActivity.class).setup().get();
		assertEquals(0, ((ListView) activity.findViewById(R.id.chatList)).getAdapter().getCount());
		AndroidHost.await(() -> "push-token-1".equals(AppPreferences.getInstance().getTokenSent()));

		receive("ciao", false);
		receive("sparisco", true);
		// The ghost icon only appears once the second message is handled, so this wait ensures
		// both messages are in the single row before its texts are read.
		View row = AndroidHost.await(() -> {
			View shown = row(activity);
			return shown != null && shown.findViewById(R.id.imageViewGhost).getVisibility() == View.VISIBLE ? shown : null;
		});
		assertEquals(AppUtils.removeLocale(friend.getNickname()), text(row, R.id.nickname));
		// The preview and unread count reflect only the plain message: the preview stays "ciao"
		// and the count is "1", even though the ghost message arrived after it.
		assertEquals("ciao", text(row, R.id.messagePreview));
		assertEquals("1", text(row, R.id.lastMessageNotification));
		AndroidHost.await(() -> activity.bitmapCache.containsKey(friend.getJid()));

		// A string matching no nickname empties the list, and the first four characters of the
		// nickname bring the row back, so position 0 is the friend when clicked.
		activity.onQueryTextChange("nobody-like-this");
		assertNull(row(activity));
		activity.onQueryTextChange(friend.getNickname().substring(0, 4));
		activity.onItemClick(null, null, 0, 0);
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(friend.getJid(), chat.getStringExtra("jid"));
	}

	@Test
	public void sharedTextGoesToTheChosenChat() throws Exception {
		receive("ciao", false);
		// Waits until the chat is stored, so the activity's list has a row at position 0 when it
		// is built.
		AndroidHost.await(() -> DatabaseManager.getInstance().getChat(friend.getJid()));
		// Started with a text share, the activity forwards the ACTION_SEND action and its text to
		// the chat that is clicked.
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "guarda qui")
				.setClass(RuntimeEnvironment.getApplication(), ChatsListActivity.class);
		ChatsListActivity activity = Robolectric.buildActivity(ChatsListActivity.class, share).setup().get();
		activity.onItemClick(null, null, 0, 0);
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(friend.getJid(), chat.getStringExtra("jid"));
		assertEquals(Intent.ACTION_SEND, chat.getAction());
		assertEquals("guarda qui", chat.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void longPressShowsDetailsAndDeletesChat() throws Exception {
		receive("ciao", false);
		AndroidHost.await(() -> DatabaseManager.getInstance().getChat(friend.getJid()));
		ChatsListActivity activity = Robolectric.buildActivity(ChatsListActivity.class).setup().get();
		// "showdetail" opens the profile directly, with no confirmation dialog.
		activity.onItemLongClick(activity.findViewById(R.id.chatList), row(activity), 0, 0);
		new ChatActionModeCallback(activity).onActionItemClicked(activity.actionMode,
				activity.actionMode.getMenu().findItem(R.id.showdetail));
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactProfileActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(friend.getJid(), detail.getStringExtra("jid"));
		longPressAndConfirm(activity, R.id.del_chat);
		// Both conditions are awaited together: the stored chat is gone and the list no longer
		// shows a row.
		AndroidHost.await(() -> DatabaseManager.getInstance().getChat(friend.getJid()) == null && row(activity) == null);
	}

	@Test
	public void longPressBlocksUser() throws Exception {
		receive("ciao", false);
		AndroidHost.await(() -> DatabaseManager.getInstance().getChat(friend.getJid()));
		ChatsListActivity activity = Robolectric.buildActivity(ChatsListActivity.class).setup().get();
		// Blocking is checked in three places: the local lock flag, the server-side block list of
		// `me`, and removal of the chat from the list.
		longPressAndConfirm(activity, R.id.lock_chat);
		AndroidHost.await(() -> DatabaseManager.getInstance().isLocked(friend.getJid()));
		assertTrue(BlackListTest.blockedUsers(me).contains(friend.getJid()));
		AndroidHost.await(() -> DatabaseManager.getInstance().getChat(friend.getJid()) == null && row(activity) == null);
	}

	@Test
	public void afterRegistrationJoinsRoomsOpensContactsAndLeavesGroup() throws Exception {
		String roomJid = friend.getJid().split("@")[0] + "_amici_" + System.nanoTime() + "@" + AppLogger.conferenceDomain;
		MultiUserChat room = new MultiUserChat(peer, roomJid);
		room.create(friend.getNickname());
		// Submitting an empty form finishes creating the room, and granting membership lets `me`
		// join it.
		room.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
		room.grantMembership(me.getJid());

		// FROM_REGISTER makes the activity open ContactsActivity, passing the flag on, and join
		// the user's rooms.
		Intent registered = new Intent(RuntimeEnvironment.getApplication(), ChatsListActivity.class).putExtra("FROM_REGISTER", true);
		ChatsListActivity activity = Robolectric.buildActivity(ChatsListActivity.class, registered).setup().get();
		Intent contacts = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactsActivity.class.getName(), contacts.getComponent().getClassName());
		assertTrue(contacts.getBooleanExtra("FROM_REGISTER", false));
		AndroidHost.await(() -> DatabaseManager.getInstance().getChat(roomJid));
		// Called directly so the list is rebuilt from the database once the room chat has been
		// stored.
		activity.updateView();
		assertEquals("amici", text(row(activity), R.id.nickname));

		longPressAndConfirm(activity, R.id.del_group);
		AndroidHost.await(() -> DatabaseManager.getInstance().getChat(roomJid) == null && row(activity) == null);
		// Leaving the group must also remove `me` from the room's participants on the server, not
		// just delete the local chat.
		AndroidHost.await(() -> !GroupTest.participants(roomJid).contains(me.getJid()));
	}

	@Test
	public void menuOpensItsScreensAndSharesInvite() throws Exception {
		ChatsListActivity activity = Robolectric.buildActivity(ChatsListActivity.class).setup().get();
		// Parallel arrays: clicking `items[i]` must open `screens[i]`.
		int[] items = { R.id.chatlist_goto_contactslist, R.id.create_group_chat, R.id.profile, R.id.setting, R.id.discoveryfriends };
		Class<?>[] screens = { ContactsActivity.class, CreateGroupStepOneActivity.class, ProfileActivity.class,
				SettingActivity.class, SearchActivity.class };
		for (int i = 0; i < items.length; i++) {
			shadowOf(activity).clickMenuItem(items[i]);
			assertEquals(screens[i], SearchTest.nextActivity(activity).getClass());
		}
		// The invite is a chooser whose wrapped intent carries the discover_friends_text string as
		// its text.
		shadowOf(activity).clickMenuItem(R.id.share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(activity.getString(R.string.discover_friends_text),
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void closedScreensLeaveNoReceivers() throws Exception {
		// Each screen runs through its full lifecycle up to destroy, after which no instance of
		// any listed receiver class may still be registered; the class name is used as the failure
		// message.
		for (Class<? extends android.app.Activity> screen : Arrays.asList(MainActivity.class, ChatsListActivity.class,
				ContactsActivity.class, SettingActivity.class))
			Robolectric.buildActivity(screen).setup().pause().stop().destroy();
		for (Class<?> receiver : Arrays.asList(MigrationStatusReceiver.class, ChatUpdateReceiver.class,
				ContactsStatusReceiver.class, ConnectionStatusReceiver.class, FinishOnShutdownReceiver.class))
			assertEquals(receiver.getSimpleName(), 0, AndroidHost.receivers(receiver));
	}
}
