/*
 * Builds a vCard from the stored user's JID, picture, nickname, name and surname, and sends it
 * through VCardManager. If the task is tied to a stored resend operation, that operation is
 * removed only after the send. Exceptions from sendVcard propagate before the removal, so the
 * operation stays stored.
 */
package com.garrevex.whichapp.tasks;

import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.chat.VCardManager;
import com.garrevex.whichapp.dao.User;
import com.garrevex.whichapp.services.WhichAppService;

import org.jivesoftware.smack.SmackException.NoResponseException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class VCardUpdateTask implements Task {

	private static String	logTag	= VCardUpdateTask.class.getSimpleName();

	private long			operationId	= -1L;

	/**
	 * The Long is unboxed here, so passing null throws NullPointerException. Pass -1 when there is
	 * no stored operation.
	 */
	public VCardUpdateTask(Long operationId) {
		this.operationId = operationId;
	}

	@Override
	public void execute(WhichAppService whichAppService) throws NotConnectedException, NoResponseException, XMPPErrorException {
		User user = DatabaseManager.getInstance().getUser();
		VCard vCard = new VCard();
		VCardManager.getInstance().fillVCard(user.getJid(), user.getBase64PictureString(), user.getNickname(), vCard, user.getName(), user.getSurname());

		// Save vCard information
		VCardManager.getInstance().sendVcard(vCard);

		if (operationId != -1L) {
			DatabaseManager.getInstance().removeToReSendOperation(operationId);
		}
	}

	@Override
	public void onFalureOperation() {

	}
}
