/*
 * Task that loads one contact's vCard over the shared XMPP connection; on failure it stores a
 * type-5 re-send record keyed by the jid so the load can be retried.
 */
package com.garrevex.whichapp.tasks;

import com.garrevex.whichapp.dao.ToReSendOperations;
import com.garrevex.whichapp.chat.ConnectionManager;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.services.WhichAppService;
import com.garrevex.whichapp.util.AppUtils;

import org.jivesoftware.smack.SmackException.NoResponseException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

@SuppressWarnings("serial")
public class LoadVCardTask implements Task {

	private String jid = null;
	/**
	 * -1 marks a task not built from a stored re-send record, so nothing is deleted after loading.
	 */
	private long toReSendId = -1;

	public LoadVCardTask (String jid, long toReSendId) {
		this.jid = jid;
		this.toReSendId = toReSendId;
	}
	
	@Override
	public void execute(WhichAppService whichAppService) throws NoResponseException, XMPPErrorException, NotConnectedException {
		// A null jid makes execute do nothing.
		if (jid != null) {
			AppUtils.removeResourcesIfExist(jid);
			VCard vcard = new VCard();
			XMPPConnection connection = ConnectionManager.getInstance().getConnection();
			// Throws on no reply, an error reply or a lost connection, so the record deletion
			// below is skipped.
			vcard.load(connection, jid);
			if (toReSendId != -1)
				DatabaseManager.getInstance().removeToReSendOperation(toReSendId);
		}
	}

	@Override
	public void onFalureOperation() {
		final ToReSendOperations toReSendOperations = new ToReSendOperations();
		// 5: vCard update operation
		toReSendOperations.setType(5);
		toReSendOperations.setForeingKeyValue(jid);
		DatabaseManager.getInstance().insertOrUpdateToResendOperations(toReSendOperations);
	}

}
