/*
 * Shows one contact's profile and lets the user block that contact. onCreate loads the contact
 * named by the intent's "jid" extra from the local database, fills the views at once, then starts
 * a user-detail request whose JSON reply comes back through feedBackNetworkMethod. A successful
 * reply updates and saves the contact, then calls populateViews again, which looks up every view
 * again and rewrites the texts. The avatar is first drawn from stored picture bytes and then
 * loaded by Picasso from a server URL. Blocking goes through a confirmation dialog whose answer
 * returns in feedbackAlertMethod as alert type 1.
 */
package com.garrevex.whichapp;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garrevex.whichapp.request.GetUserDetailTask;
import com.garrevex.whichapp.listeners.NetworkFeedbackListener;
import com.garrevex.whichapp.listeners.FeedbackAlertListener;
import com.garrevex.whichapp.chat.WhichAppChatManager;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.dao.Contact;
import com.garrevex.whichapp.dao.ProfilePicture;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;
import com.garrevex.whichapp.util.BitmapUtils;
import com.garrevex.whichapp.util.DateUtils;
import com.garrevex.whichapp.util.DialogBuilders;
import com.garrevex.whichapp.json.ContactJsn;

import it.whichapp.R;

public class ContactProfileActivity extends WhichAppActivity implements NetworkFeedbackListener,FeedbackAlertListener{

