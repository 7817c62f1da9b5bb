/*
 * Turns incoming vCard packets into stored contacts and tells the UI that the roster changed. Each
 * VCard is dropped by isFiltered if it belongs to the current user or has no nickname. The
 * contact's JID comes from the sender, then from the vCard's Jabber ID, then from the raw sender.
 * Contacts that are locked in DatabaseManager are never written. A saved contact stores its names
 * and an optional avatar as a ProfilePicture. Then a local ROSTER_UPDATED broadcast and a
 * CHAT_UPDATE result are sent. A Presence passed to processPacket asks VCardManager to refetch the
 * sender's vCard instead.
 */
package com.garrevex.whichapp.receiver;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.garrevex.whichapp.listeners.ConnectionUpdateListener;
import com.garrevex.whichapp.WhichApp;
import com.garrevex.whichapp.chat.AppPreferences;
import com.garrevex.whichapp.chat.ChatState;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.chat.VCardManager;
import com.garrevex.whichapp.dao.Contact;
import com.garrevex.whichapp.dao.ProfilePicture;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class VCardListener implements ConnectionUpdateListener, PacketListener {

    private static String TAG = VCardListener.class.getSimpleName();

    private static VCardListener instance;

    /**
     * Instantiates the vCard listener.
     */
    private VCardListener() {

    }

    // Skips vCards of the current user and vCards without a nickname.
    private static boolean isFiltered(VCard vCard) {

        // Uses the stored user's JID, or the temporary user from ChatState while no user is stored
        // yet.
        String myJid = DatabaseManager.getInstance().getUser() != null ? DatabaseManager.getInstance().getUser().getJid() : ChatState.getInstance().getTempUser().getJid();
        // Both sides are reduced to bare JIDs, so a vCard from any resource of the current account
        // counts as the user's own.
        if(AppUtils.removeResourcesIfExist(myJid).equals(AppUtils.removeResourcesIfExist(vCard.getFrom()))){
            AppLogger.logD(TAG, "=====FILTERED==== from like myJid - " + vCard.toXML(), VCardListener.class);
            return true;
        }

        // A null nickname makes isEmpty throw, and the catch treats that the same as an empty
        // nickname, filtering the vCard.
        try {
            String name = vCard.getNickName();
            if(name.isEmpty()){
                AppLogger.logD(TAG, "=====FILTERED==== no nikcName - " + vCard.toXML(), VCardListener.class);
                return true;
            }
        } catch (NullPointerException x) {
            AppLogger.logD(TAG, "=====FILTERED==== no nikcName NullPointer- " + vCard.toXML(), VCardListener.class);
            return true;
        }

        return false;
    }

    /**
     * Gets the single instance of VCardListener.
     *
     * @return single instance of VCardListener
     */
    public static VCardListener getInstance() {
        if (instance == null) {
            synchronized (VCardListener.class) {
                instance = new VCardListener();
            }
        }
        return instance;
    }

    @Override
    public void processPacket(Packet packet) {
        AppLogger.logD(TAG, "processPacket " + packet.toXML().toString(), VCardListener.class);

        if(packet instanceof VCard && !isFiltered((VCard)packet)) {
        Contact contact = new Contact();
        VCard vCard = (VCard) packet;
        AppLogger.logD(TAG, "From " + vCard.getFrom(), VCardListener.class);
        AppLogger.logD(TAG, "Jid " + vCard.getJabberId(), VCardListener.class);
        AppLogger.logD(TAG, "NickName " + vCard.getNickName(), VCardListener.class);
        AppLogger.logD(TAG, "Avatar " + vCard.getAvatar(), VCardListener.class);

        // JID precedence: the sender's bare JID, else the vCard's own Jabber ID, else the raw
        // sender value, which is logged as an error.
        String fromJid = AppUtils.removeResourcesIfExist(vCard.getFrom());
        if (fromJid != null && !fromJid.isEmpty()) {
            contact.setJid(fromJid);
        } else if (vCard.getJabberId() != null && !vCard.getJabberId().isEmpty()) {
            contact.setJid(vCard.getJabberId());
        } else {
            AppLogger.logE(TAG, " vcard whithoit jabberId error ", VCardListener.class);
            contact.setJid(vCard.getFrom());
        }
        // The lock check comes after the JID is chosen, so a user removed from the roster is never
        // written back by a late vCard.
        if (DatabaseManager.getInstance().isLocked(contact.getJid())) return;
        if (vCard.getNickName() != null && !vCard.getNickName().isEmpty()) {
            contact.setNickName(vCard.getNickName());
        } else {
            AppLogger.logE(TAG, " vcard whithoit nickName error ", VCardListener.class);
        }

        if (vCard.getFirstName() != null && !vCard.getFirstName().isEmpty()) {
            contact.setFirstName(vCard.getFirstName());
        } else {
            AppLogger.logD(TAG, " vcard whithoit name", VCardListener.class);
        }

        if (vCard.getLastName() != null && !vCard.getLastName().isEmpty()) {
            contact.setLastName(vCard.getLastName());
        } else {
            AppLogger.logD(TAG, " vcard whithoit last name", VCardListener.class);
        }

            if (vCard.getAvatar() != null
                    && !DatabaseManager.getInstance().isLocked(contact.getJid())) {

                AppLogger.logD(TAG, " vcard received ", VCardListener.class);
                ProfilePicture picture = new ProfilePicture();
                picture.setPicture(vCard.getAvatar());
                // The picture's ID is linked to the contact, and the picture row is saved before
                // the contact row.
                contact.setPicture(picture.getId());
                DatabaseManager.getInstance().insertOrUpdateContactPicture(picture);
                contact.setProfilePicture(picture);
            }

            // The contact is written even when the name or avatar fields are missing; those fields
            // are simply left unset.
            DatabaseManager.getInstance().insertOrUpdateContact(contact);
            // Records that at least one vCard has been stored; once set, the flag stays true.
            if (!AppPreferences.getInstance().getVcardUpdated()) {
                AppPreferences.getInstance().setVcardUpdated(true);
            }
            // The local broadcast reaches only receivers inside this app, and it tells them to
            // reload the roster.
            Intent intent = new Intent("com.garrevex.newwhichapp.ROSTER_UPDATED")
                    .putExtra("com.garrevex.newwhichapp.STATUS", "roster updated");
            LocalBroadcastManager.getInstance(WhichApp.getInstance().getApplicationContext()).sendBroadcast(intent);
            BroadcastSender.getInstance().sendResult("chatUpdated " + contact.getJid(), "com.garrevex.newwhichapp.CHAT_UPDATE");
        }
        if(packet instanceof Presence) {
            // The sender is used as sent, with any resource, both for the lock check and for the
            // vCard request.
            String from = packet.getFrom();
            AppLogger.logD(TAG, "ask vcard update for " + from, VCardListener.class);
            if(!DatabaseManager.getInstance().isLocked(from)){
                VCardManager.getInstance().updateVcard(from, -1);
            }
        }
    }

    public void updateConnection(XMPPConnection connection) {
        AppLogger.logD(TAG, "init",VCardListener.class);
        // Only VCard packets pass this filter.
        PacketTypeFilter vCardFilter = new PacketTypeFilter(VCard.class);
        connection.addPacketListener(instance, vCardFilter);
    }

}
