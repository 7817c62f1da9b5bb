/*
 * Tests the user search. A friend is registered, given a profile, a picture and a vCard, and then
 * found by their search pin. The flow goes from SearchActivity to SearchResultActivity (started
 * through nextActivity), which opens the friend's picture and adds them as a friend. A contacts
 * refresh must then store the friend as a contact. A second test searches a pin nobody has and
 * expects the no-friends alert.
 */
package com.garrevex.whichapp;

import static com.garrevex.whichapp.AndroidHost.await;
import static com.garrevex.whichapp.Hosts.newNumber;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrevex.whichapp.chat.ChatState;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.chat.VCardManager;
import com.garrevex.whichapp.dao.User;
import com.garrevex.whichapp.json.ContactJsn;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import it.whichapp.R;

/**
 * Job 7: search users by pin, see the results with their pictures, add a friend, who becomes a
 * contact through the roster; view a result's picture; no match (106).
 */
@RunWith(WhichAppTestRunner.class)
public class SearchTest {

	/**
	 * Unlike RegistrationTest, setup only resets the app process; Hosts is used directly in each
	 * test.
	 */
	@Before
	public void newProcess() throws Exception {
		AndroidHost.newProcess();
	}

	/** A small JPEG picture. */
	static byte[] jpeg() throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// The image is a 40x30 all-black RGB image encoded as JPEG in memory. It is enough for
		// ImageIO to read back when the backend serves scaled variants.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		return jpeg.toByteArray();
	}

	/** A registered user with a profile (male, Roma), a picture and a vCard as the app saves them; its search pin. */
	static String registerFriend(User friend) throws Exception {
		byte[] jpeg = jpeg();
		// The vCard is saved over the friend's own XMPP login, and the connection is closed before
		// the HTTP calls that follow.
		XMPPTCPConnection connection = Hosts.login(friend);
		VCard vCard = new VCard();
		VCardManager.getInstance().fillVCard(friend.getJid(), Base64.getEncoder().encodeToString(jpeg),
				friend.getNickname(), vCard, "Luca", "Bianchi");
		vCard.save(connection);
		connection.disconnect();
		// s=M and ci=Roma fill the sex and city fields the backend returns in search results.
		Hosts.get("/UploadProfile.aspx", "u=" + friend.getUserid() + "&n=Luca&c=Bianchi&s=M&ci=Roma");
		HttpPost post = new HttpPost(AppLogger.getCompleteHost() + "/UploadProfilePicture.aspx?u=" + friend.getUserid());
		// The part must be named "Image", because that is the name the backend's picture upload
		// looks up in the multipart body.
		post.setEntity(MultipartEntityBuilder.create().addPart("Image", new ByteArrayBody(jpeg, "p.jpg")).build());
		new DefaultHttpClient().execute(post);
		// The search pin is the six-character pincode the backend assigned to the friend, read
		// back through GetUserDetail.
		return AppUtils.getObjectFromJson(Hosts.get("/GetUserDetail.aspx", "u=" + friend.getJid()), ContactJsn.class)
				.getPincodeRicerca();
	}

	static Activity nextActivity(Activity from) throws Exception {
		Intent next = await(() -> shadowOf(from).getNextStartedActivity());
		// The target activity is built from the started intent itself, so its extras reach the new
		// screen. Class.forName uses the component's class name, and asSubclass fails fast if that
		// class is not an Activity.
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
	}

	/** The last alert shown, progress dialogs aside. */
	static AlertDialog shownAlert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog extends AlertDialog, so a visible progress dialog would otherwise count
		// as the alert. A missing or dismissed dialog also gives null, which keeps await polling.
		return dialog instanceof ProgressDialog || dialog == null || !dialog.isShowing() ? null : dialog;
	}

	@Test
	public void searchByPinAndAddFriend() throws Exception {
		User friend = Hosts.register(newNumber());
		String pin = registerFriend(friend);
		// The searcher is a second, separate number: the backend leaves the searching user out of
		// their own results.
		Hosts.storeRegisteredUser(newNumber());
		AndroidHost.service();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// Sex and age are sent too; with a pin the server matches on the pin alone.
		search.findViewById(R.id.radio_male).performClick();
		((Spinner) search.findViewById(R.id.age_spinner)).setSelection(1);
		((EditText) search.findViewById(R.id.pin)).setText(pin);
		shadowOf(search).clickMenuItem(R.id.search_done);

		SearchResultActivity results = (SearchResultActivity) nextActivity(search);
		ListView list = (ListView) results.findViewById(R.id.search_results);
		View row = list.getAdapter().getView(0, null, list);
		// The pin matches exactly one user, so the adapter holds one row.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Luca Bianchi", ((TextView) row.findViewById(R.id.formattedname)).getText().toString());
		// Waits until the result's picture has been downloaded into the first slot.
		await(() -> results.bitmaps[0]);

		row.findViewById(R.id.imageViewAvatar).performClick();
		assertEquals(PictureActivity.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());
		// The avatar click stores the URL of the full-size picture, /img/<jid>.png, without a size
		// suffix.
		assertTrue(ChatState.getInstance().getUrlToDownloadPicture().endsWith("/img/" + friend.getJid() + ".png"));

		row.findViewById(R.id.imageViewAdd).performClick();
		await(() -> results.addedFriendPositions.contains(0));
		// The row is fetched from the adapter again, because the row obtained earlier was built
		// before the add.
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.imageViewAdd).getVisibility());

		// The friend is in the roster: a contacts refresh stores it as a contact.
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		shadowOf(contacts).clickMenuItem(R.id.contacts_updatecontacts);
		assertNotNull(await(() -> DatabaseManager.getInstance().getContact(friend.getJid())));
	}

	@Test
	public void noMatchShowsNoFriends() throws Exception {
		Hosts.storeRegisteredUser(newNumber());
		AndroidHost.service();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.pin)).setText("NO-SUCH-PIN");
		shadowOf(search).clickMenuItem(R.id.search_done);
		AlertDialog dialog = await(SearchTest::shownAlert);
		assertEquals(search.getString(R.string.no_friends), shadowOf(dialog).getMessage().toString());
	}
}
