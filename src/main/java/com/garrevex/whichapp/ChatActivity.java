package com.garrevex.whichapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.garrevex.whichapp.camera.CameraActivity;
import com.garrevex.whichapp.chat.AudioPlayer;
import com.garrevex.whichapp.chat.WhichAppChatManager;
import com.garrevex.whichapp.chat.ChatState;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.chat.NotificationHelper;
import com.garrevex.whichapp.dao.Chat;
import com.garrevex.whichapp.dao.Contact;
import com.garrevex.whichapp.dao.Message;
import com.garrevex.whichapp.emoji.Emoji;
import com.garrevex.whichapp.emoji.EmojiconsFragment;
import com.garrevex.whichapp.enums.MessageStatus;
import com.garrevex.whichapp.listeners.EmojiInputListener;
import com.garrevex.whichapp.receiver.BroadcastSender;
import com.garrevex.whichapp.sensors.ProximitySensorListener;
import com.garrevex.whichapp.tasks.MessageSendTask;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;
import com.garrevex.whichapp.util.BitmapUtils;
import com.garrevex.whichapp.util.DateUtils;
import com.garrevex.whichapp.util.DialogBuilders;
import com.garrevex.whichapp.util.FileUtils;
import com.garrevex.whichapp.util.SpecialMessages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import it.whichapp.R;

/**
 * One chat, opened with the "jid" extra. Normal and ghost messages are listed apart; ghost
 * messages stay under the blur until two fingers lift it, and then destroy themselves one by one.
 * A shared stream or text (ACTION_SEND) is sent into the chat on creation.
 */
public class ChatActivity extends WhichAppActivity implements EmojiInputListener {

	static final String TAG = ChatActivity.class.getSimpleName();

	private static final String INVITE = "WHICHAPPINVITE";
	private static final int GHOST_LIFE_IN_SECONDS = 10;
	private static final int REQUEST_PICTURE = 1;
	private static final int REQUEST_VIDEO = 2;

	List<Message> messages = new ArrayList<Message>();
	ChatActivity chatActivity;
	Chat chat;
	Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
	Map<String, Integer> progressByPath = new HashMap<String, Integer>();
	Map<String, String> playStateByPath = new HashMap<String, String>();
	int messageLimit = AppLogger.pageSize;
	ListView messagesListView;
	ChatMessageAdapter messagesAdapter;
	int selectedPosition;
	Message selectedMessage;
	ActionMode actionMode;
	ActionMode.Callback actionModeCallback;
	long lastActionTime;
	/**
	 * Index, in the list being destroyed, of the incoming ghost message MessageRemovalTask removes
	 * next; -1 while no removal runs.
	 */
	int ghostMessageIndex = -1;

	private boolean ghostMode;
	private EditText messageEditText;
	private View blurView;
	private View emojiContainer;
	private ChatStatusReceiver statusReceiver;
	private AudioPlayer audioPlayer;
	private ProximitySensorListener proximitySensorListener;
	private MediaRecorder recorder;
	private String recordPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		chatActivity = this;

		String jid = getIntent().getStringExtra("jid");
		chat = WhichAppChatManager.getInstance().initChat(jid);
		ghostMode = ChatState.getInstance().getGhostMode();

		Contact contact = DatabaseManager.getInstance().getContact(jid);
		getActionBar().setTitle(contact != null ? AppUtils.removeLocale(contact.getNickName()) : chat.getChatName());

		messageEditText = (EditText) findViewById(R.id.messageEditText);
		blurView = findViewById(R.id.blur_ll);
		blurView.setOnTouchListener(new BlurTouchListener(this));
		blurView.setVisibility(ghostMode ? View.VISIBLE : View.GONE);
		emojiContainer = findViewById(R.id.fragment_emoji);
		emojiContainer.setVisibility(View.GONE);
		findViewById(R.id.recordButton).setOnTouchListener(new RecordTouchListener(this));

		messagesListView = (ListView) findViewById(R.id.messagesList);
		messagesAdapter = new ChatMessageAdapter(this);
		messagesListView.setAdapter(messagesAdapter);
		actionModeCallback = new MessageActionModeCallback(this);

		audioPlayer = AudioPlayer.getInstance();
		proximitySensorListener = new ProximitySensorListener(this);

		statusReceiver = new ChatStatusReceiver(this);
		BroadcastSender.getInstance().register(statusReceiver, "com.garrevex.newwhichapp.MESSAGES_UPDATE");
		BroadcastSender.getInstance().register(statusReceiver, "INTENT_AUDIO_CHAT");

