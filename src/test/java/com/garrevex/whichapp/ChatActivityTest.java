/*
 * Robolectric tests of the chat screen. Each test starts from a fresh process in which the app's
 * user is authenticated. A second registered user, stored as a contact, is logged in over a plain
 * Smack connection, and every stanza it receives is recorded in peerInbox. Tests send and receive
 * text, files, locations, ghost and translated messages through the screen and the peer. They then
 * check stored message status, what the peer got, downloads, notifications and the audio player
 * state. Static helpers poll through AndroidHost.await. Opened screens are torn down after each
 * test so their receivers leave the shared broadcast manager.
 */
package com.garrevex.whichapp;

import static com.garrevex.whichapp.AndroidHost.await;
import static com.garrevex.whichapp.Hosts.newNumber;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garrevex.whichapp.camera.CameraActivity;
import com.garrevex.whichapp.chat.AudioPlayer;
import com.garrevex.whichapp.chat.ConnectionManager;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.dao.Message;
import com.garrevex.whichapp.dao.User;
import com.garrevex.whichapp.enums.ConnectionState;
import com.garrevex.whichapp.enums.MessageStatus;
import com.garrevex.whichapp.receiver.AlarmReceiver;
import com.garrevex.whichapp.receiver.BroadcastSender;
import com.garrevex.whichapp.tasks.MessageSendTask;
import com.garrevex.whichapp.tasks.ReceiptTask;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;
import com.garrevex.whichapp.whichappPacket.GhostExtension;
import com.garrevex.whichapp.whichappPacket.OriginalMessageExtension;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import it.whichapp.R;

/**
 * Job 5: the chat screen against prosody and the backend stand-in; the other user is a plain
 * Smack client.
 */
@RunWith(WhichAppTestRunner.class)
public class ChatActivityTest {

	/**
	 * The app's own user, static so the static helpers can reach it.
	 */
	static User me;
	static User peerUser;
	static XMPPTCPConnection peer;
	/**
	 * Every chat screen a test opened, kept so teardown can take each one through pause, stop and
	 * destroy.
	 */
	static final List<ActivityController<ChatActivity>> opened = new ArrayList<ActivityController<ChatActivity>>();
	/** Every stanza the peer received. */
	static final List<Packet> peerInbox = Collections.synchronizedList(new ArrayList<Packet>());

	@Before
	public void twoUsers() throws Exception {
		// The static inbox outlives each test, so it is cleared right after the singletons are
		// dropped.
		AndroidHost.newProcess();
		peerInbox.clear();
		me = Hosts.storeRegisteredUser(newNumber());
		peerUser = Hosts.register(newNumber());
		// the peer is one of my contacts, as the contacts sync stores them
		Hosts.storeContact(peerUser);
		AndroidHost.service();
		ConnectionTest.awaitState(ConnectionState.AUTHENTICATED);
		peerLogsIn();
		// the peer reads the client ack the app sends for each received message
		ProviderManager.addIQProvider("x", "whichappClientAck", (IQProvider) parser -> {
			// The parser reads the text of the x element and rebuilds the element around it. An
			// IQ's XML then shows the ack text between > and <, which is what the receipt test
			// looks for.
			String ack = parser.nextText();
			return new IQ() {
				@Override
				public String getChildElementXML() {
					return "<x xmlns=\"whichappClientAck\">" + ack + "</x>";
				}
			};
		});
	}

	static void peerLogsIn() throws Exception {
		peer = Hosts.login(peerUser);
		// A filter on Packet passes every stanza. The listener runs on Smack's thread, which is
		// why the inbox is a synchronized list.
		peer.addPacketListener(packet -> peerInbox.add(packet), new PacketTypeFilter(Packet.class));
	}

	@After
	public void closeChatsAndPeer() throws Exception {
		// the chats leave the screen: their receivers live in the process-wide LocalBroadcastManager
		for (ActivityController<ChatActivity> chat : opened)
			chat.pause().stop().destroy();
		opened.clear();
		if (peer != null && peer.isConnected())
			peer.disconnect();
	}

		/**
		 * Builds the screen with the jid extra and runs it through setup. The controller is kept
		 * for teardown.
		 */
		static ChatActivity openChat(String jid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("jid", jid);
		opened.add(Robolectric.buildActivity(ChatActivity.class, intent).setup());
		return opened.get(opened.size() - 1).get();
	}

