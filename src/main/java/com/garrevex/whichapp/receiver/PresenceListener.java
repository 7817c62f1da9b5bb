package com.garrevex.whichapp.receiver;

import com.garrevex.whichapp.listeners.ConnectionUpdateListener;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

public class PresenceListener implements ConnectionUpdateListener, PacketListener {

    private static String TAG = PresenceListener.class.getSimpleName();

    private static PacketTypeFilter presenceFilter;

    private static PacketExtensionFilter statusFilter;

    private static PresenceListener instance;

    /**
     * Instantiates the presence listener.
     */
    private PresenceListener() {
        AppLogger.logD(TAG, "init", PresenceListener.class);
    }

    /**
     * Gets the single instance of PresenceListener.
     *
     * @return single instance of PresenceListener
     */
    public static PresenceListener getInstance() {
        if (instance == null) {
            synchronized (PresenceListener.class) {
                instance = new PresenceListener();
            }
        }
        return instance;
    }

    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof Presence) {
            AppLogger.logD(TAG, "processPacket", PresenceListener.class);
            Presence presence = (Presence) packet;
            String status = presence.getStatus();
            String from = AppUtils.removeResourcesIfExist(packet.getFrom());
            if (status != null)
                DatabaseManager.getInstance().updateContactStatus(from, status);
        }
    }

    public void updateConnection(XMPPConnection connection) {
        presenceFilter = new PacketTypeFilter(Presence.class);
        statusFilter = new PacketExtensionFilter("status", null);
        AndFilter andFilter = new AndFilter(presenceFilter, statusFilter);
        // A presence's <status> is read into Presence.getStatus(), not kept as an extension, and a
        // PacketExtensionFilter with a null namespace matches nothing, so andFilter never accepts;
        // the listener takes every presence and processPacket skips those without a status.
        connection.addPacketListener(instance, presenceFilter);
    }

}
