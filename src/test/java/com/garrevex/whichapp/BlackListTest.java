/*
 * Robolectric tests of the black list screen, run over real XMPP connections and backend calls.
 * Each test starts from a fresh process with a registered user and a bound service. It then drives
 * the screen, a contacts update or a peer connection. The checks cover the local lock and contact
 * tables, the backend's GetBlockedUsers answer, and what a peer receives or has refused. Helpers
 * open the screen and wait for its progress dialog to close, confirm the block dialog, and run a
 * contacts update with an empty phone book.
 */
package com.garrevex.whichapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.dao.User;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import it.whichapp.R;

/**
 * Job 8: the black list loads the blocked users, blocks contacts picked by search or by
 * multi-select (BlockUser.aspx, WHICHAPPBLOCK:YES), after which the server refuses the blocked
 * user's messages, and unblocks (UnblockUser.aspx, WHICHAPPBLOCK:NO).
 */
@RunWith(WhichAppTestRunner.class)
public class BlackListTest {

	/**
	 * The registered user the app runs as; setup replaces it before every test.
	 */
	private User me;

	/**
	 * Singletons are dropped before the user is stored, and the service is created last, once that
	 * user is in place.
	 */
	@Before
	public void newProcess() throws Exception {
		AndroidHost.newProcess();
		me = Hosts.storeRegisteredUser(Hosts.newNumber());
		AndroidHost.service();
	}

	/** The users the backend holds as blocked by the user. */
	static String blockedUsers(User user) {
		// The backend is keyed by the local part of the jid, the text before the at sign. The raw
		// reply string is returned so tests can check it with contains.
		return Hosts.get("/GetBlockedUsers.aspx", "j=" + user.getJid().split("@")[0]);
	}

	/** The body of the next message the peer receives. */
	private static String nextBody(PacketCollector collector) throws Exception {
		// Polls the collector until a message with a body arrives. A message whose body is null
		// reads as not yet, so await keeps waiting.
		return AndroidHost.await(() -> {
			Message message = (Message) collector.pollResult();
			return message == null ? null : message.getBody();
		});
	}

	/** The peer writes to the user; the error the server answers with, or null once the message went through. */
	private String write(XMPPTCPConnection peer, PacketCollector received, String body) throws Exception {
		Message message = new Message(me.getJid(), Message.Type.chat);
		message.setBody(body);
		peer.sendPacket(message);
		// An error reply takes precedence. Otherwise a stored chat for the peer counts as
		// delivery. If neither appears within await's 200 polls of 100 ms, about 20 seconds, the
		// test fails.
		return AndroidHost.await(() -> {
			Message reply = (Message) received.pollResult();
			if (reply != null && reply.getError() != null) {
				return reply.getError().getCondition();
			}
			// The peer's full jid carries a resource after the slash, so only the bare part is
			// used to look up the chat.
			return DatabaseManager.getInstance().getChat(peer.getUser().split("/")[0]) != null ? "delivered" : null;
		});
	}

	private static AddToBlackListActivity openBlackList() throws Exception {
		AddToBlackListActivity activity = Robolectric.buildActivity(AddToBlackListActivity.class).setup().get();
		// The screen loads the blocked users behind a progress dialog, so tests touch its lists
		// only after the dialog closes.
		AndroidHost.await(() -> !activity.progressDialog.isShowing());
		return activity;
	}

