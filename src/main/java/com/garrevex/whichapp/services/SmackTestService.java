/*
 * Opens an XMPP connection with Smack each time the service is started, logs in with fixed
 * credentials and prints every message of every chat on that connection to standard output.
 * onStart sets up the connection, chatCreated attaches this object as the listener of each new
 * chat, and processMessage prints what arrives. onHandleIntent only sends a local status
 * broadcast. IntentService stops itself once its queued intents are handled, which leads to
 * onDestroy closing the connection.
 */
package com.garrevex.whichapp.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.IOException;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import com.garrevex.whichapp.util.AppLogger;

public class SmackTestService extends IntentService implements ChatManagerListener, MessageListener{
    private XMPPConnection connection;

    public SmackTestService() {
        // Name given to the IntentService worker thread.
        super("com.garrevex.newwhichapp.SMACK_SERVICE");
    }


    @Override
    public void onStart(Intent intent, int startId) {
        // super.onStart queues the intent for onHandleIntent on the worker thread; initConnection
        // below runs on the thread that called onStart, apart from that queue.
        super.onStart(intent, startId);
        AppLogger.logD("SmackService", "start " + startId, SmackTestService.class);
        boolean loginOK = initConnection();
        if (loginOK) {
            Log.d("SmackService", "initConnectionOperation complete");
        } else {
            Log.d("SmackService", "initConnectionOperation failed");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("SmackService", "onDestroy");
        try {
            // Disconnects only when connected; a NotConnectedException from disconnect is printed
            // and ignored.
            if (connection != null && connection.isConnected()) {
                connection.disconnect();
            }
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void chatCreated(Chat chat, boolean createdLocally) {
        System.out.println("Chat Created " + createdLocally);
        // Registering this object as message listener on each chat, whether created locally or by
        // the peer, is what routes that chat's messages to processMessage.
        chat.addMessageListener(this);
    }

    @Override
    public void processMessage(Chat chat, Message message) {
        System.out.println("Received message: " + message);
    }

    /**
     * Connects, logs in, then registers the chat listener, in that order. Returns true only if all
     * three succeed; on failure the field still holds the new connection. A connection left by an
     * earlier start is closed before it is replaced.
     */
    private boolean initConnection() {
        AppLogger.logD("SmackService", "try to initConnectionOperation", SmackTestService.class);
        try {
            if (connection != null && connection.isConnected()) {
                connection.disconnect();
            }
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
        // A new connection is built on each call, so a repeated start replaces the one closed just
        // above.
        connection = new XMPPTCPConnection("xmpp.server.example");
        try {
            connection.connect();

            AppLogger.logD("SmackService", "try to login", SmackTestService.class);
            connection.login("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER");
            AppLogger.logD("SmackService", "logged in", SmackTestService.class);
            AppLogger.logD("SmackService", "try to add this to chatlistener", SmackTestService.class);

            // ChatManager.getInstanceFor gives the manager tied to this connection, so only chats
            // on this connection call chatCreated.
            ChatManager.getInstanceFor(connection).addChatListener(this);
            AppLogger.logD("SmackService", "listener added", SmackTestService.class);

            return true;
        } catch (SmackException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        // Reached after any SmackException, IOException or XMPPException from connect, login or
        // adding the listener, once its stack trace is printed.
        return false;
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // Only receivers registered with LocalBroadcastManager in this process for this action get
        // the broadcast; the STATUS extra is a fixed string.
        Intent localIntent = new Intent("com.garrevex.newwhichapp.BROADCAST").putExtra("com.garrevex.newwhichapp.STATUS", "example");
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }
}
