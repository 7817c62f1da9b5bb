/*
 * Tests build and use groups through the app's screens under Robolectric, while other registered
 * users act as plain Smack clients (Member) logged in to the same XMPP server. Results are checked
 * both in the app's database and in backend replies fetched through Hosts. Setup stores the app's
 * user, makes two backend friends b and c, starts the service and waits for authentication;
 * teardown disconnects those two clients. Helpers pick popup-menu items, answer
 * startActivityForResult calls with a started activity's result, act out the camera and crop
 * steps, and walk the two-step group creation. XMPP traffic and app tasks finish on other threads,
 * so nearly every check polls with await, either on a true condition or on a value that becomes
 * non-null.
 */
package com.garrevex.whichapp;

import static com.garrevex.whichapp.AndroidHost.await;
import static com.garrevex.whichapp.Hosts.newNumber;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.dao.Chat;
import com.garrevex.whichapp.dao.Message;
import com.garrevex.whichapp.dao.User;
import com.garrevex.whichapp.enums.ConnectionState;
import com.garrevex.whichapp.enums.MessageStatus;
import com.garrevex.whichapp.request.BaseTask;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;
import com.garrevex.whichapp.util.DateUtils;
import com.garrevex.whichapp.whichappPacket.CommandExtension;
import com.garrevex.whichapp.whichappPacket.LeaveRoomExtension;
import com.garrevex.whichapp.whichappPacket.SenderExtension;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.xdata.Form;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import it.whichapp.R;

/**
 * Job 9: groups from their screens against prosody (MUC) and the backend stand-in; the members
 * are plain Smack clients logged in as registered users.
 */
@RunWith(WhichAppTestRunner.class)
public class GroupTest {

	/** A registered user logged in with a plain Smack client; it keeps what it receives. */
	static final class Member {
		final User user;
		final XMPPTCPConnection connection;
		/**
		 * Synchronized because Smack's listener thread adds packets while the test thread reads
		 * them through got.
		 */
		final List<Packet> inbox = Collections.synchronizedList(new ArrayList<Packet>());
		/**
		 * Room jids from MUC invitations, in order of arrival; joinOnInvitation uses only the
		 * first.
		 */
		final List<String> invitations = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * Null until joinOnInvitation or bInvitesMe sets it.
		 */
		MultiUserChat room;

		Member(User user) throws Exception {
			this.user = user;
			connection = Hosts.login(user);
			// A filter on Packet.class accepts every packet, so the inbox keeps messages,
			// presences and IQs alike.
			connection.addPacketListener(packet -> inbox.add(packet), new PacketTypeFilter(Packet.class));
			MultiUserChat.addInvitationListener(connection, (conn, room, inviter, reason, password, message) -> invitations.add(room));
		}

		/** Joins the room it was invited to. */
		void joinOnInvitation() throws Exception {
			// await returns the first invitation's room jid once one has arrived; while the list
			// is empty the lambda yields null and polling goes on.
			String jid = await(() -> invitations.isEmpty() ? null : invitations.get(0));
			room = new MultiUserChat(connection, jid);
			// The user's nickname doubles as the nickname in the room.
			room.join(user.getNickname());
		}

		/** The first message whose body holds the text. */
		org.jivesoftware.smack.packet.Message got(String text) {
			// Same search as ChatActivityTest.got, over this member's inbox only.
			return ChatActivityTest.got(inbox, text);
		}
	}

	User me;
	Member b, c;

	@Before
	public void creatorAndTwoFriends() throws Exception {
		AndroidHost.newProcess();
		me = Hosts.storeRegisteredUser(newNumber());
		// Both friends are registered, friended on the backend and stored as contacts before the
		// service starts.
		b = new Member(friend(Hosts.register(newNumber())));
		c = new Member(friend(Hosts.register(newNumber())));
		AndroidHost.service();
		ConnectionTest.awaitState(ConnectionState.AUTHENTICATED);
	}

	@After
	public void disconnectMembers() throws Exception {
		// The null check covers a setup that failed before both members existed; a member made
		// inside a test is disconnected by that test.
		for (Member member : new Member[] { b, c })
			if (member != null && member.connection.isConnected())
				member.connection.disconnect();
	}

