/*
 * Shows a group chat's name, picture and participants, and lets the user change the picture,
 * invite contacts, and leave or delete the group. onCreate loads the chat named by the "jid" extra
 * into the static groupJid and userJid, then starts GroupParticipantsTask. The picture flow runs
 * pick (request 1) or capture (2), then crop (3), then UploadGroupPictureTask; invitations run
 * updateAll, then the selection screen (4), then InviteContactsTask, all dispatched in
 * onActivityResult. Tasks report back through feedBackNetworkMethod by request type, dialogs
 * through feedbackAlertMethod. dialogMessage is set only in onCreateOptionsMenu, which must
 * therefore run before exitEndRemoveGroup.
 */
package com.garrevex.whichapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.TextView;

import com.garrevex.whichapp.listeners.FeedbackAlertListener;
import com.garrevex.whichapp.listeners.NetworkFeedbackListener;
import com.garrevex.whichapp.chat.ChatState;
import com.garrevex.whichapp.chat.ConnectionManager;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.dao.Chat;
import com.garrevex.whichapp.dao.Contact;
import com.garrevex.whichapp.dao.ProfilePicture;
import com.garrevex.whichapp.json.GroupContantPojo;
import com.garrevex.whichapp.request.LeaveGroupTask;
import com.garrevex.whichapp.request.UploadGroupPictureTask;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.BitmapUtils;
import com.garrevex.whichapp.util.DialogBuilders;
import com.garrevex.whichapp.util.SpecialMessages;

import eu.janmuller.android.simplecropimage.CropImage;

import it.whichapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smackx.muc.MultiUserChat;

