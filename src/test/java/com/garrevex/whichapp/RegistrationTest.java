/*
 * Drives RegisterActivity under Robolectric against the running backend: the user enters a number,
 * a PIN arrives, and the test checks which screen starts next and what the app stored. Every test
 * begins in newProcess, which gives a fresh app process and then makes sure the backend is up.
 * stepOne submits the number, and awaitStepTwo waits for the number screen. The PIN then comes
 * either from an SMS broadcast that smsReceived builds from the backend's lastSms, or from the
 * popup that typePin fills with the backend's lastPin. Further tests cover the language flag, a
 * stopped backend, a wrong PIN, and a step two that outlives stopping and recreating the activity.
 */
package com.garrevex.whichapp;

import static com.garrevex.whichapp.AndroidHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrevex.whichapp.chat.AppPreferences;
import com.garrevex.whichapp.chat.ChatState;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.dao.User;

import it.whichapp.R;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Backend;

/**
 * Job 2: registration from RegisterActivity, step one (prefix and number) and step two (PIN by
 * SMS or typed), against the backend stand-in and prosody.
 */
@RunWith(WhichAppTestRunner.class)
public class RegistrationTest {

	/**
	 * Runs before every test and only delegates, so that SettingsTest can reuse the same setup
	 * through the static helper.
	 */
	@Before
	public void newProcess() throws Exception {
		newProcessWithHosts();
	}

	/**
	 * The order matters: the app process is reset first, and only then is the backend obtained for
	 * that fresh process.
	 */
	static void newProcessWithHosts() throws Exception {
		AndroidHost.newProcess();
		Hosts.backend();
	}

	/** Step one as the user does it: the SIM's prefix preselected, the number typed, "ok". */
	private static RegisterActivity stepOne(String digits) throws InterruptedException {
		// Builds a new controller on every call, so each call works on a fresh activity.
		return stepOne(Robolectric.buildActivity(RegisterActivity.class), digits);
	}

	/**
	 * The controller overload lets a test keep the controller, so it can later pause, stop and
	 * recreate the same activity.
	 */
	private static RegisterActivity stepOne(ActivityController<RegisterActivity> controller, String digits) {
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The SIM country is set before setup(), because the assertion right after setup() already
		// expects "+39" to be selected.
		shadowOf(telephony).setSimCountryIso("it");
		RegisterActivity activity = controller.setup().get();
		assertEquals("+39", ((Spinner) activity.findViewById(R.id.spinner_reg_one)).getSelectedItem());
		((EditText) activity.findViewById(R.id.registration_layout_telephone_number)).setText(digits);
		// The click only starts step one; the answer arrives later, so callers must follow with
		// awaitStepTwo.
		activity.findViewById(R.id.okButton).performClick();
		return activity;
	}

	private static void awaitStepTwo(RegisterActivity activity) throws Exception {
		// Step two is recognised by the textViewNumber view: findViewById gives null until that
		// layout is in place.
		await(() -> activity.findViewById(R.id.textViewNumber) != null);
	}

