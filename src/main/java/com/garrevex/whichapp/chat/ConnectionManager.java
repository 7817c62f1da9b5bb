/*
 * Keeps one shared Smack XMPP TCP connection secured with TLS against a CA certificate read from a
 * raw resource, logs in with the stored or temporary user, and reacts to Smack connection
 * lifecycle callbacks. The connection and its state are static, so every caller shares them;
 * getInstance creates the singleton and starts connect and login whenever the connection is
 * missing, disconnected or unauthenticated. On authentication, onConnected registers the chat
 * listener and packet providers and queues a connect task. resolveConnectionWrongOperations then
 * rejoins group chats and requeues unsent messages and stored failed operations. Every queued task
 * is stored in ChatState under a timestamp key and run by an Android service, while state changes
 * are broadcast as status strings.
 */
package com.garrevex.whichapp.chat;

import android.content.Intent;

import com.garrevex.whichapp.WhichApp;
import com.garrevex.whichapp.enums.ConnectionState;
import com.garrevex.whichapp.dao.Message;
import com.garrevex.whichapp.dao.ToReSendOperations;
import com.garrevex.whichapp.dao.User;
import com.garrevex.whichapp.tasks.AckPayload;
import com.garrevex.whichapp.tasks.AckTask;
import com.garrevex.whichapp.tasks.ConnectTask;
import com.garrevex.whichapp.tasks.MessageSendTask;
import com.garrevex.whichapp.tasks.PresenceTask;
import com.garrevex.whichapp.tasks.ReceiptPayload;
import com.garrevex.whichapp.tasks.ReceiptTask;
import com.garrevex.whichapp.tasks.RemovePresenceTask;
import com.garrevex.whichapp.tasks.Task;
import com.garrevex.whichapp.tasks.VCardUpdateTask;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;
import com.garrevex.whichapp.util.FileUtils;
import com.garrevex.whichapp.util.SpecialMessages;
import com.garrevex.whichapp.receiver.BroadcastSender;
import com.garrevex.whichapp.receiver.ConnectionReceiver;
import com.garrevex.whichapp.services.WhichAppService;
import com.garrevex.whichapp.whichappPacket.AckIQProvider;
import com.garrevex.whichapp.whichappPacket.BlockExtentionProvider;
import com.garrevex.whichapp.whichappPacket.CommandProvider;
import com.garrevex.whichapp.whichappPacket.DelayExtentionProvider;
import com.garrevex.whichapp.whichappPacket.GhostExtentionProvider;
import com.garrevex.whichapp.whichappPacket.GroupExtentionProvider;
import com.garrevex.whichapp.whichappPacket.LeaveRoomExtentionProvider;
import com.garrevex.whichapp.whichappPacket.MsgLocaleExtentionProvider;
import com.garrevex.whichapp.whichappPacket.NameMessageExtentionProvider;
import com.garrevex.whichapp.whichappPacket.OriginalMessageExtentionProvider;
import com.garrevex.whichapp.whichappPacket.ScreenShotExtentionProvider;

import it.whichapp.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * Registered as the connection listener on the shared connection, so its callbacks below drive
 * connectionState and the reconnect work.
 */
public class ConnectionManager implements ConnectionListener, MessageListener {

	/**
	 * Created lazily in getInstance and passed to addConnectionListener when the connection is
	 * built.
	 */
	private static ConnectionManager instance;

	/**
	 * Written by the listener callbacks; getConnectionState may report DISCONNECTED in place of
	 * the stored value.
	 */
	private static ConnectionState connectionState = ConnectionState.DISCONNECTED;
	
	/**
	 * Filled through addReceiver under the instance lock.
	 */
	private List<com.garrevex.whichapp.listeners.ConnectionUpdateListener> receivers = new ArrayList<com.garrevex.whichapp.listeners.ConnectionUpdateListener>();
	