		/** Friends through the backend, stored as the roster sync stores a contact. */
	User friend(User other) {
		// Fails with the full reply as its message unless the backend answers with code 0.
		String reply = Hosts.get("/AddFriend.aspx", "j=" + me.getJid() + "&jf=" + other.getJid());
		assertTrue(reply, reply.contains("\"code\":\"0\""));
		Hosts.storeContact(other);
		return other;
	}
	/** Taps the view and picks the item of the popup menu it opens. */
	static void choose(View view, int item) {
		view.performClick();
		// Relies on the click having just shown a PopupMenu; the item's listener is then called
		// directly with the item found by id.
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
	}

	/** Answers the activity's pending request with what the started activity set as its result. */
	static void answer(Activity activity, Activity started) {
		// Consumes the activity's next for-result intent and delivers to it the result code and
		// intent that started set.
		ShadowActivity shadow = shadowOf(started);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				shadow.getResultCode(), shadow.getResultIntent());
	}

	/** Acts as the camera: writes a picture where the capture intent says. */
	static void takePicture(Activity activity, int color) throws Exception {
		// Only peeked, so the capture request stays queued until its result is delivered below.
		Intent capture = shadowOf(activity).peekNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// A 300 by 200 picture in the given color stands for the camera shot.
		Bitmap shot = PictureTest.bitmap(300, 200, color);
		// The descriptor stays open: closing a ParcelFileDescriptor needs java.io opened to Robolectric.
		try (OutputStream out = new FileOutputStream(activity.getContentResolver()
				.openFileDescriptor((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), "w").getFileDescriptor())) {
			// Written as JPEG at quality 90 to the file behind the capture intent's EXTRA_OUTPUT
			// uri.
			shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Delivering the capture result makes the activity start CropImage. That crop is built
		// from the queued intent, and answer then consumes the crop request with the crop's
		// result.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent());
		CropImage crop = Robolectric.buildActivity(CropImage.class,
				shadowOf(activity).peekNextStartedActivityForResult().intent).setup().get();
		answer(activity, crop);
	}

	/** Step one (name with emoji, picture from the camera), step two (b by search, c by the chooser), create. */
	String createGroup(String name) throws Exception {
		// Step one with no name would show a validation dialog; see
		// creationNeedsNameAndTwoMembers.
		CreateGroupStepOneActivity one = Robolectric.buildActivity(CreateGroupStepOneActivity.class).setup().get();
		((EditText) one.findViewById(R.id.muc_room)).setText(name);
		choose(one.findViewById(R.id.roudedIW), R.id.photo);
		takePicture(one, 0xff3366cc);
		// Once a picture is set, the image_text view is gone.
		assertEquals(View.GONE, one.findViewById(R.id.image_text).getVisibility());
		one.onOptionsItemSelected(new RoboMenuItem(R.id.create));
		Intent next = shadowOf(one).getNextStartedActivity();
		String roomJid = next.getStringExtra("roomJid");
		// The room jid is the creator's jid without its service, an underscore, the encoded name,
		// then a last underscore and a suffix, at the conference domain. The check covers
		// everything before the last underscore, so the suffix may be anything.
		assertEquals(AppUtils.removeService(me.getJid()) + "_" + AppUtils.encode(name), roomJid.substring(0, roomJid.lastIndexOf('_')));
		assertTrue(roomJid.endsWith("@" + AppLogger.conferenceDomain));

		CreateGroupStepTwoActivity two = Robolectric.buildActivity(CreateGroupStepTwoActivity.class, next).setup().get();
		((EditText) two.findViewById(R.id.textViewSearch)).setText(AppUtils.removeLocale(b.user.getNickname()));
		// The search, by b's nickname without its locale, must find exactly b.
		ListView found = (ListView) two.findViewById(R.id.list_toadd_roadster);
		assertEquals(1, found.getAdapter().getCount());
		found.getAdapter().getView(0, null, found).performClick();
		// updateAll(null) opens the multiple-selection chooser for a result.
		two.updateAll(null);
		ListViewMultipleSelectionActivity chooser = Robolectric.buildActivity(ListViewMultipleSelectionActivity.class,
				shadowOf(two).peekNextStartedActivityForResult().intent).setup().get();
		ListView choices = (ListView) chooser.findViewById(R.id.list);
		// Only one row is offered: b, already picked by search, is left out, so the row is c.
		assertEquals(1, choices.getAdapter().getCount());
		((android.widget.CheckBox) choices.getAdapter().getView(0, null, choices).findViewById(R.id.checkBox)).setChecked(true);
		chooser.findViewById(R.id.testbutton).performClick();
		answer(two, chooser);
		// b from the search plus c from the chooser.
		assertEquals(2, two.invitedContacts.size());

		two.onOptionsItemSelected(new RoboMenuItem(R.id.create));
		// Creation ends by finishing step two, which is what the await watches for.
		await(() -> two.isFinishing());
		return roomJid;
	}

	/**
	 * Scans up to 100 messages of the room's chat for an exact body match and returns null when
	 * there is none, so await keeps polling. The chat must exist, or getId throws.
	 */
	static Message stored(String roomJid, String body) {
		for (Message message : DatabaseManager.getInstance().getChatMessageList(
				DatabaseManager.getInstance().getChat(roomJid).getId(), 100, false))
			if (body.equals(message.getBody()))
				return message;
		return null;
	}

	@Test
	public void createdGroupTalksBothWays() throws Exception {
		// The emoji is written as a surrogate pair, so the encoding in the room jid sees
		// characters outside the basic plane.
		String room = createGroup("Amici \uD83D\uDE00");
		// the room's first message opens a Smack chat, and WhichAppChatManager renames the group after its jid
		Chat chat = await(() -> {
			// Polls until the stored chat's name equals the name derived from the jid.
			Chat stored = DatabaseManager.getInstance().getChat(room);
			return AppUtils.getGroupNameFromJid(room).equals(stored.getChatName()) ? stored : null;
		});
		assertEquals(me.getJid(), chat.getAdmin());
		// The backend's group-image reply must carry code 100 once creation is done.
		assertTrue(Hosts.get("/GetGroupImage.aspx", "j=" + room + "&h=0").contains("\"code\":\"100\""));
		b.joinOnInvitation();
		c.joinOnInvitation();
		assertTrue(b.room.isJoined() && c.room.isJoined());

		ChatActivity screen = Robolectric.buildActivity(ChatActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("jid", room)).setup().get();
		((EditText) screen.findViewById(R.id.messageEditText)).setText("ciao gruppo");
		ChatActivityTest.click(screen, R.string.chat_send);
		// Delivered through the room, the message carries a sender extension naming the app's
		// user.
		assertEquals(me.getJid(), ((SenderExtension) await(() -> b.got("ciao gruppo")).getExtension("sender", "whichapp")).getJid());
		assertNotNull(await(() -> c.got("ciao gruppo")));
		// The stored copy is polled until its status equals SENT's ordinal.
		await(() -> MessageStatus.SENT.ordinal() == stored(room, "ciao gruppo").getStatus().intValue());

		b.room.sendMessage("ciao da b");
		Message fromB = await(() -> stored(room, "ciao da b"));
		// b's message is stored as incoming, with b's nickname as its name.
		assertTrue(fromB.getIncoming());
		assertEquals(b.user.getNickname(), fromB.getName());
		c.room.sendMessage("ciao da c");
		assertNotNull(await(() -> b.got("ciao da c")));
		await(() -> stored(room, "ciao da c"));
		// Passes once c's nickname, without its locale, appears as text anywhere in the chat
		// screen's views.
		await(() -> {
			ArrayList<View> names = new ArrayList<View>();
			screen.getWindow().getDecorView().findViewsWithText(names, AppUtils.removeLocale(c.user.getNickname()),
					View.FIND_VIEWS_WITH_TEXT);
			return !names.isEmpty();
		});
		// the group picture's upload kept its reply to itself
		assertEquals("{\"code\":\"1111\"}", BaseTask.defaultResponse);
	}

	/** The room's participants as the backend tells GroupParticipantsTask. */
	static String participants(String room) {
		// The backend is asked for the room id alone, the part of the jid before the "@".
		return Hosts.get("/GetRoomParticipantsAndroid.aspx", "rid=" + room.split("@")[0]);
	}

	static GroupDetailActivity openDetails(String room) throws Exception {
		GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class).putExtra("jid", room)).setup().get();
		// Details load in the background; a non-empty member list means they have arrived.
		await(() -> !detail.groupMembers.isEmpty());
		return detail;
	}

	@Test
	public void adminSeesDetailsRemovesMemberAndChangesPicture() throws Exception {
		String room = createGroup("Escursione Dolomiti");
		// the creation's notices are in the room before the members join
		await(() -> DatabaseManager.getInstance().getToSendMessages().isEmpty());
		// The app's send queue was awaited empty above, so the notices were sent before the
		// members join.
		b.joinOnInvitation();
		c.joinOnInvitation();
		// the room's history reaches a new member marked as delayed
		await(() -> ChatActivityTest.first(b.inbox, packet -> packet.getExtension("delay", "urn:xmpp:delay") != null));
		GroupDetailActivity detail = openDetails(room);
		// The app's user, b and c.
		assertEquals(3, detail.groupMembers.size());
		assertTrue(detail.adminMenuEnabled);
		assertEquals(detail.getString(R.string.group_count_message, 3),
				((TextView) detail.findViewById(R.id.textViewGroupDetailCount)).getText().toString());
		assertEquals(detail.getString(R.string.date_group_create_message, DateUtils.getFormattedDate(new Date())),
				((TextView) detail.findViewById(R.id.textViewCreatonDate)).getText().toString());
		RoboMenu menu = new RoboMenu(detail);
		detail.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.muc_invite).isVisible());

		ListView list = (ListView) detail.findViewById(R.id.listView1);
		// Member order is not fixed, so b's and c's rows are found by jid; a row stays -1 if
		// missing.
		int bRow = -1, cRow = -1;
		for (int i = 0; i < detail.groupMembers.size(); i++) {
			if (detail.groupMembers.get(i).getJabberid().equals(b.user.getJid())) bRow = i;
			if (detail.groupMembers.get(i).getJabberid().equals(c.user.getJid())) cRow = i;
		}
		// Clicking a member's row opens that member's profile.
		detail.participantAdapter.getView(bRow, null, list).performClick();
		Intent profile = shadowOf(detail).getNextStartedActivity();
		assertEquals(ContactProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(b.user.getJid(), profile.getStringExtra("jid"));

		// The delete icon on c's row removes c from the local list, from the backend's
		// participants, and sends c a leave notice with its extension.
		detail.participantAdapter.getView(cRow, null, list).findViewById(R.id.imageViewDel).performClick();
		await(() -> detail.groupMembers.size() == 2);
		await(() -> !participants(room).contains(c.user.getJid()));
		org.jivesoftware.smack.packet.Message notice = await(() -> c.got("WHICHAPPLEAVEROOM"));
		assertNotNull(notice.getExtension("whichappleaveroom", "whichapp"));

		// the admin invites d from the menu's chooser
		Member d = new Member(friend(Hosts.register(newNumber())));
		// d is registered, friended and logged in partway through the test, so the admin has a
		// contact left to invite.
		try {
			assertTrue(detail.onOptionsItemSelected(new RoboMenuItem(R.id.muc_invite)));
			ListViewMultipleSelectionActivity chooser = Robolectric.buildActivity(ListViewMultipleSelectionActivity.class,
					shadowOf(detail).peekNextStartedActivityForResult().intent).setup().get();
			// Two of the three stored contacts are offered.
			assertEquals(2, chooser.filteredContacts.size());
			// Filtering by d's nickname puts d's row first, and that row is checked.
			chooser.onQueryTextChange(AppUtils.removeLocale(d.user.getNickname()));
			ListView choices = (ListView) chooser.findViewById(R.id.list);
			((android.widget.CheckBox) choices.getAdapter().getView(0, null, choices).findViewById(R.id.checkBox)).setChecked(true);
			chooser.findViewById(R.id.testbutton).performClick();
			answer(detail, chooser);
			d.joinOnInvitation();
			await(() -> detail.groupMembers.size() == 3);
		} finally {
			// Disconnected here even on failure, since teardown only handles b and c.
			d.connection.disconnect();
		}

		// the admin changes the picture from the gallery; the members are told through the room
		String before = Hosts.get("/GetGroupImage.aspx", "j=" + room + "&h=0");
		choose(detail.findViewById(R.id.groupImage), R.id.picture);
		File picked = PictureTest.jpegFile("picked.jpg", PictureTest.bitmap(200, 300, 0xff00aa00));
		// The gallery's answer is a file uri for a 200 by 300 picture; cropping follows as it does
		// for the camera.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		CropImage crop = Robolectric.buildActivity(CropImage.class,
				shadowOf(detail).peekNextStartedActivityForResult().intent).setup().get();
		answer(detail, crop);
		await(() -> !before.equals(Hosts.get("/GetGroupImage.aspx", "j=" + room + "&h=0")));
		// live, not the room's history of the creation's notice
		await(() -> ChatActivityTest.first(b.inbox, packet -> packet.getExtension("command", "whichapp") != null
				&& packet.getExtension("delay", "urn:xmpp:delay") == null
				&& AppLogger.photoGroupUpdateAction.equals(((CommandExtension) packet.getExtension("command", "whichapp")).getCommandValue())));
		// the creator's chat loads the new picture from the link the backend gives
		await(() -> DatabaseManager.getInstance().getChat(room).getProfilePicture());
	}

	/** b makes a members-only room as CreateRoomTask does and invites the app's user. */
	String bInvitesMe() throws Exception {
		// Built the way CreateRoomTask is shown to build it: b's jid without its service, the
		// percent-encoded name between underscores, and a time in milliseconds so each run gets a
		// new room.
		String room = AppUtils.removeService(b.user.getJid()) + "_gita%20al%20lago_" + System.currentTimeMillis() + "@" + AppLogger.conferenceDomain;
		b.room = new MultiUserChat(b.connection, room);
		b.room.create(b.user.getNickname());
		Form answer = b.room.getConfigurationForm().createAnswerForm();
		// The room is members-only, so the invited user is also granted membership in order to
		// enter.
		answer.setAnswer("muc#roomconfig_membersonly", true);
		b.room.sendConfigurationForm(answer);
		b.room.invite(me.getJid(), "Join this room");
		b.room.grantMembership(me.getJid());
		return room;
	}

	@Test
	public void invitedMemberJoinsSeesNewPictureAndLeaves() throws Exception {
		String room = bInvitesMe();
		Chat chat = await(() -> DatabaseManager.getInstance().getChat(room));
		assertTrue(chat.getIsGroupChat());
		// The app shows the name decoded from the middle part of the jid.
		assertEquals("gita al lago", chat.getChatName());
		// Two occupants: b and the app's user, who joined on the invitation.
		await(() -> b.room.getOccupantsCount() == 2);
		ChatsListActivity chats = Robolectric.buildActivity(ChatsListActivity.class).setup().get();
		// The new group is the only row in the chats list.
		assertEquals(1, ((ListView) chats.findViewById(R.id.chatList)).getAdapter().getCount());

		// b changes the picture and tells the room, as GroupDetailActivity does
		PictureTest.upload("/UploadGroupPicture.aspx?j=" + room, room, PictureTest.bitmap(100, 100, 0xffcc0000));
		// The picture-update command is built by hand and sent through the room.
		org.jivesoftware.smack.packet.Message notice = b.room.createMessage();
		notice.setBody("WHICHAPP_SPECIAL_COMMAND");
		CommandExtension command = new CommandExtension();
		command.setCommandValue(AppLogger.photoGroupUpdateAction);
		command.addItem("roomJid", room);
		notice.addExtension(command);
		b.room.sendMessage(notice);
		await(() -> DatabaseManager.getInstance().getChat(room).getProfilePicture() != null);

		GroupDetailActivity detail = openDetails(room);
		assertEquals(2, detail.groupMembers.size());
		// Not the creator, so the admin flag is off and the invite item is hidden.
		assertFalse(detail.adminMenuEnabled);
		RoboMenu menu = new RoboMenu(detail);
		detail.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.muc_invite).isVisible());
		// For a non-admin, showMenu opens PictureActivity directly rather than a popup.
		detail.showMenu(detail.findViewById(R.id.groupImage));
		Intent view = shadowOf(detail).getNextStartedActivity();
		assertEquals(PictureActivity.class.getName(), view.getComponent().getClassName());

		// Leaving asks for confirmation; once confirmed, the chat is removed locally and the app's
		// user drops out of the backend's participants.
		detail.exitEndRemoveGroup(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> DatabaseManager.getInstance().getChat(room) == null);
		await(() -> !participants(room).contains(me.getJid()));
	}

	@Test
	public void groupChatMadeAgainByAMessageHasNoAdmin() throws Exception {
		String room = bInvitesMe();
		await(() -> DatabaseManager.getInstance().getChat(room));
		await(() -> b.room.getOccupantsCount() == 2);
		// Removing the local chat and then sending a room message makes the app create the chat
		// again; the recreated chat has no admin.
		DatabaseManager.getInstance().removeChat(DatabaseManager.getInstance().getChat(room));
		b.room.sendMessage("ci sei?");
		assertNull(await(() -> DatabaseManager.getInstance().getChat(room)).getAdmin());
	}

	@Test
	public void removedMemberSeesGroupBanned() throws Exception {
		String room = bInvitesMe();
		await(() -> b.room.getOccupantsCount() == 2);
		// b removes the app's user as RemoveMemberTask does: revoke, then the leave notice to the user
		b.room.revokeMembership(me.getJid());
		// The leave notice goes to the app's user as a one-to-one chat message, after the
		// membership is revoked.
		org.jivesoftware.smack.packet.Message notice = new org.jivesoftware.smack.packet.Message(me.getJid(),
				org.jivesoftware.smack.packet.Message.Type.chat);
		notice.setBody("WHICHAPPLEAVEROOM");
		LeaveRoomExtension leave = new LeaveRoomExtension();
		leave.setRoomJid(room);
		notice.addExtension(leave);
		b.connection.sendPacket(notice);
		// Polls until the stored chat is marked banned.
		await(() -> DatabaseManager.getInstance().getChat(room).getBanned());
		assertFalse(participants(room).contains(me.getJid()));
	}

	@Test
	public void groupGoneShowsInfoNotAvailable() throws Exception {
		// The backend has no room by this jid; initChat creates only the local chat, so the
		// details screen shows info_not_available and has no members.
		String room = AppUtils.removeService(me.getJid()) + "_vecchio_1@" + AppLogger.conferenceDomain;
		com.garrevex.whichapp.chat.WhichAppChatManager.getInstance().initChat(room);
		GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class).putExtra("jid", room)).setup().get();
		await(() -> detail.getString(R.string.info_not_available).equals(RegistrationTest.lastDialogMessage()));
		assertTrue(detail.groupMembers.isEmpty());
	}

	@Test
	public void creationNeedsNameAndTwoMembers() throws Exception {
		CreateGroupStepOneActivity one = Robolectric.buildActivity(CreateGroupStepOneActivity.class).setup().get();
		// With no name, step one shows the name validation dialog and starts nothing.
		one.onOptionsItemSelected(new RoboMenuItem(R.id.create));
		assertEquals(one.getString(R.string.group_name_validation), RegistrationTest.lastDialogMessage());
		assertNull(shadowOf(one).getNextStartedActivity());

		((EditText) one.findViewById(R.id.muc_room)).setText("Solo");
		one.onOptionsItemSelected(new RoboMenuItem(R.id.create));
		CreateGroupStepTwoActivity two = Robolectric.buildActivity(CreateGroupStepTwoActivity.class,
				shadowOf(one).getNextStartedActivity()).setup().get();
		((EditText) two.findViewById(R.id.textViewSearch)).setText(AppUtils.removeLocale(b.user.getNickname()));
		ListView found = (ListView) two.findViewById(R.id.list_toadd_roadster);
		found.getAdapter().getView(0, null, found).performClick();
		// With only b invited, step two shows the contacts validation dialog, stays open and
		// stores no chat.
		two.onOptionsItemSelected(new RoboMenuItem(R.id.create));
		assertEquals(two.getString(R.string.group_contats_validation), RegistrationTest.lastDialogMessage());
		assertFalse(two.isFinishing());
		assertNull(DatabaseManager.getInstance().getChat(two.getIntent().getStringExtra("roomJid")));
	}
}
