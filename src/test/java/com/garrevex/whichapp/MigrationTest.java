/*
 * Checks that MainActivity moves a legacy whichapp.db into the app's database and then lets the
 * user tap on. legacyDatabase builds that file with one accounts row and two message rows for a
 * user registered through the backend. Each test builds MainActivity, polls its readyToBegin flag
 * through awaitReady, then checks the migration result, the database contents and the next screen,
 * or the error dialog. The error test stops the backend and afterwards clears the cached instance
 * so a new one starts for later tests.
 */
package com.garrevex.whichapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.dao.Chat;
import com.garrevex.whichapp.dao.Message;
import com.garrevex.whichapp.dao.User;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import it.whichapp.R;

/**
 * Job 1: a legacy whichapp.db is moved into the new database behind the splash, then "tap to
 * begin" opens the next screen.
 */
@RunWith(WhichAppTestRunner.class)
public class MigrationTest {

	/**
	 * The peer in both legacy messages; after migration the chat is looked up by this JID.
	 */
	private static final String PEER = "393330000099@messages.chatservice.example";

	@Before
	public void newProcess() throws Exception {
		AndroidHost.newProcess();
	}

	/**
	 * Every row names the peer's full JID with the androidphone resource, while the account column
	 * takes whatever JID the caller passes, here the full own JID.
	 */
	private static void message(SQLiteDatabase db, String account, String text, String time, String incoming, String id) {
		ContentValues row = new ContentValues();
		row.put("account", account);
		row.put("user", PEER + "/androidphone");
		row.put("resource", "androidphone");
		row.put("text", text);
		row.put("timestamp", time);
		row.put("incoming", incoming);
		row.put("read", "1");
		row.put("packet_id", id);
		db.insert("messages", null, row);
	}

	/** A legacy whichapp.db holding the account and two messages with the peer. */
	private static File legacyDatabase(User registered) {
		String account = registered.getJid().split("@")[0];
		File legacy = RuntimeEnvironment.getApplication().getDatabasePath("whichapp.db");
		legacy.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(legacy, null);
		// Every column is TEXT, so times, flags and ids are stored as strings, for example
		// timestamp "1000" and incoming "1".
		db.execSQL("CREATE TABLE accounts (user_name TEXT, password TEXT, resource TEXT, whichapp_id TEXT, status_text TEXT)");
		db.execSQL("CREATE TABLE messages (account TEXT, user TEXT, resource TEXT, text TEXT, timestamp TEXT,"
				+ " delay_timestamp TEXT, incoming TEXT, read TEXT, sent TEXT, error TEXT, tag TEXT,"
				+ " original_message TEXT, name TEXT, delivered TEXT, packet_id TEXT)");
		ContentValues row = new ContentValues();
		row.put("user_name", account);
		row.put("password", registered.getPin());
		row.put("resource", "androidphone");
		row.put("whichapp_id", registered.getUserid());
		row.put("status_text", "hello");
		db.insert("accounts", null, row);
		// One incoming ("1") and one outgoing ("0") message at times 1000 and 2000, so the
		// migrated chat must hold exactly two messages.
		message(db, registered.getJid(), "ciao", "1000", "1", "p1");
		message(db, registered.getJid(), "come stai", "2000", "0", "p2");
		db.close();
		return legacy;
	}

	private static void awaitReady(MainActivity main) throws InterruptedException {
		// At most 100 rounds of about 100 ms, roughly ten seconds; each round drains the main
		// looper so results posted from background work reach the activity before the flag is read
		// again.
		for (int i = 0; i < 100 && !main.readyToBegin; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertTrue(main.readyToBegin);
	}

	@Test
	public void legacyDatabaseIsMigratedThenTapBegins() throws Exception {
		User registered = Hosts.register("+393330000010");
		File legacy = legacyDatabase(registered);

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		// the user leaves and comes back while the migration waits for the backend: it runs once
		synchronized (Hosts.backend()) {
			controller.setup().pause().resume();
		}
		MainActivity main = controller.get();
		awaitReady(main);
		// AsyncTasks run one after the other: this one ends after any migration queued before it
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... unused) {
				return null;
			}
		}.execute().get(30, TimeUnit.SECONDS);
		// Runs what the finished tasks posted to the main thread, so the result and the bottom
		// text are set before they are checked.
		shadowOf(Looper.getMainLooper()).idle();
		// A result of 1 is what a single successful migration leaves; the legacy file must then be
		// gone and the JID and pin carried over from the accounts row.
		assertEquals(1, main.migrationResult);
		assertEquals(main.getString(R.string.taptobegin),
				((TextView) main.findViewById(R.id.text_migraton_bottom)).getText().toString());
		assertFalse(legacy.exists());
		User user = DatabaseManager.getInstance().getUser();
		assertEquals(registered.getJid(), user.getJid());
		assertEquals(registered.getPin(), user.getPin());
		Chat chat = DatabaseManager.getInstance().getChat(PEER);
		List<Message> messages = DatabaseManager.getInstance().getChatMessageList(chat.getId(), 10, false);
		assertEquals(2, messages.size());

		// Called directly with a null view; in this fresh process no profile-complete flag was
		// set, so the expected next screen is ProfileActivity.
		main.tapToBegin(null);
		assertEquals(ProfileActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void migrationErrorStaysUntilConfirmed() throws Exception {
		// A newly registered account fills the legacy file, then the backend is stopped so the
		// migration's calls to it fail.
		legacyDatabase(Hosts.register(Hosts.newNumber()));
		Hosts.backend().stop();
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			awaitReady(main);
			main.tapToBegin(null);
			// The error shows the connection error string, and the activity stays open until the
			// dialog's positive button is clicked.
			assertEquals(main.getString(R.string.connection_errore_message), RegistrationTest.lastDialogMessage());
			assertFalse(main.isFinishing());
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(main.isFinishing());
		} finally {
			// Removing the property makes the next Hosts.backend() start a new backend, since the
			// stopped one would otherwise still be handed out to later tests.
			System.getProperties().remove("whichapp.backend");
			Hosts.backend();
		}
	}
}