	/**
	 * Built once in initConnectionOperation and reused afterwards; reconnects and disconnects act
	 * on this same object.
	 */
	private static XMPPConnection connection;

	/**
	 * Private so that instances can only come from getInstance.
	 */
	private ConnectionManager() {
	}

	/**
	 * Runs from both authenticated and reconnectionSuccessful, so the chat listener, providers and
	 * ConnectTask are set up again on every successful login or reconnection.
	 */
	private void onConnected() {
		AppLogger.logD("ConnectionManager", "connected: XMPPCOnnection-> " + connection, getClass());
		AppLogger.logD("ConnectionManager", "init receiver", getClass());
		// Hands the live connection to the receiver so it works on the current connection object.
		ConnectionReceiver.getInstance().updateConnection(connection);
		AppLogger.logD("ConnectionManager", "init chat manager", getClass());
		WhichAppChatManager chatManager = WhichAppChatManager.getInstance();
		// Attaches the chat manager to the ChatManager of this connection so incoming chats reach
		// it.
		ChatManager.getInstanceFor(connection).addChatListener(chatManager);
		AppLogger.logD("ConnectionManager", "init ProviderManager ", getClass());
		// Incoming IQs with element "ack" in namespace "whichapp" are parsed by AckIQProvider;
		// providers are looked up by element name and namespace pair.
		ProviderManager.addIQProvider("ack", "whichapp", new AckIQProvider());
		ProviderManager.addExtensionProvider("ghost", "whichapp", new GhostExtentionProvider());
		ProviderManager.addExtensionProvider("name", "whichapp", new NameMessageExtentionProvider());
		ProviderManager.addExtensionProvider("msglocale", "whichapp", new MsgLocaleExtentionProvider());
		ProviderManager.addExtensionProvider("original_message", "whichapp", new OriginalMessageExtentionProvider());
		ProviderManager.addExtensionProvider("sender", "whichapp", new GroupExtentionProvider());
		ProviderManager.addExtensionProvider("blocked", "whichapp", new BlockExtentionProvider());
		ProviderManager.addExtensionProvider("whichappleaveroom", "whichapp", new LeaveRoomExtentionProvider());
		// The only provider outside the app's own namespace, handling the standard urn:xmpp:delay
		// delayed-delivery element.
		ProviderManager.addExtensionProvider("delay", "urn:xmpp:delay", new DelayExtentionProvider());
		ProviderManager.addExtensionProvider("screenshot", "whichapp", new ScreenShotExtentionProvider());
		ProviderManager.addExtensionProvider("command", "whichapp", new CommandProvider());
		// Publishes the singleton to the application object.
		WhichApp.setConnectionManager(getInstance());

		// Queued last, after the providers are registered.
		enqueueOperation(new ConnectTask());
	}

	/**
	 * metodo per accodare un'operazione e farla eseguire dal service di whichapp
	 * 
	 * @param baseOperation operazione da eseguire
	 */
	private void enqueueOperation(Task baseOperation) {
		if (baseOperation instanceof MessageSendTask) {
			if (connection.isConnected()) {
				if (!connection.isAuthenticated()) {
					
				}
			}
		}
		AppLogger.logD("ConnectionManager", "startService ", getClass());
		// The task itself does not travel in the Intent: it is stored in ChatState under the
		// current time in milliseconds, and only that key goes into the "WHICHAPPOPERATION" extra
		// for the service to look up.
		Intent intentService = new Intent(WhichApp.getInstance(), WhichAppService.class);
		long currentTimeMillis = System.currentTimeMillis();
		ChatState.getInstance().addOperations(currentTimeMillis, baseOperation);
		intentService.putExtra("WHICHAPPOPERATION", currentTimeMillis);
		WhichApp.getInstance().startService(intentService);
	}

