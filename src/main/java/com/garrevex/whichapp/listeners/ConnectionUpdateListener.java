package com.garrevex.whichapp.listeners;

import org.jivesoftware.smack.XMPPConnection;

public interface ConnectionUpdateListener {
    /**
     * Called with the new connection so the listener can register itself on it.
     */
    void updateConnection(XMPPConnection connection);
}
