/*
 * Builds one row per entry of the GroupDetailActivity's groupMembers. Each row shows a flag from
 * the member's nickname locale, an admin label for admins and, for non-admins while the admin menu
 * is enabled, a delete icon that starts RemoveMemberTask through RemoveMemberClickListener. The
 * name and picture come from the stored contact, from the current user's own profile, or fall back
 * to the member's pincode. Tapping a row goes to ParticipantClickListener.
 */
package com.garrevex.whichapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.dao.Contact;
import com.garrevex.whichapp.dao.ProfilePicture;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;
import com.garrevex.whichapp.util.BitmapUtils;
import com.garrevex.whichapp.json.GroupContantPojo;

import it.whichapp.R;

final class GroupParticipantAdapter extends ArrayAdapter<GroupContantPojo> {
	/**
	 * Read by the click listeners and RemoveMemberTask to reach groupMembers, participantAdapter,
	 * logTag and the activity context.
	 */
	final GroupDetailActivity groupActivity;

	/**
	 * getCount and getView read groupMembers rather than items held by the superclass, so members
	 * are changed through that list followed by notifyDataSetChanged.
	 */
	public GroupParticipantAdapter(GroupDetailActivity activity, Context context, int resource) {
		super(context, resource);
		this.groupActivity = activity;
		
	}
	@Override
	public int getCount() {
		return groupActivity.groupMembers.size();
	}
	static boolean isAdmin(final GroupContantPojo element){
		// Only the exact string "Y" marks an admin; a null flag throws NullPointerException.
		return element.getIsAdmin().equals("Y");
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call, so each visibility set below starts from the
		// layout's defaults rather than from a recycled row's state.
		convertView = groupActivity.getLayoutInflater().inflate(R.layout.participant_item, parent, false);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.roundedImageView1);
		ImageView imageFlag = (ImageView) convertView.findViewById(R.id.imageViewFlag);
		TextView nickname = (TextView) convertView.findViewById(R.id.textViewNameOrPin);
		final GroupContantPojo element = groupActivity.groupMembers.get(position);
		// Admins get the label and lose the delete icon, and the next block skips them, so no
		// admin row ever gets a remove listener.
		if (isAdmin(element)){
			convertView.findViewById(R.id.textViewAdmin).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.imageViewDel).setVisibility(View.GONE);

		}

		if(groupActivity.adminMenuEnabled && !isAdmin(element)){
			
			convertView.findViewById(R.id.imageViewDel).setVisibility(View.VISIBLE);
		
			convertView.findViewById(
					R.id.imageViewDel).
					setOnClickListener
					(new RemoveMemberClickListener(this, element));


		}


		int resImageFlag = AppUtils.getFlagImage(AppUtils.getLocale(groupActivity.groupMembers.get(position).getNickname()));
		imageFlag.setImageResource( resImageFlag );
		final String jabberid = element.getJabberid();


		Contact contact = DatabaseManager.getInstance().getContact(jabberid);
		// A member with no stored contact who is not the current user shows only the pincode, with
		// no picture.
		if(contact == null && !GroupDetailActivity.userJid.contains(jabberid))
		{

			nickname.setText(element.getPincode());
		}
		else
		{
			ProfilePicture profilePicture = null;
			// With no stored contact this branch is reached only for the current user, so the
			// user's own profile picture is used.
			if(contact != null)
				profilePicture = contact.getProfilePicture();
			else
				profilePicture = DatabaseManager.getInstance().getUser().getProfilePicture();
			
			if(profilePicture != null)
			{
				byte[] avatarBytes = profilePicture.getPicture();
				Bitmap bmp = null;
				try
				{
					// Scaled to 50x50; when decoding throws, bmp stays null and
					// setImageBitmap(null) clears the avatar.
					bmp = BitmapUtils.getScaledBitmap(avatarBytes, 50, 50);
				}
				catch (IllegalArgumentException e) {
					// The row is left without a picture.
					AppLogger.logE(groupActivity.logTag, "Base64 error", GroupDetailActivity.class);
				}
				avatar.setImageBitmap(bmp);
				
			}
			
			// The current user is labelled with the "me" string; other members show their nickname
			// without its locale part.
			if(GroupDetailActivity.userJid.contains(jabberid))
				nickname.setText(groupActivity.getResources().getString(R.string.me));
			else
				nickname.setText(AppUtils.removeLocale(element.getNickname()));

		}

		convertView.setOnClickListener(new ParticipantClickListener(this, jabberid));
		return convertView;
	}
}
