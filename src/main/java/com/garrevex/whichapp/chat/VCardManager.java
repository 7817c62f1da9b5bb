/*
 * Fills in and publishes Smack VCard objects, and starts background loads of a user's vCard
 * through LoadVCardTask. One lazily created instance is shared.
 */
package com.garrevex.whichapp.chat;

import com.garrevex.whichapp.tasks.LoadVCardTask;
import com.garrevex.whichapp.util.AppLogger;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class VCardManager {

    final static String TAG = VCardManager.class.getSimpleName();
    private static VCardManager instance;

    public static VCardManager getInstance() {
        if (instance == null)
            instance = new VCardManager();
        return instance;
    }

    /**
     * Copies the nickname, JID and names into the given vCard. The avatar is set only when
     * picturePath is non-null, with picturePath passed as it is and the type "image/jpeg", so null
     * leaves any avatar already in the vCard unchanged.
     */
    public void fillVCard(String userJid, String picturePath, String myNickName, VCard vCard, String firstName, String lastName) {
        vCard.setNickName(myNickName);
        vCard.setJabberId(userJid);
        vCard.setFirstName(firstName);
        vCard.setLastName(lastName);
        if (picturePath != null)
            vCard.setAvatar(picturePath, "image/jpeg");

    }

    /**
     * Logs the vCard XML, then saves it over the ConnectionManager connection.
     */
    public void sendVcard(VCard vCard) throws SmackException.NotConnectedException, SmackException.NoResponseException, XMPPException.XMPPErrorException {
        AppLogger.logD(TAG, "send vcard  --> " + vCard.toXML(),
                VCardManager.class);
        try {
            vCard.save(ConnectionManager.getInstance().getConnection());
        } catch (IllegalArgumentException e) {
            // Turns an IllegalArgumentException from save into NotConnectedException, so callers
            // handle it the same way as a dropped connection.
            throw new SmackException.NotConnectedException();
        }

    }

    /**
     * Starts a new thread on each call and returns at once. The outcome is handled inside
     * LoadVCardTask, not returned here.
     */
    public void updateVcard(String jid, long pkId) {
        AppLogger.logD(TAG, "request update --> " + jid, VCardManager.class);
        LoadVCardTask task = new LoadVCardTask(jid, pkId);
        Thread vcardUpdateThread = new Thread(new LoadVCardRunnable(task));
        vcardUpdateThread.start();

    }

}