	private static String TAG = ContactProfileActivity.class.getSimpleName();
	private TextView nameTextView;
	private TextView statusTextView;
	private TextView pinTextView;
	private TextView cityTextView;
	private TextView phoneTextView;
	private ImageView avatarImageView;
	private ImageView sexImageView;
	private TextView nickNameTextView;
	private Contact contact;
	Context context;
	/**
	 * Set true once stored picture bytes have been decoded and shown in the avatar.
	 */
	boolean bitmapLoaded=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.contact_profile_layout);
		context = this;
		ActionBar actionBar=getActionBar();
		if(actionBar!=null){
			actionBar.setDisplayHomeAsUpEnabled(true);
			
		}
		// The avatar view is looked up here and not in populateViews, and setBitmapFromUrl uses
		// it, so this lookup must come before populateViews runs.
		avatarImageView = (ImageView) findViewById(R.id.imageViewAvatar);
		
		String jid = getIntent().getStringExtra("jid");
		// populateViews reads this contact without a null check, so the jid extra must name a
		// contact already stored in the database.
		contact = DatabaseManager.getInstance().getContact(jid);
		populateViews();
		// The 0 passed here is the request type that feedBackNetworkMethod handles.
		GetUserDetailTask getUserDetailTask = new GetUserDetailTask(this, 0, 
				getResources().getString(R.string.update));
		getUserDetailTask.execute(jid);
		
	}
	private void populateViews() {
		
		
		nickNameTextView = (TextView) findViewById(R.id.textViewNickName);
		nameTextView = (TextView) findViewById(R.id.textViewName);
		statusTextView = (TextView)findViewById(R.id.textViewStatus);
		pinTextView = (TextView)findViewById(R.id.textViewPin);
		cityTextView = (TextView) findViewById(R.id.textViewCity);
		phoneTextView = (TextView) findViewById(R.id.textViewPhone);
		sexImageView = (ImageView) findViewById(R.id.sexIW);
		String nickName = contact.getNickName();
		
		// On a null or empty nickname the view keeps whatever text it already had.
		if(nickName!=null&&!nickName.isEmpty()){
			nickName = AppUtils.removeLocale(nickName);
			nickNameTextView.setText(nickName);
		}
		String nameCognome = AppUtils.getFormattedName(contact.getFirstName(), contact.getLastName());
		// The name view is only ever made visible here; when the formatted name is empty its
		// visibility stays as the layout set it.
		if(nameCognome!=null&&!nameCognome.isEmpty()){
			nameTextView.setText(nameCognome);
			nameTextView.setVisibility(View.VISIBLE);
		}
		String pin = contact.getPin();
		pinTextView.setText(pin);
		if(contact.getCity()!=null&&!contact.getCity().isEmpty()){
			cityTextView.setText(getResources().getString(R.string.city_, contact.getCity()));
		}
		// The phone section is switched both ways, so a refresh that finds no number hides it
		// again.
		if(contact.getNumber()!=null&&!contact.getNumber().isEmpty()){
			
			findViewById(R.id.phone_section).setVisibility(View.VISIBLE);
			phoneTextView.setText(getResources().getString(R.string.tel_, contact.getNumber()));
		} else {
			findViewById(R.id.phone_section).setVisibility(View.GONE);
		}
		if(contact.getSex()!=null&&!contact.getSex().isEmpty()){
			// Any non-empty value other than "M" (case ignored) shows the donna drawable: "m"
			// gives uomo, while "F" or "X" give donna.
			if(contact.getSex().equalsIgnoreCase("M")){	
				sexImageView.setImageResource(R.drawable.uomo);
			} else {
				sexImageView.setImageResource(R.drawable.donna);
			}
		}
		String jid = contact.getJid();
		ProfilePicture profilePicture = contact.getProfilePicture();
		// Without a ProfilePicture the avatar gets neither local bytes, nor a server image, nor a
		// click listener.
		if(profilePicture!=null){
			byte[] picture = profilePicture.getPicture();
			if(picture!=null){
				// Stored bytes are scaled to 100 by 100 so something shows at once while the
				// server image loads.
				Bitmap bitmap = BitmapUtils.getScaledBitmap(picture, 100, 100);
				if(bitmap!=null){
					avatarImageView.setImageBitmap(bitmap);
					bitmapLoaded=true;
				}
			}
			// The URL is built from AppLogger.getCompleteHost, "/img/", the jid and a fixed
			// suffix; it is requested even when the stored bytes are null.
			String avatarPath = AppLogger.getCompleteHost()+"/img/"+jid+"_435.png";
			setBitmapFromUrl(avatarPath, picture);
		}
		if(contact.getStatus_text()!=null&&!contact.getStatus_text().isEmpty()){
			statusTextView.setText(getResources().getString(R.string.status_, contact.getStatus_text()));
		}
		
	}
	private void showConnectionError() {
		
		if(!isFinishing()){
			DialogBuilders.getSimpleDialog(this,getResources().getString(R.string.connection_errore_message),null,
			-1).show();
		}
	}
	@Override
	public void feedBackNetworkMethod(int requestType, int status, Object... args) {
		// args[0] is read before the status is checked, so every callback must pass at least one
		// argument.
		AppLogger.logD(TAG, "feedBackNetworkMethod --> " + args[0], ContactProfileActivity.class);
		switch(requestType){
		case 0:
			switch(status){
			case 0:
				try{
					// Only status 0 is parsed; a JSON reply with no code counts as success.
					ContactJsn contactJsn = 
							AppUtils.getObjectFromJson((String)args[0], ContactJsn.class);
					String code = contactJsn.getCode();
					if(code==null){
						// Server names only fill in when there is no local first name, so a name
						// already set locally survives; pin, city, birthday and sex are always
						// overwritten.
						if(contact.getFirstName()==null||contact.getFirstName().isEmpty()){
							
							contact.setFirstName(contactJsn.getNome());
							contact.setLastName(contactJsn.getCognome());
						}
						contact.setPin(contactJsn.getPincodeRicerca());
						contact.setCity(contactJsn.getCitta());
						// A non-numeric birthday throws here and lands in the catch, so the
						// contact is not saved and a connection error is shown.
						contact.setBirthday(DateUtils.getDate(Long.parseLong(contactJsn.getDataNascita())));
						contact.setSex(contactJsn.getSesso());
					
						// Saved before repopulating, so the stored copy matches what the screen
						// shows.
						DatabaseManager.getInstance().insertOrUpdateContact(contact);
						populateViews();
					}
					else{
						// Code 105 shows the info-not-available dialog; any other code, or a code
						// that is not a number, ends in the connection-error dialog.
						int errCode = Integer.parseInt(code);
						switch(errCode){
						case 105:
							if(!isFinishing()){
								DialogBuilders.getSimpleDialog(this,
										getResources().getString(R.string.info_not_available),null,-1).show();
							}
							break;
							default:
								showConnectionError();
						}
					}
				}catch(Exception e){
					showConnectionError();
					AppLogger.logE(TAG, "error parsing get user data response", e, ContactProfileActivity.class);
				}
				break;
				default:
					// Any non-zero status shows the connection-error dialog.
					showConnectionError();
				break;
			}
			break;
		}
	}
	public void setBitmapFromUrl(final String avatarPath, final byte[] picture) {
		
		// The placeholder is whatever the avatar shows now, such as the bitmap decoded from stored
		// bytes, so the image is not blanked while Picasso loads.
		Drawable defaultDrawable = (avatarImageView!=null ? avatarImageView.getDrawable() : getResources().getDrawable(R.drawable.avatar_contact));
		
		Picasso.with(context).load(avatarPath).placeholder(defaultDrawable).into(avatarImageView);
		// The click listener gets both the server URL and the stored bytes.
		AvatarClickListener avatarClickListener = new AvatarClickListener(this, avatarPath, picture);
		
		avatarImageView.setOnClickListener(avatarClickListener);
    }
	@Override
	public void feedbackAlertMethod(int alertType, boolean cancelled) {
		switch(alertType){
		case 1:
			// Only a confirmation, not a cancel, blocks the contact through the chat manager and
			// closes this screen.
			if(!cancelled){
				WhichAppChatManager.getInstance().lockUserOperations(contact.getJid(), this);
				finish();
			}
			break;
		}
	}
	public void lockUser(View v) {
		// Alert type 1 tags this dialog so that feedbackAlertMethod can route the answer.
		DialogBuilders.getActionDialog(this, getResources().getString(R.string.block_user_message), 
				getResources().getString(R.string.confirm),
				getResources().getString(R.string.cancel), this, 1).show();
	}

}
