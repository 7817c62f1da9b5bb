/*
 * Tests start the app's service as a user stored through Hosts and wait, using AndroidHost.await,
 * until ConnectionManager reports a given ConnectionState; they also check the service flag kept
 * in AppPreferences. Each test begins in a fresh simulated process. The second test cuts the XMPP
 * connection by hand, stores a message that has not been sent, and calls AlarmReceiver directly to
 * see the connection come back authenticated.
 */
package com.garrevex.whichapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import android.content.Intent;

import com.garrevex.whichapp.chat.AppPreferences;
import com.garrevex.whichapp.chat.ConnectionManager;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.dao.Message;
import com.garrevex.whichapp.dao.User;
import com.garrevex.whichapp.enums.ConnectionState;
import com.garrevex.whichapp.enums.MessageStatus;
import com.garrevex.whichapp.receiver.AlarmReceiver;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 12: WhichAppService connects and logs in as the stored user.
 */
@RunWith(WhichAppTestRunner.class)
public class ConnectionTest {

	/**
	 * Runs before every test, so no connection or preference set by the previous test carries
	 * over.
	 */
	@Before
	public void newProcess() throws Exception {
		AndroidHost.newProcess();
	}

	/**
	 * Polls until the current state equals the one asked for; ContactsTest and GroupTest reuse it
	 * to wait for login.
	 */
	static void awaitState(ConnectionState state) throws Exception {
		AndroidHost.await(() -> state.equals(currentState()));
	}

	private static ConnectionState currentState() {
		// Until the service has built its connection, getConnectionState throws
		// NullPointerException. Returning null for that case lets awaitState keep polling instead
		// of failing the test.
		try {
			return ConnectionManager.getConnectionState();
		} catch (NullPointerException noConnectionYet) {
			return null;
		}
	}

	@Test
	public void serviceLogsInAsStoredUser() throws Exception {
		Hosts.storeRegisteredUser("+393330000001");
		AndroidHost.service();
		awaitState(ConnectionState.AUTHENTICATED);
		assertTrue(AppPreferences.getInstance().isServiceOn());
		// stopped, the service logs out and says it is off
		AndroidHost.service().onDestroy();
		awaitState(ConnectionState.DISCONNECTED);
		assertFalse(AppPreferences.getInstance().isServiceOn());
	}

	@Test
	public void alarmRestoresDroppedConnectionWhenMessagesWait() throws Exception {
		User user = Hosts.storeRegisteredUser("+393330000002");
		AndroidHost.service();
		awaitState(ConnectionState.AUTHENTICATED);
		((XMPPTCPConnection) ConnectionManager.getInstance().getConnection()).disconnect();
		// The socket is closed on the client itself, not through the service, and the state is
		// read at once without polling.
		assertEquals(ConnectionState.DISCONNECTED, currentState());

		Message waiting = new Message();
		waiting.setPacketId("wait1");
		waiting.setFrom(user.getJid());
		waiting.setTo(user.getJid());
		waiting.setBody("hello");
		waiting.setIncoming(false);
		waiting.setIsGhost(false);
		waiting.setGhostRemoved(false);
		// Stored with status CREATED, by its ordinal, this is the waiting message the test's name
		// refers to.
		waiting.setStatus(MessageStatus.CREATED.ordinal());
		DatabaseManager.getInstance().insertOrUpdateMessage(waiting);
		// The receiver is called directly with an empty intent rather than through a scheduled
		// alarm.
		new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
		AndroidHost.await(() -> ConnectionManager.getInstance().getConnection().isAuthenticated());
	}
}