	/**
	 * Turns each stored record into work by its type code: 0 presence, 1 vCard update, 2 presence
	 * removal, 3 ack, 4 receipt, 5 avatar vCard update; records with any other code are skipped.
	 * Each record's id is passed along with the work.
	 */
	private void resendFailedOperations() {
		// risolvo eventuali operazioni andate male
		List<ToReSendOperations> allToResendOperation = DatabaseManager.getInstance().getAllToResendOperation();
		AppLogger.logD("ConnectionManager",
				"resolveConnectionWrongOperations reDoOtherStuff --> " + allToResendOperation.size(), getClass());
		for (ToReSendOperations toReSendOperations : allToResendOperation) {
			// The checks are separate ifs, but a record has one type value, so at most one branch
			// runs per record.
			if (toReSendOperations.getType().intValue() == 0) {
				enqueueOperation(new PresenceTask(toReSendOperations.getValue(), toReSendOperations.getId()));
			}
			if (toReSendOperations.getType().intValue() == 1) {
				enqueueOperation(new VCardUpdateTask(toReSendOperations.getId()));
			}
			if (toReSendOperations.getType().intValue() == 2) {
				enqueueOperation(new RemovePresenceTask(toReSendOperations.getId().longValue(), toReSendOperations.getValue()));
			}
			if (toReSendOperations.getType().intValue() == 3) {
				String value = toReSendOperations.getValue();
				// A type 3 record with a null or empty value is skipped without queuing anything.
				if (value != null && !value.isEmpty()) {
					// The value holds a JSON AckPayload; for example a packet id, to and from in
					// the JSON, together with record id 7, become AckTask(packetId, to, from, 7).
					AckPayload ackPayload = AppUtils.getObjectFromJson(value,
							AckPayload.class);
					enqueueOperation(new AckTask(ackPayload.getPacketId(), ackPayload.getTo(), ackPayload.getFrom(),
							toReSendOperations.getId().longValue()));
				}
			}
			if (toReSendOperations.getType().intValue() == 4) {
				String value = toReSendOperations.getValue();
				// Type 4 follows the same rule as type 3, but its payload also carries a thread.
				if (value != null && !value.isEmpty()) {
					ReceiptPayload receiptPayload = AppUtils.getObjectFromJson(value,
							ReceiptPayload.class);
					enqueueOperation(
							new ReceiptTask(receiptPayload.getPacketId(), receiptPayload.getTo(), receiptPayload.getFrom(),
									receiptPayload.getThread(), toReSendOperations.getId().longValue()));
				}
			}
			if (toReSendOperations.getType().intValue() == 5) {
				// Type 5 reads the foreign key value rather than the value.
				String avatarUrl = toReSendOperations.getForeingKeyValue();
				if (avatarUrl != null && !avatarUrl.isEmpty()) {
					// Runs directly on the calling thread through VCardManager instead of going
					// through the service queue.
					VCardManager.getInstance().updateVcard(avatarUrl, toReSendOperations.getId());
				}
			}
		}
	}

	// these methods are used to resolve errors like in case of lost
	// connection
	private void resendUnsentMessages() {
		// risolvo eventuali messaggi non inviati al momento dell'invio
		List<Message> toSendMessages = DatabaseManager.getInstance().getToSendMessages();

		AppLogger.logD("ConnectionManager",
				"resolveConnectionWrongOperations toSendMessages --> " + toSendMessages.size(), getClass());
		for (Message m : toSendMessages) {
			AppLogger.logD("ConnectionManager", " erroreMessage status --> " + m.getStatus(), getClass());
			org.jivesoftware.smack.packet.Message prepareMessageToBeSent = SpecialMessages.prepareMessageToBeSent(m);
			enqueueOperation(new MessageSendTask(m, prepareMessageToBeSent));
		}
	}

	/**
	 * method to access actual connection state
	 * 
	 * @return the current connection state
	 */
	public static ConnectionState getConnectionState() {
		// Dereferences connection, so it must already have been built. The stored state is
		// replaced unless the connection is authenticated or a reconnect is pending; for example,
		// after connected() stores CONNECTED and before login finishes, this returns DISCONNECTED.
		if (!connection.isAuthenticated() && connectionState != ConnectionState.CONNECTING) {
			connectionState = ConnectionState.DISCONNECTED;
		}
		return connectionState;
	}