	private static void confirm(AddToBlackListActivity activity) throws Exception {
		// The confirm menu item raises an alert, and its positive button commits the selection.
		shadowOf(activity).clickMenuItem(R.id.registration_confirm);
		AlertDialog dialog = AndroidHost.await(SearchTest::shownAlert);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Contacts' "Update contacts", with an empty phone book, until its loading dialog closes. */
	private static void updateContacts() throws Exception {
		// An empty phone book, so the update has no device rows to match.
		ContactsTest.PhoneBook.rows = new String[0][];
		Robolectric.setupContentProvider(ContactsTest.PhoneBook.class, ContactsContract.AUTHORITY);
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		ContactsTest.updateContacts(contacts);
		AndroidHost.await(() -> !contacts.progressDialog.isShowing());
	}

	@Test
	public void blockBySearchThenUnblock() throws Exception {
		User friend = Hosts.register(Hosts.newNumber());
		SearchTest.registerFriend(friend);
		Hosts.storeContact(friend);
		// Links the two users as friends on the backend. This is what lets the final contacts
		// update list the friend again once unblocked.
		Hosts.get("/AddFriend.aspx", "j=" + me.getJid() + "&jf=" + friend.getJid());
		XMPPTCPConnection peer = Hosts.login(friend);
		// Collects every message stanza the peer receives, both block notices and error replies.
		PacketCollector received = peer.createPacketCollector(new PacketTypeFilter(Message.class));

		AddToBlackListActivity activity = openBlackList();
		// Nothing is blocked yet, so the list of blocked entries starts empty.
		assertEquals(0, ((ListView) activity.findViewById(R.id.list_added)).getAdapter().getCount());
		((EditText) activity.findViewById(R.id.textViewSearch)).setText(friend.getNickname().substring(0, 6));
		// Typing the first six characters of the nickname into the search makes the friend the
		// first suggestion, which is then tapped.
		ListView suggestions = (ListView) activity.findViewById(R.id.list_toadd_roadster);
		suggestions.getAdapter().getView(0, null, suggestions).performClick();
		confirm(activity);
		AndroidHost.await(activity::isFinishing);

		// A confirmed block locks the friend locally, drops the contact, is recorded on the
		// backend and sends the friend a notice.
		assertTrue(DatabaseManager.getInstance().isLocked(friend.getJid()));
		assertNull(DatabaseManager.getInstance().getContact(friend.getJid()));
		assertTrue(blockedUsers(me).contains(friend.getJid()));
		assertEquals("WHICHAPPBLOCK:YES", nextBody(received));
		// The server now refuses the friend's message with not-acceptable, and the app creates no
		// chat for it.
		assertEquals("not-acceptable", write(peer, received, "ciao"));
		assertNull(DatabaseManager.getInstance().getChat(friend.getJid()));
		// one more "Update contacts" keeps the blocked user locked and out of the contacts
		updateContacts();
		assertTrue(DatabaseManager.getInstance().isLocked(friend.getJid()));
		assertNull(DatabaseManager.getInstance().getContact(friend.getJid()));

		activity = openBlackList();
		ListView added = (ListView) activity.findViewById(R.id.list_added);
		assertEquals(1, added.getAdapter().getCount());
		// The minus icon on the single blocked row starts the unblock. The wait ends when the
		// screen's blocked list is empty.
		added.getAdapter().getView(0, null, added).findViewById(R.id.imageViewLess).performClick();
		// A final copy of activity, because the lambda below cannot capture the reassigned
		// variable.
		AddToBlackListActivity unblocking = activity;
		AndroidHost.await(() -> unblocking.blockedContacts.isEmpty());

		assertFalse(DatabaseManager.getInstance().isLocked(friend.getJid()));
		// With the friend unblocked, the backend's reply carries code 114 instead of the friend's
		// jid.
		assertTrue(blockedUsers(me).contains("\"code\":\"114\""));
		assertEquals("WHICHAPPBLOCK:NO", nextBody(received));
		assertEquals("delivered", write(peer, received, "ciao di nuovo"));
		// and after the unblock it shows the user again
		updateContacts();
		// await returns once the contact lookup gives a non-null value, meaning the friend is back
		// among the contacts.
		AndroidHost.await(() -> DatabaseManager.getInstance().getContact(friend.getJid()));
		peer.disconnect();
	}

	@Test
	public void blockByMultiSelect() throws Exception {
		// a user the server blocks already is listed, but only the new pick is blocked again
		User blocked = Hosts.register(Hosts.newNumber());
		// Here the user blocks this account directly on the backend, so the screen lists it
		// without the app having blocked it.
		Hosts.get("/BlockUser.aspx", "j1=" + me.getJid().split("@")[0] + "&j2=" + blocked.getJid().split("@")[0]);
		XMPPTCPConnection peer = Hosts.login(blocked);
		PacketCollector received = peer.createPacketCollector(new PacketTypeFilter(Message.class));
		User friend = Hosts.register(Hosts.newNumber());
		Hosts.storeContact(friend);
		AddToBlackListActivity activity = openBlackList();
		// Opens the multi-select picker. The test takes the started intent and runs the picker
		// itself.
		activity.updateAll(null);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		ListViewMultipleSelectionActivity select = Robolectric
				.buildActivity(ListViewMultipleSelectionActivity.class, pick).setup().get();
		ListView list = (ListView) select.findViewById(R.id.list);
		((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.checkBox)).setChecked(true);
		// The first picker row is ticked, and the picker's button returns the choice.
		select.findViewById(R.id.testbutton).performClick();
		// Feeds the picker's result back to the screen as Android would.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		// Two entries: the user the backend already blocks, plus the new pick.
		assertEquals(2, activity.blockedContacts.size());
		confirm(activity);
		AndroidHost.await(activity::isFinishing);
		assertTrue(DatabaseManager.getInstance().isLocked(friend.getJid()));
		assertTrue(blockedUsers(me).contains(friend.getJid()));
		// Waits until the app's outgoing message queue is drained, so any block notice would
		// already have been sent.
		AndroidHost.await(() -> DatabaseManager.getInstance().getToSendMessages().isEmpty());
		// The already-blocked user gets no second notice within one second.
		assertNull(received.nextResult(1000));
		peer.disconnect();
	}

	@Test
	public void failedBlockShowsNetworkErrorAndCloses() throws Exception {
		// A contact stored only locally under a made-up jid. Blocking it is expected to fail.
		User stranger = new User();
		stranger.setJid("0000000@messages.chatservice.example");
		stranger.setNickname("nobody_it");
		Hosts.storeContact(stranger);
		AddToBlackListActivity activity = openBlackList();
		((EditText) activity.findViewById(R.id.textViewSearch)).setText("nobody");
		ListView suggestions = (ListView) activity.findViewById(R.id.list_toadd_roadster);
		suggestions.getAdapter().getView(0, null, suggestions).performClick();
		confirm(activity);
		// Other alerts may show first, so the wait holds out for the one whose message is the
		// network error text.
		AlertDialog error = AndroidHost.await(() -> {
			AlertDialog dialog = SearchTest.shownAlert();
			return dialog != null && shadowOf(dialog).getMessage().toString().equals(activity.getString(R.string.network_error))
					? dialog : null;
		});
		// A failed block leaves the user unlocked.
		assertFalse(DatabaseManager.getInstance().isLocked(stranger.getJid()));
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AndroidHost.await(activity::isFinishing);
	}

	@Test
	public void usersOutsideTheContactsWhoBlockAreLocked() throws Exception {
		// a friend with no stored contact blocks the user: the roster push takes the friend out
		User friend = Hosts.register(Hosts.newNumber());
		// The two are friends on the backend, but with an empty phone book no contact is stored.
		Hosts.get("/AddFriend.aspx", "j=" + me.getJid() + "&jf=" + friend.getJid());
		updateContacts();
		assertNull(DatabaseManager.getInstance().getContact(friend.getJid()));
		// The parameters are reversed from the earlier call: here the friend blocks the user.
		Hosts.get("/BlockUser.aspx", "j1=" + friend.getJid().split("@")[0] + "&j2=" + me.getJid().split("@")[0]);
		AndroidHost.await(() -> DatabaseManager.getInstance().isLocked(friend.getJid()));
		// a stranger's block message
		User stranger = Hosts.register(Hosts.newNumber());
		XMPPTCPConnection peer = Hosts.login(stranger);
		// A stranger with no friendship sends the block text as an ordinary chat message, and the
		// app locks the sender once it reads it.
		Message block = new Message(me.getJid(), Message.Type.chat);
		block.setBody("WHICHAPPBLOCK:YES");
		peer.sendPacket(block);
		AndroidHost.await(() -> DatabaseManager.getInstance().isLocked(stranger.getJid()));
		peer.disconnect();
	}
}
