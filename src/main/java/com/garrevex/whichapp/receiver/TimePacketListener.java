/*
 * Logs each Time packet that arrives on a connection and does nothing else with it.
 * updateConnection attaches the singleton with a filter on the Time packet type. It also adds the
 * listener to ConnectionManager's receivers, so the manager holds it among its other listeners.
 */
package com.garrevex.whichapp.receiver;

import com.garrevex.whichapp.listeners.ConnectionUpdateListener;
import com.garrevex.whichapp.chat.ConnectionManager;
import com.garrevex.whichapp.util.AppLogger;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.time.packet.Time;

public class TimePacketListener implements ConnectionUpdateListener, PacketListener {

    private static String TAG = TimePacketListener.class.getSimpleName();

    /**
     * The filter is static and is replaced on each updateConnection call. Each connection gets its
     * own filter object.
     */
    private static PacketTypeFilter timeFilter;

    private static TimePacketListener instance;

    /**
     * Instantiates the time packet listener.
     */
    private TimePacketListener() {

    }

    /**
     * Gets the single instance of TimePacketListener.
     *
     * @return single instance of TimePacketListener
     */
    public static TimePacketListener getInstance() {
        if (instance == null) {
            synchronized (TimePacketListener.class) {
                instance = new TimePacketListener();
            }
        }
        return instance;
    }

    @Override
    public void processPacket(Packet packet) {
        // Only logs the raw XML; no reply is sent and nothing is stored.
        AppLogger.logD(TAG, "processPacket time" + packet.toXML().toString(), TimePacketListener.class );
    }

    public void updateConnection(XMPPConnection connection) {
        AppLogger.logD(TAG, "init",TimePacketListener.class);
        timeFilter = new PacketTypeFilter(Time.class);
        connection.addPacketListener(instance, timeFilter);
        ConnectionManager manager = ConnectionManager.getInstance();
        manager.addReceiver(this);
    }

}