	/** Types the PIN in the popup that "no SMS received?" opens, and confirms. */
	private static void typePin(RegisterActivity activity, String pin) {
		activity.findViewById(R.id.textViewNoSmsReceivedMessage).performClick();
		// This relies on the click having shown the popup synchronously, because getLatestDialog
		// returns whichever dialog was created last.
		AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) popup.findViewById(R.id.pinEditText)).setText(pin);
		popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static Intent awaitStarted(RegisterActivity activity, Class<?> screen) throws Exception {
		// The supplier yields null until the activity starts another one. Robolectric's
		// getNextStartedActivity also removes the intent it returns from its queue.
		Intent next = await(() -> shadowOf(activity).getNextStartedActivity());
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("FROM_REGISTER", false));
		return next;
	}

	/** The SMS as the phone delivers it: a GSM SMS-DELIVER PDU from the alphanumeric sender. */
	static Intent smsReceived(String sender, String body) {
		// The fields are written in SMS-DELIVER order: SMSC length, first octet, originating
		// address (length, type, packed digits), protocol id, data coding scheme, timestamp, user
		// data length, and user data.
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		byte[] from = gsm7(sender);
		pdu.write(0x00); // no SMSC
		pdu.write(0x04); // SMS-DELIVER
		// Address length counts the useful 4-bit semi-octets of the 7-bit packed sender, rounded
		// up. An 8-character sender is 56 bits, so 56/4 = 14 with no remainder, giving 14.
		pdu.write(sender.length() * 7 / 4 + (sender.length() * 7 % 4 == 0 ? 0 : 1));
		pdu.write(0xD0); // alphanumeric address
		pdu.write(from, 0, from.length);
		pdu.write(0x00); // protocol
		pdu.write(0x00); // GSM 7 bit
		// The seven octets fill the service-centre timestamp field, which the format requires
		// after the coding scheme.
		pdu.write(new byte[] { 0x62, 0x21, 0x61, 0x71, 0x13, 0x50, 0x00 }, 0, 7);
		byte[] text = gsm7(body);
		// For GSM 7 bit the length counts septets, which means characters, not packed bytes. A
		// 30-character body writes 30, followed by (30*7+7)/8 = 27 packed bytes.
		pdu.write(body.length());
		pdu.write(text, 0, text.length);
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// One PDU in the "pdus" array. The "format" extra "3gpp" selects GSM decoding when the
		// receiver parses it.
		intent.putExtra("pdus", new Object[] { pdu.toByteArray() });
		intent.putExtra("format", "3gpp");
		return intent;
	}

	/** GSM 7 bit packing; letters, digits, blank, ':' and '.' keep their ASCII codes. */
	private static byte[] gsm7(String text) {
		byte[] chars = text.getBytes(StandardCharsets.US_ASCII);
		// (n*7+7)/8 rounds the 7n bits up to whole bytes. For example, 8 characters give 63/8 = 7
		// bytes.
		byte[] packed = new byte[(chars.length * 7 + 7) / 8];
		for (int i = 0; i < chars.length; i++) {
			int bit = i * 7;
			// Each character starts at bit offset i*7. Its low bits go into the current byte, and
			// the byte cast drops whatever spills past bit 7.
			packed[bit / 8] |= (byte) (chars[i] << (bit % 8));
			// A septet starting at bit offset r fills bits r..r+6 and overflows the byte only when
			// r > 1. For i = 1 (r = 7), byte 0 gets the lowest bit and byte 1 gets the other six
			// through the right shift by 1.
			if (bit % 8 > 1) {
				packed[bit / 8 + 1] |= (byte) ((chars[i] & 0x7f) >> (8 - bit % 8));
			}
		}
		return packed;
	}

	@Test
	public void newNumberRegistersWithPinBySms() throws Exception {
		String digits = Hosts.newDigits();
		String number = "+39" + digits;
		RegisterActivity activity = stepOne(digits);
		awaitStepTwo(activity);
		assertEquals(number, ((TextView) activity.findViewById(R.id.textViewNumber)).getText().toString());

		// The broadcast carries the exact body the backend recorded for this number, so the app's
		// SMS path is tested without typing anything.
		RuntimeEnvironment.getApplication().sendBroadcast(smsReceived("WhichApp", Hosts.backend().lastSms(number)));
		awaitStarted(activity, ProfileActivity.class);
		User user = ChatState.getInstance().getTempUser();
		assertEquals(number, user.getNumber());
		assertNotNull(user.getUserid());
		assertNotNull(user.getPin());
		// The jid's local part is the number with its '+' removed; the backend builds it by
		// keeping only the digits.
		assertEquals("39" + digits + "@messages.chatservice.example", user.getJid());
		assertNotNull(user.getNickname());
	}

	@Test
	public void newNumberRegistersWithTypedPin() throws Exception {
		String digits = Hosts.newDigits();
		String number = "+39" + digits;
		RegisterActivity activity = stepOne(digits);
		awaitStepTwo(activity);
		// lastPin must be read before typePin: once step two succeeds, the backend clears the
		// pending PIN and lastPin returns null.
		String pin = Hosts.backend().lastPin(number);
		typePin(activity, pin);
		awaitStarted(activity, ProfileActivity.class);
		assertEquals(pin, ChatState.getInstance().getTempUser().getPin());
	}

	@Test
	public void registeredNumberRestoresTheAccount() throws Exception {
		String digits = Hosts.newDigits();
		String number = "+39" + digits;
		// Registering first makes the number already active, which the backend answers with code
		// "107" in step one. The uploaded profile then lets the app restore the account straight
		// to the chat list.
		User registered = Hosts.register(number);
		// d is the birthday in epoch milliseconds; the getBirthday assertion below compares the
		// very same value.
		Hosts.get("/UploadProfile.aspx", "u=" + registered.getUserid() + "&n=Mario&c=Rossi&ci=Roma&d=642902400000");
		RegisterActivity activity = stepOne(digits);
		awaitStepTwo(activity);
		typePin(activity, Hosts.backend().lastPin(number));
		Intent chatList = awaitStarted(activity, ChatsListActivity.class);
		User stored = DatabaseManager.getInstance().getUser();
		assertEquals(registered.getJid(), stored.getJid());
		assertEquals(registered.getUserid(), stored.getUserid());
		assertEquals("Mario", stored.getName());
		assertEquals("Roma", stored.getCity());
		assertEquals(642902400000L, stored.getBirthday().getTime());
		assertTrue(AppPreferences.getInstance().isProfileComplete());

		// the chat list sends the push token that GcmRegisterTask got
		AndroidHost.service();
		Robolectric.buildActivity(ChatsListActivity.class, chatList).setup();
		String token = AppPreferences.getInstance().getRemoteNotificationToken();
		assertFalse(token.isEmpty());
		// backendToken is read again on every poll, until the backend holds the same token the app
		// saved in its preferences.
		await(() -> token.equals(backendToken(number)));
	}

	/** The push token the backend stand-in holds for the number. */
	private static String backendToken(String number) {
		// Reflection walks the backend's private state, then its users map keyed by the full
		// number, then the user's token field. Any failure, including a null user for an unknown
		// number, surfaces as an AssertionError.
		try {
			Field state = Backend.class.getDeclaredField("state");
			state.setAccessible(true);
			Field users = state.getType().getDeclaredField("users");
			users.setAccessible(true);
			Object user = ((java.util.Map<?, ?>) users.get(state.get(Hosts.backend()))).get(number);
			Field token = user.getClass().getDeclaredField("token");
			token.setAccessible(true);
			return (String) token.get(user);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void languageFlagSavesTheLocaleAndRestarts() throws Exception {
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		activity.findViewById(R.id.imageViewIt).performClick();
		assertEquals("it", AppPreferences.getInstance().getLoclale());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void networkErrorShowsItsDialog() throws Exception {
		// With the backend stopped, step one cannot connect. The finally block removes the
		// whichapp.backend property and calls Hosts.backend() again, whether or not the await
		// passed.
		Hosts.backend().stop();
		try {
			RegisterActivity activity = stepOne(Hosts.newDigits());
			await(() -> activity.getString(R.string.connection_errore_message).equals(lastDialogMessage()));
		} finally {
			System.getProperties().remove("whichapp.backend");
			Hosts.backend();
		}
	}

	static String lastDialogMessage() {
		// Gives null while no alert exists. String.valueOf turns the CharSequence message into a
		// String the callers can compare with equals.
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void wrongPinShowsItsError() throws Exception {
		RegisterActivity activity = stepOne(Hosts.newDigits());
		awaitStepTwo(activity);
		// The backend's PINs are six digits made with %06d, so "000000x" never matches and step
		// two answers code "104".
		typePin(activity, "000000x");
		await(() -> activity.getString(R.string.wrong_pin).equals(lastDialogMessage()));
	}

	@Test
	public void stepTwoOutlivesLeavingAndRotating() throws Exception {
		String digits = Hosts.newDigits();
		ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class);
		RegisterActivity left = stepOne(controller, digits);
		// the user leaves the app before step one's answer arrives
		controller.pause().stop().saveInstanceState(new Bundle());
		await(() -> left.getFragmentManager().findFragmentById(R.id.container) instanceof RegisterActivity.RegStepTwoFragment);
		controller.start().resume();
		// and turns the phone at step two
		controller.recreate();
		RegisterActivity activity = controller.get();
		assertEquals("+39" + digits, ((TextView) activity.findViewById(R.id.textViewNumber)).getText().toString());
		typePin(activity, Hosts.backend().lastPin("+39" + digits));
		awaitStarted(activity, ProfileActivity.class);
	}
}
