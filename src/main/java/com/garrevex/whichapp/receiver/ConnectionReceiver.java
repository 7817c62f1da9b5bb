/*
 * Keeps the local contact store in step with the XMPP roster and with presence and vCard-update
 * notices, and wires up the other receivers on a new connection. Roster additions, roster updates
 * for unlocked contacts, presences that carry a status, and packets with a vcard-temp:x:update
 * extension all ask VCardManager for a fresh vCard. Roster deletions lock the user and drop the
 * stored contact. updateConnection registers this singleton for every packet. It then gives the
 * connection to the vCard, message, ack, presence and time listeners and adds each of them to
 * ConnectionManager's receivers.
 */
package com.garrevex.whichapp.receiver;

import com.garrevex.whichapp.listeners.ConnectionUpdateListener;
import com.garrevex.whichapp.chat.ConnectionManager;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.chat.VCardManager;
import com.garrevex.whichapp.dao.Contact;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;

import java.util.Collection;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

public class ConnectionReceiver implements ConnectionUpdateListener, PacketListener, RosterListener {

    private static String TAG = "SmackReceiver";

    private static ConnectionReceiver instance;

    /**
     * Instantiates the connection receiver.
     */
    private ConnectionReceiver() {

    }

    /**
     * Gets the single instance of ConnectionReceiver.
     *
     * @return single instance of ConnectionReceiver
     */
    public static ConnectionReceiver getInstance() {
        // Lazily creates the one shared receiver; updateConnection registers that same static
        // instance as the packet listener.
        if (instance == null) {
            synchronized (ConnectionReceiver.class) {
                instance = new ConnectionReceiver();
            }
        }
        return instance;
    }

    @Override
    public void entriesAdded(Collection<String> addresses) {
        AppLogger.logD(TAG, "entriesAdded " + addresses, ConnectionReceiver.class);

        // A vCard request goes out for each new roster JID so that the contact's row can be filled
        // in when the VCard packet arrives.
        for (String jid : addresses) {
            VCardManager.getInstance().updateVcard(jid, -1);
        }
    }

    @Override
    public void entriesDeleted(Collection<String> addresses) {
        AppLogger.logD(TAG, "entriesDeleted " + addresses, ConnectionReceiver.class);

        for (String jid : addresses) {
            // The contact may have no row (a user never stored, or already removed and locked), so
            // the nickname kept with the lock is used then.
            Contact stored = DatabaseManager.getInstance().getContact(AppUtils.removeResourcesIfExist(jid));
            String username = stored != null ? stored.getNickName() : DatabaseManager.getInstance().getNickName(AppUtils.removeResourcesIfExist(jid));
            // Locking happens before the row is removed, so the lock keeps the nickname read above
            // and the user is marked locked even when no contact row exists.
            DatabaseManager.getInstance().lockUser(AppUtils.removeResourcesIfExist(jid), username);
            // The contact is read again after locking, and is removed only if a row is still
            // there.
            Contact contact = DatabaseManager.getInstance().getContact(AppUtils.removeResourcesIfExist(jid));
            if(contact != null){
                DatabaseManager.getInstance().removeContactOperation(contact.getJid());
            }
        }

    }

    @Override
    public void entriesUpdated(Collection<String> addresses) {
        AppLogger.logD(TAG, "entriesUpdated " + addresses, ConnectionReceiver.class);
        for (String jid : addresses) {
            // Locked users are skipped, so a contact that was deleted from the roster is not
            // fetched again by a later update.
            if(!DatabaseManager.getInstance().isLocked(jid)){
                AppLogger.logD(TAG, "ask update vcard " + jid , ConnectionReceiver.class);
                VCardManager.getInstance().updateVcard(jid, -1);
            }
        }
    }

    @Override
    public void presenceChanged(Presence presence) {
        AppLogger.logD(TAG, "presenceChanged " + presence.toXML(), ConnectionReceiver.class);
        AppLogger.logD(TAG, "processPacket", ConnectionReceiver.class);
        String status = presence.getStatus();
        // The sender is reduced to its bare JID so that the status is stored against the contact
        // and not against one resource.
        String from = AppUtils.removeResourcesIfExist(presence.getFrom());
        // Presences without a status text are ignored here, so a plain available or unavailable
        // presence does not overwrite the stored status.
        if(from != null && !from.isEmpty() && status != null) {
            VCardManager.getInstance().updateVcard(from, -1);
            DatabaseManager.getInstance().updateContactStatus(from, status);
            AppLogger.logD(TAG, "update status from " + from + " " + status, ConnectionReceiver.class);
        }
    }

    @Override
    public void processPacket(Packet packet) {
        AppLogger.logD(TAG, "processPacket " + packet.toXML(), ConnectionReceiver.class);
        // A presence carrying this extension signals that the sender's vCard or avatar changed.
        // Its presence triggers a refetch; its content is only logged.
        PacketExtension extension = packet.getExtension("vcard-temp:x:update");
        if(extension != null) {
            AppLogger.logD(TAG, "extension " + extension.toXML(), ConnectionReceiver.class);
            VCardManager.getInstance().updateVcard(packet.getFrom(), -1);
        }
    }

    /**
     * Registers this receiver and all packet listeners on the given connection.
     */
    public void updateConnection(XMPPConnection connection) {
        AppLogger.logD(TAG, "init - receiver", ConnectionReceiver.class);
        // A type filter on Packet.class matches every stanza, so processPacket sees all traffic
        // and checks for the extension itself.
        connection.addPacketListener(instance, new PacketTypeFilter(Packet.class));

        ConnectionManager manager = ConnectionManager.getInstance();
        VCardListener vCardPacketListener = VCardListener.getInstance();
        vCardPacketListener.updateConnection(connection);
        manager.addReceiver(vCardPacketListener);

        MessagePacketListener messagePacketListener = MessagePacketListener.getInstance();
        messagePacketListener.updateConnection(connection);
        manager.addReceiver(messagePacketListener);

        AckPacketListener ackPacketListener = AckPacketListener.getInstance();
        ackPacketListener.updateConnection(connection);
        manager.addReceiver(ackPacketListener);

        PresenceListener presenceListener = PresenceListener.getInstance();
        presenceListener.updateConnection(connection);
        manager.addReceiver(presenceListener);

        // Delivery receipts for this connection go to the message listener, which is also
        // registered as a normal receiver above.
        DeliveryReceiptManager receiptManager = DeliveryReceiptManager.getInstanceFor(connection);
        receiptManager.addReceiptReceivedListener(messagePacketListener);

        TimePacketListener timePacketListener = TimePacketListener.getInstance();
        timePacketListener.updateConnection(connection);
        manager.addReceiver(timePacketListener);
    }

}