		messagesListView.post(new ScrollToBottomRunnable(this));

		// shared action: a stream is sent as a file message, plain text as a text message
		Intent intent = getIntent();
		if (savedInstanceState == null && Intent.ACTION_SEND.equals(intent.getAction()) && intent.getType() != null) {
			Uri stream = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
			if (stream != null) {
				String path = getSharedFilePath(stream);
				if (path != null)
					sendFileMessage(path);
			} else if (intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
				sendTextMessage(this, intent.getStringExtra(Intent.EXTRA_TEXT));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ChatState.getInstance().setCurrChat(chat.getJidTo());
		// Notifications are posted under the sender jid's hashCode.
		NotificationHelper.getInstance(WhichApp.getInstance()).hideNotification(chat.getJidTo().hashCode());
		DatabaseManager.getInstance().setAllHasRead(chat.getJidTo());
		proximitySensorListener.onActivityResume();
		refreshMessages();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ChatState.getInstance().setCurrChat(null);
		proximitySensorListener.onActivityPause();
		audioPlayer.onPause();
		playStateByPath.clear();
		if (recorder != null)
			cancelRecording();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastSender.getInstance().unregister(statusReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case REQUEST_PICTURE:
			// The camera wrote temp_photo.jpg through InternalStorageContentProvider; a copy is kept
			// with the sent pictures.
			File folder = new File(FileUtils.getMediaWhichappImgSentFolder());
			folder.mkdirs();
			File picture = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
			try {
				FileUtils.copy(new File(getFilesDir(), "temp_photo.jpg"), picture);
			} catch (IOException e) {
				AppLogger.logE(TAG, "onActivityResult", e, ChatActivity.class);
				return;
			}
			sendFileMessage(picture.getPath());
			break;
		case REQUEST_VIDEO:
			// CameraActivity returns the recorded file's path as the result Uri.
			sendFileMessage(data.getData().getPath());
			break;
		}
	}

	@Override
	public void emojiSelected(Emoji emoji) {
		EmojiconsFragment.input(messageEditText, emoji);
	}

	@Override
	public EditText getEmojiEditText() {
		return messageEditText;
	}

	/**
	 * Reloads the newest messageLimit messages of the current kind (ghost or normal), in time
	 * order.
	 */
	void refreshMessages() {
		messages = DatabaseManager.getInstance().getChatMessageList(chat.getId(), messageLimit, ghostMode);
		Collections.sort(messages, new MessageTimeComparator(this));
		messagesAdapter.notifyDataSetChanged();
	}

	boolean isAMediaMessage(Message message) {
		return message.getMimeType() != null && FileUtils.getType(message.getMimeType()) != 29;
	}

	boolean isLocationMessage(Message message) {
		return message.getIsLocation() != null && message.getIsLocation().booleanValue();
	}

	boolean fileExists(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * Progress runs from 0 to 39, one progress_N drawable per step.
	 */
	void updateProgressImg(ImageView imageView, Integer progress) {
		imageView.setImageResource(AppUtils.getProgressImage(progress));
	}

	boolean isWhichappInvite(String text) {
		return text.startsWith(INVITE);
	}

	/**
	 * The invite text keeps "@@@@" where the inviter's name goes.
	 */
	String replaceInvite(String text) {
		return getResources().getString(R.string.chat_invite_message);
	}

	/**
	 * Locations open a map; a media file not on the device is downloaded first, then images open in
	 * PictureActivity, videos in a player and audio plays or pauses in AudioPlayer.
	 */
	void openMedia(Message message, ImageView progressView) {
		if (isLocationMessage(message)) {
			String coordinates = message.getLatidude() + "," + message.getLongiture();
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + coordinates + "?q=" + coordinates)));
			return;
		}
		if (!isAMediaMessage(message))
			return;
		String path = message.getFilePath();
		if (!fileExists(path)) {
			if (message.getIncoming() && (message.getStatus() == null || message.getStatus().intValue() != MessageStatus.DOWNLOADING.ordinal()))
				new ImageProgressTask(progressView, message).execute();
			return;
		}
		switch (FileUtils.getType(message.getMimeType())) {
		case 26:
			ChatState.getInstance().setToShowPicture(BitmapUtils.getBitmapFromPath(path, 800, 800));
			startActivity(new Intent(this, PictureActivity.class));
			break;
		case 27:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(path)), "video/*");
			startActivity(intent);
			break;
		case 28:
			String state = playStateByPath.get(path);
			if ("PLAINING".equals(state))
				audioPlayer.pause();
			else if ("PAUSING".equals(state))
				audioPlayer.resume();
			else
				audioPlayer.play(path);
			break;
		}
	}

	/**
	 * The first address line(s) the Geocoder finds, else the coordinates themselves.
	 */
	String getAddressFromCoordinates(String latitude, String longitude) {
		String address = latitude + ", " + longitude;
		try {
			List<Address> addresses = new Geocoder(this).getFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 1);
			if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0) {
				address = addresses.get(0).getAddressLine(0);
				for (int i = 1; i <= addresses.get(0).getMaxAddressLineIndex(); i++)
					address += ", " + addresses.get(0).getAddressLine(i);
			}
		} catch (IOException e) {
			AppLogger.logE(TAG, "getAddressFromCoordinates", e, ChatActivity.class);
		}
		return address;
	}

	/**
	 * While recording the chronometer takes the place of the text field.
	 */
	void setRecordingState(boolean recording) {
		findViewById(R.id.chronometer).setVisibility(recording ? View.VISIBLE : View.GONE);
		messageEditText.setVisibility(recording ? View.GONE : View.VISIBLE);
	}

	void startRecording() {
		File folder = new File(FileUtils.getMediaWhichappAudioSentFolder());
		folder.mkdirs();
		recordPath = folder.getPath() + "/REC_" + System.currentTimeMillis() + ".3gp";
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(recordPath);
		try {
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			AppLogger.logE(TAG, "startRecording", e, ChatActivity.class);
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * False when nothing was recorded.
	 */
	private boolean stopRecording() {
		if (recorder == null)
			return false;
		boolean recorded = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			recorded = false;
		}
		recorder.release();
		recorder = null;
		return recorded;
	}

	void cancelRecording() {
		stopRecording();
		if (recordPath != null)
			new File(recordPath).delete();
	}

	void sendRecording() {
		if (stopRecording())
			sendFileMessage(recordPath);
	}

	/**
	 * Shows the list and destroys the incoming ghost messages one at a time. A null list starts a
	 * new run over the messages on screen, unless one is already running; MessageRemovalTask passes
	 * back what is left of its list.
	 */
	void showAndRemoveGhostMessages(String jid, List<Message> ghostMessages) {
		messagesListView.setVisibility(View.VISIBLE);
		if (ghostMessages == null) {
			if (ghostMessageIndex != -1)
				return;
			ghostMessages = new ArrayList<Message>(messages);
		}
		ghostMessageIndex = -1;
		for (int i = 0; i < ghostMessages.size(); i++)
			if (ghostMessages.get(i).getIncoming()) {
				ghostMessageIndex = i;
				break;
			}
		if (ghostMessageIndex != -1)
			new MessageRemovalTask(this, jid, ghostMessages).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	void hideUnderBlur() {
		messagesListView.setVisibility(View.INVISIBLE);
	}

	static boolean isFileMessage(ChatActivity activity, Message message) {
		return activity.isAMediaMessage(message);
	}

	static boolean isLocationMessage(ChatActivity activity, Message message) {
		return activity.isLocationMessage(message);
	}

	static void sendTextMessage(ChatActivity activity, String text) {
		Message message = activity.createOutgoingMessage();
		message.setBody(text);
		activity.sendMessage(message);
	}

	/**
	 * Shares the message's file with another app (or another chat).
	 */
	static void shareMediaMessage(ChatActivity activity, Message message) {
		if (!activity.fileExists(message.getFilePath()))
			return;
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(message.getMimeType().toLowerCase());
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(type != null ? type : "*/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(message.getFilePath())));
		activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.chat_share)));
	}

	/**
	 * A removal run ended; showAndRemoveGhostMessages picks the next one.
	 */
	static void onMessagesRemoved(ChatActivity activity) {
		activity.ghostMessageIndex = -1;
	}

	/**
	 * A delay stamp wins over the local received time.
	 */
	static long getIncomingTimeStamp(ChatActivity activity, Message message) {
		if (message.getDelayStamp() != null)
			return DateUtils.getTimeStampFromDelayDate(message.getDelayStamp());
		return message.getReceivedTimeStamp();
	}

	private Message createOutgoingMessage() {
		Message message = new Message();
		message.setFrom(DatabaseManager.getInstance().getUser().getJid());
		message.setTo(chat.getJidTo());
		message.setIncoming(false);
		message.setRead(true);
		message.setIsGhost(ghostMode);
		if (ghostMode)
			message.setLifeInSecond(GHOST_LIFE_IN_SECONDS);
		message.setIsLocation(false);
		message.setGhostRemoved(false);
		message.setChatId(chat.getId());
		message.setSentTimeStamp(System.currentTimeMillis());
		return message;
	}

	/**
	 * Stores the message and queues its sending on WhichAppService. Sent ghost messages are
	 * removed here after their lifetime.
	 */
	private void sendMessage(Message message) {
		org.jivesoftware.smack.packet.Message packet = SpecialMessages.prepareMessageToBeSent(message);
		startService(new MessageSendTask(message, packet));
		if (message.getIsGhost())
			new Thread(new GhostMessageRemover(this, message)).start();
		messagesListView.post(new ScrollToBottomRunnable(this));
	}

	/**
	 * A message without body: MessageSendTask uploads the file and sends its url.
	 */
	private void sendFileMessage(String filePath) {
		Message message = createOutgoingMessage();
		message.setFilePath(filePath);
		message.setFileName(FileUtils.getFileNameFromPath(filePath));
		message.setMimeType(FileUtils.getExtFromUrl(filePath));
		sendMessage(message);
	}

	/**
	 * A file Uri gives its path; other content is copied into the sent folder of its media type.
	 * Null when the content is no picture, video or audio.
	 */
	private String getSharedFilePath(Uri uri) {
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
		String folder;
		switch (FileUtils.getType(ext)) {
		case 26:
			folder = FileUtils.getMediaWhichappImgSentFolder();
			break;
		case 27:
			folder = FileUtils.getMediaWhichappVideoSentFolder();
			break;
		case 28:
			folder = FileUtils.getMediaWhichappAudioSentFolder();
			break;
		default:
			return null;
		}
		new File(folder).mkdirs();
		String path = folder + "/" + System.currentTimeMillis() + "." + ext;
		try {
			InputStream input = getContentResolver().openInputStream(uri);
			OutputStream output = new FileOutputStream(path);
			SelectPictureActivity.copyStream(input, output);
			output.close();
			input.close();
		} catch (IOException e) {
			AppLogger.logE(TAG, "getSharedFilePath", e, ChatActivity.class);
			return null;
		}
		return path;
	}

	public void sendClick(View view) {
		String text = messageEditText.getText().toString();
		if (!text.trim().isEmpty()) {
			sendTextMessage(this, text);
			messageEditText.setText("");
		}
	}

	public void attachPicture(View view) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, InternalStorageContentProvider.CONTENT_URI);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(intent, REQUEST_PICTURE);
	}

	/**
	 * In ghost mode the video may last no longer than a ghost message lives.
	 */
	public void attachVideo(View view) {
		Intent intent = new Intent(this, CameraActivity.class);
		if (ghostMode)
			intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, GHOST_LIFE_IN_SECONDS);
		startActivityForResult(intent, REQUEST_VIDEO);
	}

	/**
	 * Sends the last known position as "LOCATION:latitude|longitude".
	 */
	public void attachLocation(View view) {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location == null)
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			DialogBuilders.getSimpleDialog(this, getResources().getString(R.string.chat_location_not_available), null, -1).show();
			return;
		}
		String latitude = String.valueOf(location.getLatitude());
		String longitude = String.valueOf(location.getLongitude());
		Message message = createOutgoingMessage();
		message.setBody("LOCATION:" + latitude + "|" + longitude);
		message.setIsLocation(true);
		message.setLatidude(latitude);
		message.setLongiture(longitude);
		sendMessage(message);
	}

	/**
	 * Switches between normal and ghost messages; ghost ones are listed under the blur.
	 */
	public void toggleGhostMode(View view) {
		ghostMode = !ghostMode;
		blurView.setVisibility(ghostMode ? View.VISIBLE : View.GONE);
		messagesListView.setVisibility(View.VISIBLE);
		messageLimit = AppLogger.pageSize;
		refreshMessages();
	}

	public void showEmotionView(View view) {
		emojiContainer.setVisibility(emojiContainer.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
		((ImageView) findViewById(R.id.chat_open_emoview)).setImageResource(emojiContainer.getVisibility() == View.GONE ? R.drawable.emoji_btn : R.drawable.text);
	}
}