public class GroupDetailActivity extends WhichAppActivity implements OnMenuItemClickListener,
	NetworkFeedbackListener, FeedbackAlertListener {
	/**
	 * The cropped bitmap, kept so feedBackNetworkMethod can display it once the upload reports
	 * back.
	 */
	private Bitmap picture;
	
	/**
	 * Single scratch file shared by the capture, pick and crop steps, placed on external storage
	 * when mounted and in the app files directory otherwise.
	 */
	private File tempPhotoFile;
	/**
	 * Static, so every instance shares these and a newly created screen overwrites them; the
	 * static isUserGroupAdmin reads userJid.
	 */
	static String userJid;
	static String groupJid;
	/**
	 * Filled by updateAll; indices returned under request code 4 are looked up in this list, so it
	 * must not change between launching the chooser and its result.
	 */
	private List<Contact> contacts;
	Activity activity;
	private Chat chat;
	ProgressDialog progressDialog;
	List<GroupContantPojo> groupMembers = new ArrayList<GroupContantPojo>();
	GroupParticipantAdapter participantAdapter;
	private String nameOrPinKey = "nameOrPin";
	private String[] keys = { nameOrPinKey };
	int[] viewIds = { R.id.textViewNameOrPin };
	String logTag = "GroupDetailActivity";
	private String dialogMessage;
	/**
	 * Contacts collected in onActivityResult case 4 and read by inviteContacts.
	 */
	private List<Contact> toInvateArrayList = new ArrayList<Contact>();
	boolean adminMenuEnabled = false;
	private String deleteLabel;

	/**
	 * Skips the dialog when the activity is closing, so nothing is shown over a screen that is
	 * going away.
	 */
	static void showInfoNotAvailable(final GroupDetailActivity activity) {
		if (!activity.isFinishing()) {
			DialogBuilders.getSimpleDialog(activity,
				activity.getResources().getString(R.string.info_not_available), null, -1).show();
		}
	}

	/**
	 * The 1:1 crop result returns as request code 3, where the bitmap is decoded from
	 * tempPhotoFile rather than from the returned path.
	 */
	private void cropPicture() {
		final Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", tempPhotoFile.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		startActivityForResult(intent, 3);
	}

	// true when the current user is listed as an admin of the group
	static boolean isUserGroupAdmin(final GroupDetailActivity activity) {
		// Uses contains rather than equals, so a userJid such as "a@x/phone" still matches a
		// member jid "a@x"; an empty member list gives false.
		for (final GroupContantPojo pojo : activity.groupMembers) {
			if (userJid.contains(pojo.getJabberid()) && pojo.getIsAdmin().equals("Y")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies in 1 KB chunks until read returns -1; neither stream is closed here, so the caller
	 * owns both.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Joins the room with the user's nickname, then for each contact sends an invitation, grants
	 * membership and posts a special message. Any exception stops the loop and returns false,
	 * while invitations already sent to earlier contacts stay sent; true means every contact went
	 * through.
	 */
	final boolean inviteContacts() {

		AppLogger.logD(logTag, "invite contacts ", GroupDetailActivity.class);
		AppLogger.logD(logTag, "toInvateArrayList " + toInvateArrayList, GroupDetailActivity.class);

		final boolean success;

		try {
			AppLogger.logD(logTag, ">2", GroupDetailActivity.class);
			final MultiUserChat muc = new MultiUserChat(ConnectionManager.getInstance()
				.getConnection(), groupJid);
			muc.join(DatabaseManager.getInstance().getUser().getNickname());
			for (final Contact contact : toInvateArrayList) {
				AppLogger.logD(logTag, contact.getNickName(), GroupDetailActivity.class);
				final String jidToInvite = contact.getJid();
				muc.invite(jidToInvite, "Join this room");
				muc.grantMembership(jidToInvite);
				 SpecialMessages.addUserToGroupSpecialMessage(userJid, groupJid, jidToInvite, this);
			}
			success = true;
		} catch (final Exception e) {
			AppLogger.logE(logTag, "inviteSelectedContacts", e, GroupDetailActivity.class);
			return false;
		}

		return success;
	}

	/**
	 * Confirmation uses request code 1, which feedbackAlertMethod turns into a LeaveGroupTask.
	 */
	public void exitEndRemoveGroup(final View view) {
		
		final String ok_string = "Ok";
		final String cancel_string = getResources().getString(R.string.cancel);
		AlertDialog dialog = DialogBuilders.getActionDialog(this, dialogMessage, ok_string, cancel_string, this, 1);
		dialog.show();
	}

	@Override
	public void feedBackNetworkMethod(final int requestType, final int resultKind,
		final Object... parameters) {
		// requestType matches the code each task was built with: 1 for LeaveGroupTask, 2 for
		// UploadGroupPictureTask.
		switch (requestType) {
			case 1:
				switch (resultKind) {
					// resultKind 0 is the success case for both request types; any other value
					// falls to the network-error dialog.
					case 0:
						finish();
						break;
					default:
						final AlertDialog dialog = DialogBuilders.getSimpleDialog(this,
							getResources().getString(R.string.network_error), null, -1);
						dialog.show();
						break;
				}
				break;
			case 2:
				switch (resultKind) {
					case 0:
						setImg(picture);
						break;
					// Result 100 also shows the new picture, and in addition announces the change
					// to the group through a special message.
					case 100:
						setImg(picture);
						SpecialMessages.sendGroupPictureSpeciallMessage(userJid, groupJid, this);
						break;
					default:
						final AlertDialog dialog = DialogBuilders.getSimpleDialog(this,
							getResources().getString(R.string.network_error), null, -1);
						dialog.show();
						break;
				}
				break;
		}
	}

	@Override
	public void feedbackAlertMethod(final int requestCode, final boolean cancelled) {
		switch (requestCode) {
			case 1:
				// A cancelled dialog does nothing; on confirmation the leave task starts and the
				// screen closes without waiting for its result.
				if (!cancelled) {
					AppLogger.logD(logTag, "remove group " + userJid + " " + groupJid,
						GroupDetailActivity.class);
					final LeaveGroupTask leaveGroupTask = new LeaveGroupTask(this, 1,
						getResources().getString(R.string.deleting));
					leaveGroupTask.execute(chat);
					finish();
				}

				break;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Results other than RESULT_OK, such as a cancelled picker or camera, are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:
					// The picked image is copied into tempPhotoFile so the crop screen gets a file
					// path; if copying fails the error is logged and no crop starts.
					try (InputStream in = getContentResolver().openInputStream(data.getData());
							FileOutputStream os = new FileOutputStream(tempPhotoFile)) {
						copyStream(in, os);
						os.close();
						in.close();
						cropPicture();
					} catch (final Exception e) {
						AppLogger.logE(logTag, "Error creating temp file", e, GroupDetailActivity.class);
					}

					break;
				case 2:
					// The camera already wrote to tempPhotoFile through EXTRA_OUTPUT, so cropping
					// can start directly.
					cropPicture();
					break;
				case 3:
					final String path = data.getStringExtra("image-path");
					// A null path means the crop produced no image, so nothing is uploaded.
					if (path == null) return;
					picture = BitmapFactory.decodeFile(tempPhotoFile.getPath());
					final UploadGroupPictureTask uploadPicTask = new UploadGroupPictureTask(this, 2,
						getResources().getString(R.string.update));
					uploadPicTask.execute(chat.getJidTo(), picture);
					break;
				case 4:
					Contact c;
					final Bundle bundle = data.getExtras();
					final ArrayList<Integer> selectedItems = bundle.getIntegerArrayList("selectedItems");
					// Each selected index points into contacts, e.g. index 1 of [A, C] gives C.
					for (final int i : selectedItems) {
						c = contacts.get(i);
						if (!groupMembers.contains(c)) toInvateArrayList.add(c);
					}
					// Invites the picked contacts, then reloads the group details.
					new InviteContactsTask(this).execute();
					break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(logTag, "on create");
		setContentView(R.layout.group_detail);
		activity = this;
		// setContentView must run first so the findViewById calls below find the group_detail
		// views.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		groupJid = getIntent().getExtras().getString("jid");
		userJid = DatabaseManager.getInstance().getUser().getJid();
		// chat is read by many later methods, so it must be loaded before the menu or picture
		// handlers run.
		chat = DatabaseManager.getInstance().getChat(groupJid);
		final ProfilePicture pp = chat.getProfilePicture();
		if (pp != null) {
			// The stored picture is scaled to 400x400 before display; a decode that returns null
			// leaves the image view untouched.
			Bitmap bitmap = BitmapUtils.getScaledBitmap(pp.getPicture(), 400, 400);
			if (bitmap != null) setImg(bitmap);
		} else
			((ImageView) findViewById(R.id.groupImage)).setImageResource(R.drawable.plaholder_gruppi_no_foto);
		final ListView list = (ListView) findViewById(R.id.listView1);

		participantAdapter = new GroupParticipantAdapter(this, this,
			R.layout.participant_item);

		list.setAdapter(participantAdapter);
		((TextView) findViewById(R.id.textViewGroupName)).setText(chat.getChatName());
		progressDialog = new ProgressDialog(this);
		Log.i(logTag, "start down info task");
		// The temp file location decided here must match the one the capture intent in
		// onMenuItemClick targets.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			tempPhotoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
		} else {
			tempPhotoFile = new File(getFilesDir(), "temp_photo.jpg");
		}
		// Participants load in the background after the adapter is attached to the list.
		final GroupParticipantsTask groupParticipantsTask = new GroupParticipantsTask(this);
		groupParticipantsTask.execute();

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.group_detail_menu, menu);
		// Item 0 of group_detail_menu is the invite entry.
		final MenuItem invite = menu.getItem(0);
		
		// Admin rights here need an exact match between chat.getAdmin() and userJid; a null admin
		// gets the non-admin label and message.
		if (chat.getAdmin() == null || !chat.getAdmin().equals(userJid)) {
			invite.setVisible(false);
			deleteLabel = getResources().getString(R.string.muc_delete);
			dialogMessage = getResources().getString(R.string.remove_group_message);
			((TextView) findViewById(R.id.group_delete_tv)).setText(deleteLabel);
			
		} else {
			if (chat.getAdmin().equals(userJid)) invite.setVisible(true);
			deleteLabel = getResources().getString(R.string.muc_delete_admin);
			dialogMessage = getResources().getString(R.string.remove_group_message_admin);
			((TextView) findViewById(R.id.group_delete_tv)).setText(deleteLabel);
			
		}
		return true;
	}

	@Override
	public boolean onMenuItemClick(final MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
			// Capture writes to tempPhotoFile when storage is mounted, otherwise to
			// InternalStorageContentProvider.CONTENT_URI; a missing camera app is only logged.
			case R.id.photo:
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				try {
					final String state = Environment.getExternalStorageState();
					Uri photoUri;
					if (Environment.MEDIA_MOUNTED.equals(state)) {
						photoUri = Uri.fromFile(tempPhotoFile);
					} else {
						photoUri = InternalStorageContentProvider.CONTENT_URI;
					}
					intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
					intent.putExtra("return-data", true);
					startActivityForResult(intent, 2);
				} catch (final ActivityNotFoundException e) {
					AppLogger.logE(logTag, "cannot take picture", e, GroupDetailActivity.class);
				}

				return true;
			// Picking returns under request code 1, whose handler copies the image before
			// cropping.
			case R.id.picture:
				intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, 1);
				return true;
			case R.id.zoom:
				showPicture();
				return true;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Only muc_invite is handled here; every other item returns false once the superclass has
		// seen it.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case R.id.muc_invite:
				updateAll(null);
				return true;
			default:
				return false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void setImg(final Bitmap bitmap) {

		((ImageView) findViewById(R.id.groupImage)).setImageBitmap(bitmap);
	}

	public void showMenu(final View view) {
		// Non-admins only get the full-size picture, without the change-picture popup.
		if (adminMenuEnabled) {
			final PopupMenu popup = new PopupMenu(this, view);
			popup.setOnMenuItemClickListener(this);
			final MenuInflater inflater = popup.getMenuInflater();
			inflater.inflate(R.menu.group_picture_menu_choiser, popup.getMenu());
			popup.show();
		} else {
			showPicture();
		}
	}

	public void showPicture() {
		// Bytes and the original image URL travel through the ChatState singleton rather than
		// intent extras; without a profile picture nothing opens.
		final ProfilePicture pp = chat.getProfilePicture();
		if (pp != null) {
			final byte[] pictureBytes = pp.getPicture();
			final Intent i = new Intent(this, PictureActivity.class);
			ChatState.getInstance().setPlaceHolderByte(pictureBytes);
			ChatState.getInstance().setUrlToDownloadPicture(chat.getImg_original());
			startActivity(i);
		}
	}

	/**
	 * Splits all contacts into members and non-members by comparing each member's jabberid with
	 * the contact's jid. With sorted contacts [A, B, C] and member B, both contactsNotAdded and
	 * contacts end up as [A, C], so chooser index 1 maps to C.
	 */
	public void updateAll(final View view) {
		contacts = DatabaseManager.getInstance().getAllContacts();
		Collections.sort(contacts, new GroupContactComparator(this));
		final ArrayList<Contact> contactsNotAdded = new ArrayList<Contact>();
		final List<Contact> toRemove = new ArrayList<Contact>();
		for (final Contact contact : contacts) {
			boolean add = true;
			for (final GroupContantPojo pojo : groupMembers) {
				if (pojo.getJabberid().equals(contact.getJid())) {
					add = false;
					toRemove.add(contact);
					break;
				}
			}
			if (add) {
				contactsNotAdded.add(contact);
			} else toRemove.add(contact);
		}
		contacts.removeAll(toRemove);
		final Intent intent = new Intent(this, ListViewMultipleSelectionActivity.class);
		// contatti rimossi perche gia nel gruppo
		ChatState.getInstance().setGroupContactsToChoose(contactsNotAdded);
		startActivityForResult(intent, 4);

	}

}