	/**
	 * method to ensure only single instance of the Connection manager is used
	 *
	 * @return singleton instance of the ConnectionManager
	 */
	public synchronized static ConnectionManager getInstance() {

		// The whole method holds the class lock, so creation and the connect check below cannot
		// interleave between threads.
		AppLogger.logD("ConnectionManager", "getInstance", ConnectionManager.class);

		// Lazy creation: the first call builds the instance, and later calls return the same one.
		if (instance == null) {
			synchronized (ConnectionManager.class) {
				AppLogger.logD("ConnectionManager", "instance == null", ConnectionManager.class);

				// Since it's critically importat to use only one istance of this object
				// the class constructor is made private
				instance = new ConnectionManager();

				AppLogger.logD("ConnectionManager", "instance != null", ConnectionManager.class);
			}
		}
			// check if instance is linked
			if(connection ==null || !connection.isConnected() || !connection.isAuthenticated()){
				// Connect and login run on the caller's thread each time the connection is missing
				// or not fully ready, so this call can block.
				AppLogger.logD("ConnectionManager","init connect operations " + instance, ConnectionManager.class);
				initConnectionOperation();
			}
		AppLogger.logD("ConnectionManager", "return instance " + instance, ConnectionManager.class);
		return instance;
	}

	/**
	 * method that try to connect and log in to whichapp server
	 * connection istance
	 */
	public static void initConnectionOperation() {
		// Only the first call builds the TLS context and connection; later calls skip straight to
		// connecting.
		if (connection == null) {
			try {
				InputStream rawResource = WhichApp.getInstance().getResources()
						.openRawResource(R.raw.certificatenewpass);
				// The resource is read fully into memory and wrapped again so the certificate
				// factory reads a byte array stream.
				byte[] byteFromIn = FileUtils.getByteFromIn(rawResource);
				InputStream caInput = new ByteArrayInputStream(byteFromIn);

				// Load CAs from an InputStream
				CertificateFactory cf = CertificateFactory.getInstance("X.509");

				// The resource is parsed as a single X.509 certificate.
				X509Certificate ca = (X509Certificate) cf.generateCertificate(caInput);

				// Create a KeyStore containing our trusted CAs

				String keyStoreType = KeyStore.getDefaultType();
				KeyStore keyStore = KeyStore.getInstance(keyStoreType);
				// Loading with null creates an empty store, which must happen before an entry can
				// be added.
				keyStore.load(null);
				// The certificate is stored under its subject distinguished name as alias.
				keyStore.setCertificateEntry(ca.getSubjectX500Principal().getName(), ca);

				// Create a KeyManager for your keystore
				KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
				kmf.init(keyStore, "<KEYSTORE_PASSWORD>".toCharArray());
				KeyManager[] keyManagers = kmf.getKeyManagers();

				// Now create a TrustManager with this keystore
				TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
				// Trust is limited to chains that lead to the single certificate in this store.
				tmf.init(keyStore);

				TrustManager[] trustManagers = tmf.getTrustManagers();

				// Create an SSLContext and initialise it with the KeyManager and
				// the TrustManager
				SSLContext sslContext = SSLContext.getInstance("TLS");
				// A null SecureRandom makes the context use its default source.
				sslContext.init(keyManagers, trustManagers, null);

				// AppLogger.xmppHost is used as the service name of the XMPP configuration.
				ConnectionConfiguration connectionConfiguration = new ConnectionConfiguration(AppLogger.xmppHost);

				connectionConfiguration.setCustomSSLContext(sslContext);

				connection = new XMPPTCPConnection(connectionConfiguration);

				// instance is already set when this runs from getInstance, so the singleton
				// receives the lifecycle callbacks.
				connection.addConnectionListener(instance);

			} catch (KeyStoreException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (CertificateException e) {
				e.printStackTrace();
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} catch (UnrecoverableKeyException e) {
				e.printStackTrace();
			}
		}
		AppLogger.logD("ConnectionManager", "initConnectionOperation", ConnectionManager.class);
		try {
			// Si connette al server
			if (!connection.isConnected()) {
				connection.connect();
			}
			if (!connection.isAuthenticated()) {
				// The stored user is preferred; the temporary user from ChatState is the fallback,
				// and with neither no login is tried.
				User user = DatabaseManager.getInstance().getUser();
				if (user==null) {
					user = ChatState.getInstance().getTempUser();
				}
				if (user != null) {
					// The JID with its service part removed is the username, the PIN is the
					// password, and the device type is the resource.
					String userName = AppUtils.removeService(user.getJid());
					connection.login(userName, user.getPin(), AppLogger.deviceType);

					AppLogger.logD("ConnectionManager", "logged in " + connection, ConnectionManager.class);
				}
			}
		} catch (SmackException e) {
			AppLogger.logE("ConnectionManager", "status " + connectionState, ConnectionManager.class);
			AppLogger.logE("ConnectionManager", "connect", e, ConnectionManager.class);
		} catch (IOException e) {
			AppLogger.logE("ConnectionManager", "connect", e, ConnectionManager.class);
		} catch (XMPPException e) {
			AppLogger.logE("ConnectionManager", "connect", e, ConnectionManager.class);
		}

	}

	/**
	 * Synchronized on the instance so concurrent registrations do not corrupt the list.
	 */
	public synchronized void addReceiver(com.garrevex.whichapp.listeners.ConnectionUpdateListener serviceReceiver) {
		receivers.add(serviceReceiver);
	}
	
	

	/**
	 * Order matters: onConnected registers providers and the chat listener before
	 * resolveConnectionWrongOperations queues resends, and the state becomes AUTHENTICATED and is
	 * broadcast only after that work is queued. The parameter hides the static field and is the
	 * one passed on.
	 */
	@Override
	public void authenticated(XMPPConnection connection) {
		AppLogger.logD("ConnectionManager", "@@ authenticated " + connection + " " + this, ConnectionManager.class);
		onConnected();
		resolveConnectionWrongOperations(connection);
		connectionState = ConnectionState.AUTHENTICATED;
		BroadcastSender.getInstance().sendResult("authenticated",
				"com.garrevex.newwhichapp.CONNECTION_STATUS");
	}

	/**
	 * Only records CONNECTED and broadcasts nothing; the login that follows triggers
	 * authenticated.
	 */
	@Override
	public void connected(XMPPConnection connection) {
		AppLogger.logD("ConnectionManager", "@@ connected " + connection + " " + this, ConnectionManager.class);
		connectionState = ConnectionState.CONNECTED;

	}

	/**
	 * Broadcasts "disconnected" but leaves connectionState as it was; getConnectionState still
	 * reports DISCONNECTED once the connection is no longer authenticated, unless the stored state
	 * is CONNECTING.
	 */
	@Override
	public void connectionClosed() {

		AppLogger.logD("ConnectionManager", "@@connectionClosed " + this, ConnectionManager.class);
		BroadcastSender.getInstance().sendResult("disconnected",
				"com.garrevex.newwhichapp.CONNECTION_STATUS");

	}

	/**
	 * Unlike connectionClosed, this also records DISCONNECTED before broadcasting.
	 */
	@Override
	public void connectionClosedOnError(Exception e) {
		AppLogger.logD("ConnectionManager", "@@ connectionClosedOnError " + this, ConnectionManager.class);
		connectionState = ConnectionState.DISCONNECTED;
		BroadcastSender.getInstance().sendResult("disconnected",
				"com.garrevex.newwhichapp.CONNECTION_STATUS");

	}

	/**
	 * Closes the connection but keeps the object, so a later getConnection or getInstance
	 * reconnects the same connection; a NotConnectedException is only logged.
	 */
	public void disconnnect() {
		AppLogger.logD("ConnectionManager", "disconnect" + connection, getClass());
		try {
			connection.disconnect();
		} catch (NotConnectedException e) {
			AppLogger.logE("ConnectionManager", "disconnnect " + connection, e, getClass());
		}
	}
	
	/**
	 * Reconnects and logs in on demand before returning; connection must already be non-null.
	 */
	public XMPPConnection getConnection() {
		AppLogger.logD("ConnectionManager", "getConnection" + connection, getClass());
		if (!connection.isConnected() || !connection.isAuthenticated()) {
			initConnectionOperation();
		}
		AppLogger.logD("ConnectionManager", "getConnection afther init operations" + connection,getClass());
		return connection;
	}
	

	/**
	 * Only logs the message XML.
	 */
	@Override
	public void processMessage(Chat chat, org.jivesoftware.smack.packet.Message message) {
		AppLogger.logD("ConnectionManager", "@@ processMessage " + message.toXML(), getClass());
	}

	/**
	 * CONNECTING is the one stored value that getConnectionState does not override when the
	 * connection is unauthenticated.
	 */
	@Override
	public void reconnectingIn(int seconds) {
		AppLogger.logD("ConnectionManager", "@@ reconnectingIn will retry in" + seconds + this,
				getClass());
		connectionState = ConnectionState.CONNECTING;
		
		BroadcastSender.getInstance().sendResult("connecting",
				"com.garrevex.newwhichapp.CONNECTION_STATUS");

	}

	/**
	 * Only logs, so connectionState stays CONNECTING until another callback changes it.
	 */
	@Override
	public void reconnectionFailed(Exception e) {
		AppLogger.logE("ConnectionManager",
				"@@ reconnectionFailed " + this, e,
				getClass());
	}

	/**
	 * Sets CONNECTED and reruns onConnected, but does not rejoin groups, resend or broadcast; that
	 * work happens in authenticated.
	 */
	@Override
	public void reconnectionSuccessful() {
		AppLogger.logD("ConnectionManager",
				"@@ reconnectionSuccessful" + this, getClass());
		connectionState = ConnectionState.CONNECTED;
		onConnected();
	}
	
	
	
	/**
	 * Uses the connection it is given for group joins, then requeues unsent messages and failed
	 * operations, in that order.
	 */
	public void resolveConnectionWrongOperations(XMPPConnection connection){
		//quando si riconnette l'applicazione si reiscrive ai gruppi in cui è iscritta
		List<com.garrevex.whichapp.dao.Chat> groups = DatabaseManager.getInstance().getGroups();
		AppLogger.logD("ConnectionManager", "resolveConnectionWrongOperations joinAllGroups --> " + groups.size(), getClass());
		
		if (!groups.isEmpty()) {
			// Read only when groups exist, so a stored user is needed in that case.
			String nickName = DatabaseManager.getInstance().getUser().getNickname();
			for (com.garrevex.whichapp.dao.Chat group : groups) {
				// Only chats flagged as group chats are rejoined, with a new MultiUserChat for
				// each room JID under the user's nickname.
				if (group.getIsGroupChat()) {
					try {
						MultiUserChat groupChat = new MultiUserChat(connection, group.getJidTo());
						groupChat.join(nickName);
					} catch (Exception e) {
						AppLogger.logE("ConnectionManager", "resolveConnectionWrongOperations --> error joining existing groups", getClass());
					}
				}
			}
		}
		resendUnsentMessages();
		resendFailedOperations();
		// Sent once all work is queued; the tasks themselves may still be running in the service.
		BroadcastSender.getInstance().sendResult("com.garrevex.newwhichapp.SENT_COMPLETE_MESSAGE",
				"com.garrevex.newwhichapp.SENT_COMPLETE");
	}
}
