/*
 * Shows and edits the user's profile. onCreate fills each text view only where the user has a
 * value, and records that in a has flag. update stores the user and raises changed. saveProfile
 * needs the name, surname, city and birthday flags, stores the user, and starts UploadProfileTask
 * when something changed or the user comes from registration. That task's feedback (1) starts
 * UploadVcardAndPictureTask, whose feedback (2) finishes the activity; with no changes saveProfile
 * goes straight to step 2.
 */
package com.garrevex.whichapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrevex.whichapp.chat.AppPreferences;
import com.garrevex.whichapp.chat.ChatState;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.dao.User;
import com.garrevex.whichapp.listeners.NetworkFeedbackListener;
import com.garrevex.whichapp.request.UploadProfileTask;
import com.garrevex.whichapp.request.UploadVcardAndPictureTask;
import com.garrevex.whichapp.util.AppUtils;
import com.garrevex.whichapp.util.BitmapUtils;
import com.garrevex.whichapp.util.DateUtils;
import com.garrevex.whichapp.util.DialogBuilders;

import it.whichapp.R;

import java.util.Date;

/**
 * The user's profile: nickname, name, surname, city, birthday and avatar. Each edit is saved
 * locally; saveProfile sends the profile to the server and the vCard. From registration
 * (FROM_REGISTER) the user comes from ChatState.getTempUser() and the chat list follows.
 */
public class ProfileActivity extends WhichAppActivity implements NetworkFeedbackListener {

	Context context;
	User user;
	Bitmap avatarBitmap;
	/**
	 * The folder, passed to BitmapUtils, where the avatar is stored as the jid's hash code plus
	 * ".jpg"; a jid hashing to 12345 gives 12345.jpg.
	 */
	String pictureDirectory = "/PROFILE";
	TextView birthdayView;
	TextView cityView;
	TextView nickNameView;
	TextView nameView;
	TextView surnameView;
	EditText nickNameEditText;
	/**
	 * Each has flag is set in onCreate from the user's data; saveProfile refuses to go on unless
	 * the name, surname, city and birthday flags are true, and hasNickName is not checked there.
	 */
	boolean hasBirthday;
	boolean hasCity;
	boolean hasNickName;
	boolean hasName;
	boolean hasSurname;
	/**
	 * Once true, this stays true, so a later update(false) cannot cancel a pending upload.
	 */
	private boolean changed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		context = this;
		// The same registration check is repeated in saveProfile and feedBackNetworkMethod, to
		// decide on the upload and on opening the chat list.
		user = comeFromRegistration() ? ChatState.getInstance().getTempUser()
				: DatabaseManager.getInstance().getUser();

		nickNameView = (TextView) findViewById(R.id.textViewNickName);
		nameView = (TextView) findViewById(R.id.textViewName);
		surnameView = (TextView) findViewById(R.id.textViewSurname);
		cityView = (TextView) findViewById(R.id.textViewCity);
		birthdayView = (TextView) findViewById(R.id.textViewBirthday);

		// An empty string counts like null, so the view keeps its layout text and the field counts
		// as missing; birthday has only the null check.
		hasNickName = user.getNickname() != null && !user.getNickname().isEmpty();
		if (hasNickName)
			nickNameView.setText(AppUtils.removeLocale(user.getNickname()));
		hasName = user.getName() != null && !user.getName().isEmpty();
		if (hasName)
			nameView.setText(user.getName());
		hasSurname = user.getSurname() != null && !user.getSurname().isEmpty();
		if (hasSurname)
			surnameView.setText(user.getSurname());
		hasCity = user.getCity() != null && !user.getCity().isEmpty();
		if (hasCity)
			cityView.setText(user.getCity());
		hasBirthday = user.getBirthday() != null;
		if (hasBirthday)
			birthdayView.setText(DateUtils.getDateString(user.getBirthday()));

