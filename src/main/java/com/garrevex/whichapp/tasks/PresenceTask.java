/*
 * Sends the user's status text as an available presence, and on failure queues a retry row of type
 * 0.
 */
package com.garrevex.whichapp.tasks;

import com.garrevex.whichapp.dao.ToReSendOperations;
import com.garrevex.whichapp.chat.ConnectionManager;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.services.WhichAppService;

import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.packet.Presence;

public class PresenceTask implements Task {
    private long reSendId;
    private String statusText;

    public PresenceTask(String status, Long reSendId) {
        this.reSendId = -1;
        this.statusText = status;
        // The boxed id is unboxed here, so a null reSendId throws NullPointerException; the
        // one-argument constructor keeps -1, meaning no queued row.
        this.reSendId = reSendId.longValue();
    }

    public PresenceTask(String status) {
        this.reSendId = -1;
        this.statusText = status;
    }

    @Override
    public void execute(WhichAppService whichAppService) throws NotConnectedException {
        Presence presence = new Presence(Presence.Type.available);
        presence.setStatus(this.statusText);
        ConnectionManager.getInstance().getConnection().sendPacket(presence);
        // The queued row is deleted only after sendPacket returns; a NotConnectedException skips
        // this and leaves it in place.
        if (this.reSendId != -1) {
            DatabaseManager.getInstance().removeToReSendOperation(this.reSendId);
        }
    }

    @Override
    public void onFalureOperation() {
        // The row carries no value, so the status text is not stored with it.
        ToReSendOperations toReSendOperations = new ToReSendOperations();
        toReSendOperations.setType(0);
        DatabaseManager.getInstance().insertOrUpdateToResendOperations(toReSendOperations);
    }
}
