/*
 * Task that walks every roster entry on the current XMPP connection, unlocks any entry the
 * database marks as locked, and refreshes its vCard. It also adds the shared connection receiver
 * as roster listener. Success and failure both end with the same ROSTER_UPDATED broadcast, so
 * receivers hear back either way.
 */
package com.garrevex.whichapp.tasks;

import com.garrevex.whichapp.chat.ConnectionManager;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.chat.VCardManager;
import com.garrevex.whichapp.receiver.BroadcastSender;
import com.garrevex.whichapp.receiver.ConnectionReceiver;
import com.garrevex.whichapp.services.WhichAppService;
import com.garrevex.whichapp.util.AppLogger;

import java.util.Collection;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;

public class UpdateRosterAndVCardTask implements Task {

	private static String LOG_TAG = "UpdateRoasterAndVCardTask";

	@Override
	public void execute(WhichAppService whichAppService) {
		XMPPConnection connection = ConnectionManager.getInstance()
				.getConnection();
		Roster roster = connection.getRoster();
		RosterListener rosterListener = ConnectionReceiver.getInstance();
		roster.addRosterListener(rosterListener);
		Collection<RosterEntry> entries = roster.getEntries();
		// An empty roster skips the loop but still broadcasts.
		for (RosterEntry entry : entries) {
			AppLogger.logD(LOG_TAG, "execute - update vcard"
					+ entry.getName() + " jid " + entry.getUser(),
					UpdateRosterAndVCardTask.class);

			// Locked users found in the roster are unlocked before their vCard is refreshed.
			if (DatabaseManager.getInstance().isLocked(entry.getUser()))
				DatabaseManager.getInstance().unlockUser(entry.getUser());

			VCardManager.getInstance().updateVcard(entry.getUser(), -1L);
		}

		// The task's simple class name is the broadcast payload.
		BroadcastSender.getInstance().sendResult(
				UpdateRosterAndVCardTask.class.getSimpleName(),
				"com.garrevex.newwhichapp.ROSTER_UPDATED");
	}

	@Override
	public void onFalureOperation() {
		BroadcastSender.getInstance().sendResult(
				UpdateRosterAndVCardTask.class.getSimpleName(),
				"com.garrevex.newwhichapp.ROSTER_UPDATED");
	}
}
