/*
 * Tests drive ContactsActivity and ContactProfileActivity under Robolectric against the backend
 * reached through Hosts, with the phone book replaced by PhoneBook. PhoneBook is a content
 * provider registered under the contacts authority whose query returns the static rows. Setup
 * resets the process, empties those rows, registers the provider, stores a fresh registered user
 * and starts the service. Tests then fill rows or store contacts, trigger a sync from the menu,
 * and poll DatabaseManager with AndroidHost.await, because sync, roster and presence work finish
 * on other threads. A block is checked both in the local database and in the list
 * BlackListTest.blockedUsers returns.
 */
package com.garrevex.whichapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.garrevex.whichapp.chat.AppPreferences;
import com.garrevex.whichapp.chat.ChatState;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.dao.Contact;
import com.garrevex.whichapp.dao.User;
import com.garrevex.whichapp.enums.ConnectionState;
import com.garrevex.whichapp.util.AppLogger;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import it.whichapp.R;

/**
 * Job 6: the phone book synced (numbers normalised with the country prefix, UploadUsers.aspx),
 * roster and vCards into the database, the list searched, a chat opened; a contact's profile, its
 * picture and blocking it, from the profile or by a long press.
 */
@RunWith(WhichAppTestRunner.class)
public class ContactsTest {

	/** The phone's contacts, as ContactsTask reads them. */
	public static class PhoneBook extends ContentProvider {
		/**
		 * Static because Robolectric builds the provider itself. Each row must hold four values in
		 * the cursor's column order. A null array would make query throw when it loops.
		 */
		static String[][] rows;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Projection, selection and order are ignored, so every query returns all rows; data1
			// carries the phone number, as in ContactsContract's data rows.
			MatrixCursor cursor = new MatrixCursor(new String[] { "data1", "display_name", "contact_id", "name_raw_contact_id" });
			for (String[] row : rows) {
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private User me;

	@Before
	public void newProcess() throws Exception {
		AndroidHost.newProcess();
		// Cleared before registration, so a test that sets no rows sees an empty phone book rather
		// than the previous test's.
		PhoneBook.rows = new String[0][];
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		me = Hosts.storeRegisteredUser(Hosts.newNumber());
		AndroidHost.service();
	}

	/**
	 * Taps the options-menu item through the activity's shadow, which runs the same handler a
	 * user's tap would.
	 */
	static void updateContacts(ContactsActivity activity) {
		shadowOf(activity).clickMenuItem(R.id.contacts_updatecontacts);
	}

	@Test
	public void phoneBookSyncListsContactAndOpensChat() throws Exception {
		String number = Hosts.newNumber();
		User friend = Hosts.register(number);
		SearchTest.registerFriend(friend);
		// In the phone book without the country prefix and with a space; the sync sends it as +39...
		String local = number.substring(3);
		// The number loses its first three characters, the country prefix, and gets a space after
		// its fourth remaining digit; the sync must restore the full prefixed form.
		PhoneBook.rows = new String[][] { { local.substring(0, 4) + " " + local.substring(4), "Luca", "1", "1" } };

		ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		// Waits for the activity's own first sync, shown by a nonzero timestamp, before tapping
		// update.
		AndroidHost.await(() -> AppPreferences.getInstance().getNumberSyncTimeStamp() > 0);
		updateContacts(activity);
		// The first update is awaited until the contact exists; the second is awaited until its
		// number is filled in.
		AndroidHost.await(() -> DatabaseManager.getInstance().getContact(friend.getJid()));
		updateContacts(activity);
		AndroidHost.await(() -> DatabaseManager.getInstance().getContact(friend.getJid()).getNumber());
		assertEquals(number, DatabaseManager.getInstance().getContact(friend.getJid()).getNumber());

		ListView list = (ListView) activity.findViewById(R.id.contactListView);
		// A query matching nothing empties the adapter. A lowercase fragment of the name then
		// leaves exactly the one contact.
		activity.onQueryTextChange("nobody-like-this");
		assertEquals(0, list.getAdapter().getCount());
		activity.onQueryTextChange("luc");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Luca Bianchi",
				((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.formattedname)).getText().toString());
		// Clicking the row starts ChatActivity with the contact's jid as the "jid" extra.
		activity.onItemClick(list, null, 0, 0);
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(friend.getJid(), chat.getStringExtra("jid"));
	}

