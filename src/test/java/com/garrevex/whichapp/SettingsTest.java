/*
 * Tests the settings screen for a registered user whose service is already AUTHENTICATED. The
 * first test changes the connection label, the language, public profile and the status text. It
 * checks each change where it lands: preferences, the local database, the backend's user detail,
 * the user's own vCard, and the presence seen by a second login. The second test clicks through
 * the entries and checks the intent each one starts, popping them in click order.
 */
package com.garrevex.whichapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrevex.whichapp.chat.AppPreferences;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.dao.User;
import com.garrevex.whichapp.emoji.EmojiTable;
import com.garrevex.whichapp.enums.ConnectionState;
import com.garrevex.whichapp.json.ContactJsn;
import com.garrevex.whichapp.receiver.BroadcastSender;
import com.garrevex.whichapp.util.AppUtils;

import it.whichapp.R;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Job 10: the settings screen, the screens it opens and the status editor, for a registered user
 * whose service is logged in.
 */
@RunWith(WhichAppTestRunner.class)
public class SettingsTest {

	private User user;

	@Before
	public void loggedIn() throws Exception {
		// The order matters: a fresh process and backend, then a registered user stored in the
		// app, then the service started, and only then the wait for the AUTHENTICATED state.
		RegistrationTest.newProcessWithHosts();
		user = Hosts.storeRegisteredUser(Hosts.newNumber());
		AndroidHost.service();
		ConnectionTest.awaitState(ConnectionState.AUTHENTICATED);
	}

	private static SettingActivity openSettings() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Idling the main looper runs the work the settings screen posted during setup, so the
		// labels hold their values before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
		return settings;
	}

	/**
	 * The backend's own record of the user, independent of what the app stored locally.
	 */
	private ContactJsn backendDetail() {
		return AppUtils.getObjectFromJson(Hosts.get("/GetUserDetail.aspx", "u=" + user.getJid()), ContactJsn.class);
	}

	@Test
	public void settingsReachTheBackendAndTheServer() throws Exception {
		SettingActivity settings = openSettings();
		TextView state = (TextView) settings.findViewById(R.id.statetw);
		assertEquals(settings.getString(R.string.connected), state.getText().toString());
		BroadcastSender.getInstance().sendResult("connecting", "com.garrevex.newwhichapp.CONNECTION_STATUS");
		// The broadcast is only delivered once the main looper idles, so the label is checked
		// after that.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(settings.getString(R.string.connecting), state.getText().toString());

		// language: setlanguage on the backend, the vCard's nickname takes the new suffix
		((Spinner) settings.findViewById(R.id.spinnerLanguages)).setSelection(2);
		AndroidHost.await(() -> settings.getString(R.string.update_language_message).equals(RegistrationTest.lastDialogMessage()));
		assertEquals("fr", AppPreferences.getInstance().getLoclale());
		// The backend's setlanguage replaces the nickname's last three characters with "_" plus
		// the locale, so a nickname ending in "_en" ends in "_fr".
		assertTrue(backendDetail().getNickname().endsWith("_fr"));
		assertTrue(DatabaseManager.getInstance().getUser().getNickname().endsWith("_fr"));
		assertTrue(ProfileTest.ownVCard(user).getNickName().endsWith("_fr"));

		// public profile
		settings.findViewById(R.id.toggleButtonPublic).performClick();
		AndroidHost.await(() -> AppPreferences.getInstance().isPublicProfile());
		assertEquals("Y", backendDetail().getIsPublic());

		// status text with an emoji, sent as presence (seen by the user's other resource)
		BlockingQueue<Presence> presences = new ArrayBlockingQueue<>(10);
		// A second login with the same account, as another resource, receives the presences the
		// app's own connection sends.
		XMPPTCPConnection otherResource = Hosts.login(user);
		try {
			otherResource.addPacketListener(packet -> presences.offer((Presence) packet), new PacketTypeFilter(Presence.class));
			ChatActivityTest.click(settings, R.string.label_status);
			Intent next = shadowOf(settings).getNextStartedActivity();
			StatusEditor editor = Robolectric.buildActivity(StatusEditor.class, next).setup().get();
			EditText status = (EditText) editor.findViewById(R.id.ed_status);
			status.setText("In riunione");
			// The cursor is moved to the end so the picked emoji is inserted after the typed text.
			status.setSelection(status.length());
			editor.findViewById(R.id.chat_open_emoview).performClick();
			View picker = editor.findViewById(R.id.fragment_emoji);
			assertEquals(View.VISIBLE, picker.getVisibility());
			GridView grid = findGrid(picker);
			// Item 0 of the grid is expected to insert EmojiTable.EMOJIS[0], as the next assertion
			// checks.
			grid.performItemClick(null, 0, 0);
			String text = "In riunione" + EmojiTable.EMOJIS[0].getEmoji();
			assertEquals(text, status.getText().toString());
			shadowOf(editor).clickMenuItem(R.id.status_done);
			AndroidHost.deliverStartedServices();
			Presence presence;
			// Skips earlier presences until one carries the new status text. A poll that waits 10
			// seconds without a presence gives null and ends the loop.
			do {
				presence = presences.poll(10, TimeUnit.SECONDS);
			} while (presence != null && !text.equals(presence.getStatus()));
			assertEquals(text, presence.getStatus());
			assertEquals(text, DatabaseManager.getInstance().getUser().getStatus_text());
		} finally {
			otherResource.disconnect();
		}
	}

	/**
	 * Depth-first search that returns the first GridView in child order, or null when there is
	 * none. Views that are not a ViewGroup end the loop at once.
	 */
	private static GridView findGrid(View view) {
		if (view instanceof GridView) {
			return (GridView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			GridView grid = findGrid(((ViewGroup) view).getChildAt(i));
			if (grid != null) {
				return grid;
			}
		}
		return null;
	}

	@Test
	public void settingsOpenTheirScreens() throws Exception {
		SettingActivity settings = openSettings();

		ChatActivityTest.click(settings, R.string.label_privacy);
		// Each getNextStartedActivity call removes the intent it returns, so every click is
		// followed by exactly one read, in order.
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());
		PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, next).setup().get();
		ChatActivityTest.click(privacy, R.string.label_blocked_users);
		assertEquals(AddToBlackListActivity.class.getName(),
				shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());

		ChatActivityTest.click(settings, R.string.label_credits);
		CreditsActivity credits = Robolectric.buildActivity(CreditsActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		String versionName = settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName;
		assertEquals(settings.getString(R.string.version, versionName),
				((TextView) credits.findViewById(R.id.version)).getText().toString());
		credits.findViewById(R.id.faq).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(credits).getNextStartedActivity().getAction());
		credits.findViewById(R.id.contacts).performClick();
		// The started intent wraps the mail intent in EXTRA_INTENT, so the action is checked on
		// the inner intent.
		Intent mail = shadowOf(credits).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());

		ChatActivityTest.click(settings, R.string.report_problem);
		Intent report = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, report.getAction());

		ChatActivityTest.click(settings, R.string.label_profile);
		assertEquals(ProfileActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}
}