	/** The first stanza of the inbox that passes the test, or null. */
	static Packet first(List<Packet> inbox, Predicate<Packet> test) {
		// Iterating a synchronized list requires holding its lock by hand. Otherwise a stanza the
		// listener adds mid-loop can break the iteration.
		synchronized (inbox) {
			for (Packet packet : inbox)
				if (test.test(packet))
					return packet;
		}
		return null;
	}

	/** The first message stanza of the inbox whose body holds the text. */
	static org.jivesoftware.smack.packet.Message got(List<Packet> inbox, String text) {
		// Messages without a body, such as bare receipts, are skipped before contains is called.
		return (org.jivesoftware.smack.packet.Message) first(inbox, packet -> packet instanceof org.jivesoftware.smack.packet.Message
				&& ((org.jivesoftware.smack.packet.Message) packet).getBody() != null
				&& ((org.jivesoftware.smack.packet.Message) packet).getBody().contains(text));
	}

	/** The peer's first message stanza whose body holds the text. */
	static org.jivesoftware.smack.packet.Message peerGot(String text) {
		return got(peerInbox, text);
	}

	static Message stored(String body) {
		// If no chat exists yet, the loop runs over an empty list and the result is null.
		com.garrevex.whichapp.dao.Chat chat = DatabaseManager.getInstance().getChat(peerUser.getJid());
		for (Message message : chat == null ? new ArrayList<Message>() : DatabaseManager.getInstance().getChatMessageList(chat.getId(), 100, false))
			if (body.equals(message.getBody()))
				return message;
		return null;
	}

	/** The peer's receipt for a message it got. */
	static void sendReceipt(org.jivesoftware.smack.packet.Message got) throws Exception {
		// The receipt goes back to the full from address of the received stanza and names its
		// packet id.
		org.jivesoftware.smack.packet.Message receipt = new org.jivesoftware.smack.packet.Message(got.getFrom(),
				org.jivesoftware.smack.packet.Message.Type.chat);
		receipt.addExtension(new DeliveryReceipt(got.getPacketID()));
		peer.sendPacket(receipt);
	}

	static int status(Message message) {
		// Looks the message up again by packet id on each call, so polling sees the status the
		// database holds now.
		return DatabaseManager.getInstance().getMessage(message.getPacketId()).getStatus().intValue();
	}

	@Test
	public void textGoesOutWithTicks() throws Exception {
		ChatActivity chat = openChat(peerUser.getJid());
		((EditText) chat.findViewById(R.id.messageEditText)).setText("ciao \uD83D\uDE00");
		// The body holds a surrogate pair, an emoji, which must reach the peer unchanged.
		click(chat, R.string.chat_send);

		Message sent = stored("ciao \uD83D\uDE00");
		// Right after the tap the message is stored as CREATED with a send time. Reaching the
		// server moves it to SENT, and the peer's receipt moves it to RECEIVED.
		assertEquals(MessageStatus.CREATED.ordinal(), status(sent));
		assertNotNull(sent.getSentTimeStamp());
		await(() -> status(sent) == MessageStatus.SENT.ordinal());
		// Matches on a prefix, then checks the full body and that the peer's packet id is the
		// stored one.
		org.jivesoftware.smack.packet.Message atPeer = await(() -> peerGot("ciao"));
		assertEquals("ciao \uD83D\uDE00", atPeer.getBody());
		assertEquals(sent.getPacketId(), atPeer.getPacketID());
		sendReceipt(atPeer);
		await(() -> status(sent) == MessageStatus.RECEIVED.ordinal());
		// the sent task no longer listens for cancels
		assertEquals(0, AndroidHost.receivers(Class.forName("com.garrevex.whichapp.tasks.CancelReceiver")));
	}

