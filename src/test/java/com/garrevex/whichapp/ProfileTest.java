/*
 * Exercises ProfileActivity after registration. The registered user is handed in through
 * ChatState, name, city and birthday are filled through the screen's dialogs and date picker, and
 * an avatar arrives as SelectPictureActivity's result. Saving is checked in the local database, in
 * the backend's user detail and stored picture, and in the vCard read back over a second XMPP
 * login. Each test starts a new process with the hosts up through RegistrationTest, and the save
 * tests wait for the XMPP connection to authenticate before filling the profile.
 */
package com.garrevex.whichapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrevex.whichapp.chat.AppPreferences;
import com.garrevex.whichapp.chat.ChatState;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.dao.User;
import com.garrevex.whichapp.enums.ConnectionState;
import com.garrevex.whichapp.json.ContactJsn;
import com.garrevex.whichapp.request.BaseTask;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;
import com.garrevex.whichapp.util.BitmapUtils;

import it.whichapp.R;

import java.io.File;
import java.util.Calendar;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 3: the profile after registration, edited on ProfileActivity and saved locally, to the
 * backend stand-in and to the XMPP vCard.
 */
@RunWith(WhichAppTestRunner.class)
public class ProfileTest {

	@Before
	public void newProcess() throws Exception {
		RegistrationTest.newProcessWithHosts();
	}

	/** ProfileActivity as registration opens it: the new user in ChatState, FROM_REGISTER set. */
	private static ProfileActivity openFromRegistration(User user) {
		// The user goes into ChatState before the service starts and the activity is built, so the
		// screen finds it on creation; FROM_REGISTER marks the registration path.
		ChatState.getInstance().setTempUser(user);
		AndroidHost.service();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
				.putExtra("FROM_REGISTER", true);
		return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
	}

