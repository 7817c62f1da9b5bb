package com.garrevex.whichapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garrevex.whichapp.chat.ConnectionManager;
import com.garrevex.whichapp.enums.ConnectionState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Job 12: WhichAppService connects and logs in as the stored user.
 */
@RunWith(WhichAppTestRunner.class)
public class ConnectionTest {

	@Before
	public void newProcess() throws Exception {
		AndroidHost.newProcess();
	}

	/** Runs the main looper and the service's started tasks until the state is reached. */
	static void awaitState(ConnectionState state) throws InterruptedException {
		for (int i = 0; i < 150 && !state.equals(currentState()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AndroidHost.deliverStartedServices();
			Thread.sleep(100);
		}
		assertEquals(state, currentState());
	}

	private static ConnectionState currentState() {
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
	}
}