	@Test
	public void textComesInWithReceiptAndNotification() throws Exception {
		// The peer's message carries a receipt request.
		org.jivesoftware.smack.packet.Message incoming = peerSends("salve");

		Message received = received(incoming);
		assertTrue(received.getIncoming());
		// The app answers with a standard delivery receipt and, separately, a client ack IQ naming
		// the packet id.
		await(() -> first(peerInbox, packet -> packet.getExtension("received", "urn:xmpp:receipts") != null));
		// the client ack
		await(() -> first(peerInbox,
				packet -> packet instanceof IQ && packet.toXML().toString().contains(">" + incoming.getPacketID() + "<")));
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification, and its tap intent opens the chat screen for the sender.
		assertEquals(1, shadowOf(notifications).size());
		Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), tap.getComponent().getClassName());

		ChatActivity chat = openChat(tap.getStringExtra("jid"));
		// Opening the chat clears the notification and marks the message read.
		assertEquals(0, shadowOf(notifications).size());
		assertEquals("salve", chat.messages.get(chat.messages.size() - 1).getBody());
		assertTrue(DatabaseManager.getInstance().getMessage(incoming.getPacketID()).getRead());
	}

	static byte[] download(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** The peer's upload through SendFile.aspx; the url of the file. */
	static String peerUploads(String name, byte[] content) throws Exception {
		HttpPost post = new HttpPost(AppLogger.getCompleteHost() + "/SendFile.aspx");
		post.setEntity(MultipartEntityBuilder.create().addTextBody("jFrom", peerUser.getJid())
				.addTextBody("nFile", name).addBinaryBody("File", content, ContentType.DEFAULT_BINARY, name).build());
		// The backend's JSON reply is read with the app's own getContent helper, and its url field
		// is returned.
		return new JSONObject(MessageSendTask.getContent(new DefaultHttpClient().execute(post))).getString("url");
	}

	/** The peer's message to me, with the extensions given; a receipt is requested. */
	static org.jivesoftware.smack.packet.Message peerSends(String body, PacketExtension... extensions) throws Exception {
		org.jivesoftware.smack.packet.Message incoming = new org.jivesoftware.smack.packet.Message(me.getJid(),
				org.jivesoftware.smack.packet.Message.Type.chat);
		incoming.setBody(body);
		for (PacketExtension extension : extensions)
			incoming.addExtension(extension);
		// Adds the receipt request extension before sending, so the app is asked for a receipt.
		DeliveryReceiptManager.addDeliveryReceiptRequest(incoming);
		peer.sendPacket(incoming);
		return incoming;
	}

	/** The app's stored copy of the incoming message, once it has one. */
	static Message received(org.jivesoftware.smack.packet.Message incoming) throws Exception {
		// await keeps polling while getMessage returns null.
		return await(() -> DatabaseManager.getInstance().getMessage(incoming.getPacketID()));
	}

	/** The stored copy of the incoming message, once its file is downloaded. */
	static Message downloaded(org.jivesoftware.smack.packet.Message incoming) throws Exception {
		return await(() -> {
			Message now = DatabaseManager.getInstance().getMessage(incoming.getPacketID());
			// Only a RECEIVED status counts as downloaded. Any other status keeps the wait going.
			return Integer.valueOf(MessageStatus.RECEIVED.ordinal()).equals(now.getStatus()) ? now : null;
		});
	}

	/** Taps the media of the message's row, as MessageClickListener is wired by the adapter. */
	static void tapMedia(ChatActivity chat, Message message) throws Exception {
		row(chat, message).findViewById(R.id.mediaPreview).performClick();
	}

	/** The message's position in the list the chat reloads, or null. */
	static Integer position(ChatActivity chat, Message message) {
		// Reloads first so the list includes messages stored since the screen opened.
		chat.refreshMessages();
		for (int i = 0; i < chat.messages.size(); i++)
			if (chat.messages.get(i).getPacketId().equals(message.getPacketId()))
				return i;
		return null;
	}

	/** The message's row, once the chat lists it. */
	static View row(ChatActivity chat, Message message) throws Exception {
		// The position is awaited, so the row is built only once the message is listed.
		return chat.messagesAdapter.getView(await(() -> position(chat, message)), null, chat.messagesListView);
	}

	@Test
	public void pictureGoesOutThroughSendFile() throws Exception {
		ChatActivity chat = openChat(peerUser.getJid());
		byte[] photo = SearchTest.jpeg();
		// Writes the photo as temp_photo.jpg in the files directory. The camera result delivered
		// below carries no data.
		Files.write(new File(chat.getFilesDir(), "temp_photo.jpg").toPath(), photo);
		chat.attachPicture(null);
		ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

		// A file goes out as a FILE: body followed by the uploaded url. The test checks the
		// extension, the downloaded bytes, and that the stored message keeps the url.
		org.jivesoftware.smack.packet.Message atPeer = await(() -> peerGot("FILE:"));
		String url = atPeer.getBody().substring("FILE:".length());
		assertTrue(url, url.endsWith(".jpg"));
		assertTrue(Arrays.equals(photo, download(url)));
		Message sent = DatabaseManager.getInstance().getMessage(atPeer.getPacketID());
		assertEquals(url, sent.getFileDownloadUrl());
		await(() -> status(sent) == MessageStatus.SENT.ordinal());
	}

	@Test
	public void pictureComesInAndDownloadsOnTap() throws Exception {
		byte[] photo = SearchTest.jpeg();
		String url = peerUploads("peer.jpg", photo);
		org.jivesoftware.smack.packet.Message incoming = peerSends("FILE:" + url);
		Message received = received(incoming);
		// The incoming file message is stored with mime type jpg before any download.
		assertEquals("jpg", received.getMimeType());

		ChatActivity chat = openChat(peerUser.getJid());
		// A tap on the preview starts the download. downloaded waits for RECEIVED, then the saved
		// file is compared byte for byte.
		tapMedia(chat, received);
		Message downloaded = downloaded(incoming);
		assertTrue(Arrays.equals(photo, Files.readAllBytes(new File(downloaded.getFilePath()).toPath())));
	}

	/** Clicks the visible view whose text or description is the string. */
	static void click(Activity activity, int text) {
		String label = activity.getString(text);
		ArrayList<View> found = new ArrayList<View>();
		// Searches both text and content description, because some controls carry their label only
		// as a description. The first exact match is clicked.
		activity.getWindow().getDecorView().findViewsWithText(found, label,
				View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		for (View view : found)
			if (label.equals(String.valueOf(view.getContentDescription()))
					|| view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
				view.performClick();
				return;
			}
		throw new AssertionError("no view " + label);
	}

	@Test
	public void locationGoesOutAndComesIn() throws Exception {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		// An outgoing location is sent as LOCATION:lat|lon, so 45.4642 and 9.19 give
		// LOCATION:45.4642|9.19.
		here.setLatitude(45.4642);
		here.setLongitude(9.19);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		ChatActivity chat = openChat(peerUser.getJid());
		click(chat, R.string.location);
		assertEquals("LOCATION:45.4642|9.19", await(() -> peerGot("LOCATION:")).getBody());

		org.jivesoftware.smack.packet.Message incoming = peerSends("LOCATION:41.9|12.5");
		Message received = received(incoming);
		assertTrue(received.getIsLocation());
		assertEquals("41.9", received.getLatidude());
		assertEquals("12.5", received.getLongiture());
		tapMedia(chat, received);
		// Tapping an incoming location opens a geo uri built from the stored values: 41.9 and 12.5
		// give geo:41.9,12.5?q=41.9,12.5.
		assertEquals("geo:41.9,12.5?q=41.9,12.5", shadowOf(chat).getNextStartedActivity().getDataString());
	}

	@Test
	public void ghostGoesOutAndIsRemovedAfterItsLife() throws Exception {
		ChatActivity chat = openChat(peerUser.getJid());
		// Ghost mode shows the blur layer. Messages sent in it carry a ghost extension, here with
		// a life of 10 seconds.
		click(chat, R.string.chat_ghost);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.blur_ll).getVisibility());
		((EditText) chat.findViewById(R.id.messageEditText)).setText("boo");
		click(chat, R.string.chat_send);
		org.jivesoftware.smack.packet.Message atPeer = await(() -> peerGot("boo"));
		GhostExtension ghost = (GhostExtension) atPeer.getExtension("ghost", "whichapp");
		assertEquals("10", ghost.getLifeInSeconds());
		Message sent = DatabaseManager.getInstance().getMessage(atPeer.getPacketID());
		assertTrue(sent.getIsGhost());
		// Waits for the ghost-removed flag. await's 200 polls of 100 ms, about 20 seconds, cover
		// the ten second life.
		await(() -> DatabaseManager.getInstance().getMessage(atPeer.getPacketID()).getGhostRemoved());
		assertEquals(MessageStatus.SENT.ordinal(), status(sent));
		chat.refreshMessages();
		// After removal the chat's list no longer shows the message, while its status stays SENT.
		assertTrue(chat.messages.isEmpty());
	}

	@Test
	public void ghostComesInUnderTheBlurAndGoesAfterReading() throws Exception {
		GhostExtension ghost = new GhostExtension();
		// A one second life keeps the wait after reading short.
		ghost.setLifeInSeconds("1");
		org.jivesoftware.smack.packet.Message incoming = peerSends("segreto", ghost);
		Message received = received(incoming);
		assertTrue(received.getIsGhost());

		ChatActivity chat = openChat(peerUser.getJid());
		// Ghost messages stay out of the list until ghost mode is switched on.
		assertTrue(chat.messages.isEmpty());
		click(chat, R.string.chat_ghost);
		assertEquals("segreto", chat.messages.get(0).getBody());
		View blur = chat.findViewById(R.id.blur_ll);
		// A first finger, then a second, pressed on the blur reveal the list. Once the message is
		// read, its one second life runs out and it leaves both the database and the list.
		blur.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		blur.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, chat.messagesListView.getVisibility());
		await(() -> DatabaseManager.getInstance().getMessage(incoming.getPacketID()) == null && chat.messages.isEmpty());
	}

	@Test
	public void audioIsRecordedSentAndDownloaded() throws Exception {
		ChatActivity chat = openChat(peerUser.getJid());
		View record = chat.findViewById(R.id.recordButton);
		// Pressing the record button starts a recording at the path the screen keeps in
		// recordPath.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// what the microphone would have written
		byte[] clip = "#!AMR\nclip".getBytes();
		// The test writes the clip bytes to that path itself.
		Files.write(new File((String) ReflectionHelpers.getField(chat, "recordPath")).toPath(), clip);
		Thread.sleep(1600);
		// Releasing after 1.6 seconds sends the clip, which goes out as a .3gp file.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		String url = await(() -> peerGot("FILE:")).getBody().substring("FILE:".length());
		assertTrue(url, url.endsWith(".3gp"));
		assertTrue(Arrays.equals(clip, download(url)));

		org.jivesoftware.smack.packet.Message incoming = peerSends("FILE:" + peerUploads("peer.3gp", clip));
		Message received = received(incoming);
		tapMedia(chat, received);
		Message downloaded = downloaded(incoming);
		assertTrue(Arrays.equals(clip, Files.readAllBytes(new File(downloaded.getFilePath()).toPath())));
		// a second tap plays it; held to the ear it plays again on the earpiece in call mode
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(downloaded.getFilePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		tapMedia(chat, downloaded);
		// Play state is kept per file path in playStateByPath.
		await(() -> "PLAINING".equals(chat.playStateByPath.get(downloaded.getFilePath())));
		// The PROXIMITY broadcast puts the audio into call mode while the clip keeps playing.
		BroadcastSender.getInstance().sendResult("0", "PROXIMITY");
		AudioManager audio = (AudioManager) chat.getSystemService(Context.AUDIO_SERVICE);
		await(() -> audio.getMode() == AudioManager.MODE_IN_CALL && "PLAINING".equals(chat.playStateByPath.get(downloaded.getFilePath())));

		// a third tap pauses it and the device leaves call mode, a fourth resumes it on the
		// earpiece, and the device is back to normal once it ends
		tapMedia(chat, downloaded);
		await(() -> "PAUSING".equals(chat.playStateByPath.get(downloaded.getFilePath())));
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		tapMedia(chat, downloaded);
		await(() -> "PLAINING".equals(chat.playStateByPath.get(downloaded.getFilePath())));
		assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
		// Advancing the main looper six seconds runs past the 5000 ms clip, so it ends and the
		// mode returns to normal.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		await(() -> "ENDING".equals(chat.playStateByPath.get(downloaded.getFilePath())));
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());

		// tapped twice while the clip still prepares, as on a device, it plays once
		shadowOf((MediaPlayer) ReflectionHelpers.getField(AudioPlayer.getInstance(), "player"))
				.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// With EMULATE the shadow player enforces state rules. A 500 ms prepare delay leaves the
		// two clicks below inside the preparing window.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(downloaded.getFilePath()), new ShadowMediaPlayer.MediaInfo(5000, 500));
		View media = row(chat, downloaded).findViewById(R.id.mediaPreview);
		media.performClick();
		media.performClick();
		// One second of looper time lets the 500 ms prepare finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		await(() -> "PLAINING".equals(chat.playStateByPath.get(downloaded.getFilePath())));
	}

	@Test
	public void videoFromTheCameraGoesOut() throws Exception {
		ChatActivity chat = openChat(peerUser.getJid());
		// The file the camera result will point to.
		File video = new File(chat.getFilesDir(), "VID_1.mp4");
		Files.write(video.toPath(), "video".getBytes());
		click(chat, R.string.video);
		ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
		// The result's data uri names the video file. The app uploads it, and the url the peer
		// gets ends in .mp4.
		shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		String url = await(() -> peerGot("FILE:")).getBody().substring("FILE:".length());
		assertTrue(url, url.endsWith(".mp4"));
		assertTrue(Arrays.equals("video".getBytes(), download(url)));
	}

	@Test
	public void sharedTextIsSentWhenTheChatOpens() throws Exception {
		Intent share = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("jid", peerUser.getJid())
				.setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "guarda qui");
		// A plain text share intent. Opening the chat sends its text with no tap.
		opened.add(Robolectric.buildActivity(ChatActivity.class, share).setup());
		await(() -> peerGot("guarda qui"));
	}

	/**
	 * Clicks the cancel/retry button of the message's row. Unlike row(), it lets no started service
	 * run first, so a cancel reaches the upload before it can end.
	 */
	static void tapCancelRetry(ChatActivity chat, Message message) {
		// No waiting happens here, so the message must already be listed when this is called.
		chat.messagesAdapter.getView(position(chat, message), null, chat.messagesListView).findViewById(R.id.cancel_retry).performClick();
	}

	@Test
	public void canceledUploadIsRetried() throws Exception {
		ChatActivity chat = openChat(peerUser.getJid());
		Files.write(new File(chat.getFilesDir(), "temp_photo.jpg").toPath(), SearchTest.jpeg());
		chat.attachPicture(null);
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		// Reloaded so the new picture is the last message in the list.
		chat.refreshMessages();
		Message picture = chat.messages.get(chat.messages.size() - 1);
		assertEquals(MessageStatus.CREATED.ordinal(), status(picture));

		// The first tap cancels, leaving the status CANCEL with nothing sent to the peer. The
		// second tap retries, and the file goes out and reaches SENT.
		tapCancelRetry(chat, picture);
		await(() -> status(picture) == MessageStatus.CANCEL.ordinal());
		assertNull(peerGot("FILE:"));

		tapCancelRetry(chat, picture);
		await(() -> peerGot("FILE:"));
		await(() -> status(picture) == MessageStatus.SENT.ordinal());
	}

	@Test
	public void unsentWorkIsReplayedAfterReconnect() throws Exception {
		ChatActivity chat = openChat(peerUser.getJid());
		// the connection drops and the server goes away: a text sent meanwhile fails
		((XMPPTCPConnection) ConnectionManager.getInstance().getConnection()).disconnect();
		peer.disconnect();
		Hosts.xmpp("stop-hosts.sh");
		((EditText) chat.findViewById(R.id.messageEditText)).setText("Bin gleich da");
		click(chat, R.string.chat_send);
		Message failed = stored("Bin gleich da");
		// With the app's connection, the peer and the server all down, the send ends in ERROR.
		await(() -> status(failed) == MessageStatus.ERROR.ordinal());
		// the server is back, and an alarm logs in again and sends it
		Hosts.xmpp("start-hosts.sh");
		peerLogsIn();
		// The receiver is called directly rather than through a scheduled alarm.
		new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
		await(() -> peerGot("Bin gleich da"));
		await(() -> status(failed) == MessageStatus.SENT.ordinal());

		((EditText) chat.findViewById(R.id.messageEditText)).setText("dopo");
		click(chat, R.string.chat_send);
		Message unsent = stored("dopo");
		// a receipt whose sending failed waits in ToReSendOperations
		new ReceiptTask("receipt-1", me.getJid(), peerUser.getJid(), null).onFalureOperation();
		// the process dies before the service ran either, and starts again
		AndroidHost.newProcess();
		// The new process's service logs in and replays both the stored message and the failed
		// receipt. Afterwards the resend table must be empty.
		AndroidHost.service();
		ConnectionTest.awaitState(ConnectionState.AUTHENTICATED);
		await(() -> peerGot("dopo"));
		await(() -> status(unsent) == MessageStatus.SENT.ordinal());
		await(() -> first(peerInbox, packet -> packet.getExtension("received", "urn:xmpp:receipts") != null
				&& "receipt-1".equals(((DeliveryReceipt) packet.getExtension("received", "urn:xmpp:receipts")).getId())));
		assertTrue(DatabaseManager.getInstance().getAllToResendOperation().isEmpty());
	}

	@Test
	public void flagShowsTheOriginalOfATranslatedMessage() throws Exception {
		OriginalMessageExtension original = new OriginalMessageExtension();
		original.setOriginalMessage("buongiorno");
		// The message arrives as the translated text, with the original attached as an extension.
		Message received = received(peerSends("good morning", original));

		ChatActivity chat = openChat(peerUser.getJid());
		View flag = row(chat, received).findViewById(R.id.flag);
		assertEquals(View.VISIBLE, flag.getVisibility());
		flag.performClick();
		// Tapping the flag shows the original text in a dialog.
		assertEquals("buongiorno", RegistrationTest.lastDialogMessage());
	}

	@Test
	public void translatedInviteFromOutsideTheContactsShowsTheChatsName() throws Exception {
		// The peer is no longer a stored contact when the invite arrives.
		DatabaseManager.getInstance().removeContactOperation(peerUser.getJid());
		OriginalMessageExtension original = new OriginalMessageExtension();
		original.setOriginalMessage("WHICHAPPINVITE");
		Message received = received(peerSends("invito", original));

		ChatActivity chat = openChat(peerUser.getJid());
		View row = row(chat, received);
		// An invite whose original is WHICHAPPINVITE is shown as the invite string with @@@@
		// replaced by the chat's name.
		assertEquals(chat.getString(R.string.chat_invite_message).replace("@@@@", chat.chat.getChatName()),
				((TextView) row.findViewById(R.id.text)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.flag).getVisibility());
	}

	@Test
	public void loadPreviousWidensTheList() throws Exception {
		// Sends pageSize + 1 messages, one more than a page: a page of 20 would give 21.
		for (int i = 0; i <= AppLogger.pageSize; i++)
			peerSends("numero " + i);
		// Waits for the last message so every one is stored before the screen loads.
		await(() -> stored("numero " + AppLogger.pageSize));
		ChatActivity chat = openChat(peerUser.getJid());
		// The screen loads one page. The extra message sits behind the load previous button on the
		// first row.
		assertEquals(AppLogger.pageSize, chat.messages.size());
		Button loadPrevious = (Button) chat.messagesAdapter.getView(0, null, chat.messagesListView).findViewById(R.id.buttonLoadPrevious);
		assertEquals(View.VISIBLE, loadPrevious.getVisibility());
		loadPrevious.performClick();
		// Loading previous adds the remaining message, which becomes the first in the list.
		assertEquals(AppLogger.pageSize + 1, chat.messages.size());
		assertEquals("numero 0", chat.messages.get(0).getBody());
	}

	@Test
	public void longPressSharesAndDeletes() throws Exception {
		// a full page, so the shared copy moves every message up the list
		for (int i = 1; i < AppLogger.pageSize; i++)
			peerSends("prima " + i);
		// The fillers plus this message make exactly one page.
		org.jivesoftware.smack.packet.Message incoming = peerSends("da girare");
		Message received = received(incoming);
		ChatActivity chat = openChat(peerUser.getJid());

		// A long press starts the action mode. Share sends the body again, and the peer receives
		// it from the user's bare jid.
		row(chat, received).performLongClick();
		chat.actionModeCallback.onActionItemClicked(chat.actionMode, new RoboMenuItem(R.id.share));
		org.jivesoftware.smack.packet.Message shared = await(() -> peerGot("da girare"));
		assertEquals(AppUtils.removeResourcesIfExist(me.getJid()), AppUtils.removeResourcesIfExist(shared.getFrom()));

		// Delete, with the same selection, removes the message from the database.
		chat.actionModeCallback.onActionItemClicked(chat.actionMode, new RoboMenuItem(R.id.delMessage));
		assertNull(DatabaseManager.getInstance().getMessage(incoming.getPacketID()));
	}
}