	/** Fills the dialog the clicked view opens (its EditTexts in order) and confirms it. */
	private static void editInDialog(Activity activity, int viewId, String... texts) {
		activity.findViewById(viewId).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's content is either a single EditText or a group whose children are the
		// fields in order.
		View fields = shadowOf(dialog).getView();
		for (int i = 0; i < texts.length; i++) {
			// Each text goes to the child at the same index; with a single EditText every text
			// goes to that one field and the last one stays.
			EditText field = (EditText) (fields instanceof EditText ? fields : ((ViewGroup) fields).getChildAt(i));
			field.setText(texts[i]);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the confirmation posted to the main thread before the next step reads the
		// views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Name, surname, city and birthday as the user types and picks them. */
	private static void fillProfile(ProfileActivity activity, String surname) {
		// Three fields: "neo" first, then name and surname; the test later expects the stored
		// nickname to start with "neo_".
		editInDialog(activity, R.id.textViewName, "neo", "Mario", surname);
		editInDialog(activity, R.id.textViewCity, "Roma");
		activity.findViewById(R.id.textViewBirthday).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// 17 May 1990; Calendar months count from zero, so Calendar.MAY is 4, and the stored date
		// is checked field by field.
		picker.updateDate(1990, Calendar.MAY, 17);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void profileFromRegistrationIsSavedEverywhere() throws Exception {
		User registered = Hosts.register(Hosts.newNumber());
		ProfileActivity activity = openFromRegistration(registered);
		// Filling starts only once the app's XMPP connection reports AUTHENTICATED; the vCard is
		// read back at the end.
		ConnectionTest.awaitState(ConnectionState.AUTHENTICATED);

		fillProfile(activity, "Rossi");
		assertEquals("Mario", ((TextView) activity.findViewById(R.id.textViewName)).getText().toString());
		assertEquals("Roma", ((TextView) activity.findViewById(R.id.textViewCity)).getText().toString());

		// the avatar: SelectPictureActivity answers with the cropped picture's path
		ChatActivityTest.click(activity, R.string.profile_change_picture);
		Intent select = shadowOf(activity).getNextStartedActivity();
		assertEquals(SelectPictureActivity.class.getName(), select.getComponent().getClassName());
		File picture = PictureTest.jpegFile("avatar.jpg", PictureTest.bitmap(200, 200, Color.RED));
		// Answers the very intent that was started, with image-path pointing to a 200 by 200 red
		// JPEG, as SelectPictureActivity answers.
		shadowOf(activity).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("image-path", picture.getPath()));

		ChatActivityTest.click(activity, R.string.profile_save);
		// Saving does not finish within the click, so the test waits until the shadow reports a
		// started activity.
		Intent next = AndroidHost.await(() -> shadowOf(activity).getNextStartedActivity());
		assertEquals(ChatsListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(AppPreferences.getInstance().isProfileComplete());

		User stored = DatabaseManager.getInstance().getUser();
		assertEquals("Mario", stored.getName());
		assertEquals("Rossi", stored.getSurname());
		assertEquals("Roma", stored.getCity());
		assertTrue(stored.getNickname().startsWith("neo_"));
		Calendar birthday = Calendar.getInstance();
		birthday.setTime(stored.getBirthday());
		assertEquals(1990, birthday.get(Calendar.YEAR));
		assertEquals(Calendar.MAY, birthday.get(Calendar.MONTH));
		assertEquals(17, birthday.get(Calendar.DAY_OF_MONTH));

		ContactJsn detail = AppUtils.getObjectFromJson(Hosts.get("/GetUserDetail.aspx", "u=" + registered.getJid()), ContactJsn.class);
		assertEquals("Mario", detail.getNome());
		assertEquals("Rossi", detail.getCognome());
		assertEquals("Roma", detail.getCitta());
		assertEquals(stored.getNickname(), detail.getNickname());
		// The backend keeps the birthday as the stored Date's epoch milliseconds written in
		// decimal.
		assertEquals(String.valueOf(stored.getBirthday().getTime()), detail.getDataNascita());
		// The upload must leave a 200-pixel PNG named after the JID under /img/.
		assertNotNull(BitmapUtils.getBitmapFromURL(AppLogger.getCompleteHost() + "/img/" + registered.getJid() + "_200.png"));

		VCard vCard = ownVCard(registered);
		assertEquals(stored.getNickname(), vCard.getNickName());
		assertEquals("Mario", vCard.getFirstName());
		assertEquals("Rossi", vCard.getLastName());
		assertNotNull(vCard.getAvatar());
		// the picture's upload keeps its reply to itself: a later failed request still reads as failed
		assertEquals("{\"code\":\"1111\"}", BaseTask.defaultResponse);
	}

	/** The user's vCard as the XMPP server holds it. */
	static VCard ownVCard(User user) throws Exception {
		// A separate login under the "test" resource, apart from the app's own connection; finally
		// disconnects it even when loading fails.
		XMPPTCPConnection connection = Hosts.login(user);
		try {
			VCard vCard = new VCard();
			vCard.load(connection);
			return vCard;
		} finally {
			connection.disconnect();
		}
	}

	@Test
	public void avatarComesFromTheBackend() throws Exception {
		User user = Hosts.storeRegisteredUser(Hosts.newNumber());
		// A 300 by 300 blue picture is uploaded for the stored user; the screen must show the
		// 200-pixel version and cache it as the JID's hashCode plus ".jpg" in its picture
		// directory.
		PictureTest.upload("/UploadProfilePicture.aspx?u=" + user.getUserid() + "&j=" + user.getJid(), user.getJid(),
				PictureTest.bitmap(300, 300, Color.BLUE));
		AndroidHost.service();
		ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		ImageView avatar = (ImageView) activity.findViewById(R.id.imageViewAvatar);
		AndroidHost.await(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 200);
		assertNotNull(BitmapUtils.getBitmapFromRoot(user.getJid().hashCode() + ".jpg", activity.pictureDirectory));
	}

	@Test
	public void blankFieldsShowTheirMessage() throws Exception {
		User registered = Hosts.register(Hosts.newNumber());
		ProfileActivity activity = openFromRegistration(registered);
		// An empty first field must block saving: the empty_field message shows and no next
		// activity starts.
		editInDialog(activity, R.id.textViewName, "", "Mario", "Rossi");
		ChatActivityTest.click(activity, R.string.profile_save);
		assertEquals(activity.getString(R.string.empty_field), RegistrationTest.lastDialogMessage());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		// filled in, with no picture and an ampersand in the surname
		ConnectionTest.awaitState(ConnectionState.AUTHENTICATED);
		// The ampersand must reach the backend as part of the surname instead of being taken as a
		// query separator.
		fillProfile(activity, "Rossi & Figli");
		ChatActivityTest.click(activity, R.string.profile_save);
		AndroidHost.await(() -> shadowOf(activity).getNextStartedActivity());
		ContactJsn detail = AppUtils.getObjectFromJson(Hosts.get("/GetUserDetail.aspx", "u=" + registered.getJid()), ContactJsn.class);
		assertEquals("Rossi & Figli", detail.getCognome());
		assertEquals("{\"code\":\"1111\"}", BaseTask.defaultResponse);
	}
}