	@Test
	public void profileShowsDetailsPictureAndBlocks() throws Exception {
		User friend = Hosts.register(Hosts.newNumber());
		SearchTest.registerFriend(friend);
		// The two users become friends on the backend before the sync is triggered.
		Hosts.get("/AddFriend.aspx", "j=" + me.getJid() + "&jf=" + friend.getJid());
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		updateContacts(contacts);
		AndroidHost.await(() -> DatabaseManager.getInstance().getContact(friend.getJid()));
		// Rebuilds the list from the database once the await has seen the contact stored.
		contacts.refreshList();
		ListView list = (ListView) contacts.findViewById(R.id.contactListView);
		list.getAdapter().getView(0, null, list).findViewById(R.id.imageViewInfo).performClick();

		ContactProfileActivity profile = (ContactProfileActivity) SearchTest.nextActivity(contacts);
		TextView city = (TextView) profile.findViewById(R.id.textViewCity);
		AndroidHost.await(() -> city.getText().toString().contains("Roma"));
		// Opening the profile also stored the contact's pin.
		assertNotNull(DatabaseManager.getInstance().getContact(friend.getJid()).getPin());

		profile.findViewById(R.id.imageViewAvatar).performClick();
		assertEquals(PictureActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
		// The picture URL and placeholder reach PictureActivity through ChatState, not through the
		// intent.
		assertTrue(ChatState.getInstance().getUrlToDownloadPicture().endsWith("/img/" + friend.getJid() + "_435.png"));
		assertNotNull(ChatState.getInstance().getPlaceHolderByte());

		// lockUser takes a View, here null, and shows a confirmation dialog before blocking.
		profile.lockUser(null);
		AlertDialog confirm = AndroidHost.await(SearchTest::shownAlert);
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the block's roster push locks, then removes, on Smack's thread: both are awaited
		AndroidHost.await(() -> DatabaseManager.getInstance().isLocked(friend.getJid())
				&& DatabaseManager.getInstance().getContact(friend.getJid()) == null);
		// The block also appears in the backend's list for the app's user, not only in the local
		// database.
		assertTrue(BlackListTest.blockedUsers(me).contains(friend.getJid()));
	}

	@Test
	public void contactsWithoutNicknameSortLast() throws Exception {
		// Three contacts are stored, one with a null nickname. The expected order puts "anna_it"
		// before "Zeno_it", so case is ignored, and puts the null nickname last.
		for (String nickname : new String[] { "Zeno_it", null, "anna_it" }) {
			User contact = new User();
			contact.setJid(Hosts.newDigits() + "@" + AppLogger.xmppHost);
			contact.setNickname(nickname);
			Hosts.storeContact(contact);
		}
		ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		List<Contact> invitable = DatabaseManager.getInstance().getAllContacts();
		// The comparator needs an activity, so an unstarted GroupDetailActivity is built. The
		// activity's own list and this sorted copy must agree.
		Collections.sort(invitable, new GroupContactComparator(Robolectric.buildActivity(GroupDetailActivity.class).get()));
		for (List<Contact> sorted : Arrays.asList(activity.contacts, invitable)) {
			assertEquals("anna_it", sorted.get(0).getNickName());
			assertEquals("Zeno_it", sorted.get(1).getNickName());
			assertNull(sorted.get(2).getNickName());
		}
	}

	@Test
	public void longPressBlocksContact() throws Exception {
		User friend = Hosts.register(Hosts.newNumber());
		Hosts.storeContact(friend);
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		ListView list = (ListView) contacts.findViewById(R.id.contactListView);
		// The long press starts an action mode; its lock_chat item is then handed to a new
		// callback built on the same activity.
		contacts.onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		// This goes through the same confirmation dialog as blocking from the profile.
		new ContactActionModeCallback(contacts).onActionItemClicked(contacts.actionMode, contacts.actionMode.getMenu().findItem(R.id.lock_chat));
		AndroidHost.await(SearchTest::shownAlert).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AndroidHost.await(() -> DatabaseManager.getInstance().isLocked(friend.getJid()));
		assertTrue(BlackListTest.blockedUsers(me).contains(friend.getJid()));
	}

	@Test
	public void friendsStatusTextIsStored() throws Exception {
		User friend = Hosts.register(Hosts.newNumber());
		Hosts.get("/AddFriend.aspx", "j=" + me.getJid() + "&jf=" + friend.getJid());
		Hosts.storeContact(friend);
		// The app must be logged in before the friend's presence is sent, so the presence reaches
		// a live connection.
		ConnectionTest.awaitState(ConnectionState.AUTHENTICATED);
		XMPPTCPConnection connection = Hosts.login(friend);
		Presence presence = new Presence(Presence.Type.available);
		presence.setStatus("in riunione");
		connection.sendPacket(presence);
		// The presence's status text is stored on the contact as its status_text.
		AndroidHost.await(() -> "in riunione".equals(DatabaseManager.getInstance().getContact(friend.getJid()).getStatus_text()));
		// Only the friend's own client is closed; the app's service is reset by the next setup.
		connection.disconnect();
	}
}