		// The avatar saved on the device, else the one on the server
		avatarBitmap = BitmapUtils.getBitmapFromRoot(user.getJid().hashCode() + ".jpg", pictureDirectory);
		// With no avatar stored on the device, ProfileBitmapLoadTask runs in the background, and
		// avatarBitmap stays null here.
		if (avatarBitmap != null)
			setImageView(avatarBitmap);
		else
			new ProfileBitmapLoadTask(this).execute();
	}

	Date getBirthdayOrDefault() {
		// Falls back to the picker's default date, so a date dialog always has a starting value.
		return user.getBirthday() != null ? user.getBirthday() : DateUtils.getPickerDefaultDate();
	}

	/**
	 * Saves the user locally; changed marks that saveProfile must send the profile again.
	 */
	void update(boolean changed) {
		DatabaseManager.getInstance().insertOrUpdateUser(user);
		// The OR keeps an earlier true: update(true) followed by update(false) leaves changed
		// true.
		this.changed = this.changed || changed;
	}

	void setImageView(Bitmap bitmap) {
		ImageView avatarView = (ImageView) findViewById(R.id.imageViewAvatar);
		avatarView.setImageBitmap(bitmap);
		// A fresh listener comes with each bitmap, so a click on the avatar shows the current
		// picture.
		avatarView.setOnClickListener(new ProfileAvatarClickListener(this, bitmap));
	}

	public void editName(View v) {
		LinearLayout fields = new LinearLayout(this);
		fields.setOrientation(LinearLayout.VERTICAL);
		nickNameEditText = new EditText(this);
		nickNameEditText.setHint(R.string.profile_nickname);
		EditText nameText = new EditText(this);
		nameText.setHint(R.string.profile_name);
		EditText surnameText = new EditText(this);
		surnameText.setHint(R.string.profile_surname);
		fields.addView(nickNameEditText);
		fields.addView(nameText);
		fields.addView(surnameText);
		// Only the name and surname fields are passed to the listener; the nickname field is held
		// in nickNameEditText instead.
		new AlertDialog.Builder(this).setView(fields)
				.setPositiveButton("ok", new ProfileEditClickListener(this, nameText, surnameText))
				.setNegativeButton(getResources().getString(R.string.cancel), new ProfileCancelClickListener(this))
				.show();
	}

	public void editCity(View v) {
		EditText cityText = new EditText(this);
		cityText.setHint(R.string.profile_city);
		new AlertDialog.Builder(this).setView(cityText)
				.setPositiveButton("ok", new ProfileCityClickListener(this, cityText))
				.setNegativeButton(getResources().getString(R.string.cancel), new ProfileDismissClickListener(this))
				.show();
	}

	public void editBirthday(View v) {
		new ProfileBirthdayDialogFragment(this).show(getSupportFragmentManager(), "birthday");
	}

	public void changePicture(View v) {
		startActivityForResult(new Intent(this, SelectPictureActivity.class), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SelectPictureActivity returns the cropped picture's path
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// decodeFile gives null for a missing or unreadable file; then nothing is shown or
			// saved and changed is left as it was.
			Bitmap bitmap = BitmapFactory.decodeFile(data.getStringExtra("image-path"));
			if (bitmap != null) {
				avatarBitmap = bitmap;
				setImageView(bitmap);
				// Saved under the same name onCreate reads, so next time the avatar comes from the
				// device rather than from ProfileBitmapLoadTask.
				BitmapUtils.saveBitmap(pictureDirectory, user.getJid().hashCode() + ".jpg", bitmap);
				update(true);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Name, surname, city and birthday are all needed (as in MainActivity) to complete the
	 * profile.
	 */
	public void saveProfile(View v) {
		if (!(hasName && hasSurname && hasCity && hasBirthday)) {
			DialogBuilders.getSimpleDialog(this, getResources().getString(R.string.empty_field), null, -1).show();
			return;
		}
		DatabaseManager.getInstance().insertOrUpdateUser(user);
		AppPreferences.getInstance().setProfileComplete(true);
		// The local save above always happens; only the server upload depends on changed or on
		// registration.
		if (changed || comeFromRegistration()) {
			// A null sex is sent as an empty string, and the birthday is sent as epoch
			// milliseconds.
			String sex = user.getSex() != null ? user.getSex() : "";
			new UploadProfileTask(this, 1, getResources().getString(R.string.update)).execute(new String[] {
					user.getUserid(), user.getName(), user.getSurname(), user.getNickname(), sex,
					String.valueOf(user.getBirthday().getTime()), user.getCity(), user.getNumber() });
		} else {
			// Takes the finishing step directly, skipping both uploads.
			feedBackNetworkMethod(2, 0);
		}
	}

	/**
	 * 1: profile sent, the vCard with the avatar follows; 2: done.
	 */
	@Override
	public void feedBackNetworkMethod(int typeOfTask, int resultCode, Object... params) {
		// Only typeOfTask selects the step; resultCode and params are not read.
		switch (typeOfTask) {
		case 1:
			new UploadVcardAndPictureTask(this, 2, getResources().getString(R.string.upload_picture)).execute(
					user.getUserid(), user.getJid(), avatarBitmap, user.getNickname(), user.getName(), user.getSurname());
			break;
		case 2:
			// After registration the chat list opens with FROM_REGISTER set; in either case this
			// activity then finishes.
			if (comeFromRegistration()) {
				Intent intent = new Intent(this, ChatsListActivity.class);
				intent.putExtra("FROM_REGISTER", true);
				startActivity(intent);
			}
			finish();
			break;
		}
	}
}
