/*
 * Feeds the contacts list owned by ContactsActivity to a list view, one contact_item row per
 * contact. A row shows the nickname without its locale part, a flag chosen from that locale, the
 * nickname's first letter as a text avatar and the formatted full name. When a profile picture
 * decodes, it also shows that picture scaled to 100 by 100, and its info icon opens the contact's
 * profile. The adapter keeps no copy of the data, so the list is changed through
 * contactsActivity.contacts.
 */
package com.garrevex.whichapp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrevex.whichapp.dao.Contact;
import com.garrevex.whichapp.dao.ProfilePicture;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;
import com.garrevex.whichapp.util.BitmapUtils;

import it.whichapp.R;

/*
 * Adapter per gestire la lista contatti
 */

final class ContactsAdapter extends BaseAdapter {
	final ContactsActivity contactsActivity;

	ContactsAdapter(ContactsActivity contactsActivity) {
		this.contactsActivity = contactsActivity;
	}

	@Override
	public final int getCount() {
		return this.contactsActivity.contacts.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.contactsActivity.contacts.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Ids are just positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ImageView avatarView;
		TextView nickNameTextView;
		TextView nameTextView;
		ImageView flagImageView;
		TextView avatarTextView;
		ImageView infoView;

		// New rows are inflated and their views cached in a GroupContactHolder tag. Recycled rows
		// reuse that holder, so each view is set again below.
		if (convertView == null) {
			convertView = LayoutInflater
					.from(contactsActivity.appContext).inflate(
							R.layout.contact_item, parent, false);
			avatarView = (ImageView) convertView.findViewById(R.id.avatar);
			nickNameTextView = (TextView) convertView.findViewById(R.id.nickname);
			nameTextView = (TextView) convertView.findViewById(R.id.formattedname);
			flagImageView = (ImageView) convertView.findViewById(R.id.imageViewFlag);
			avatarTextView = (TextView) convertView.findViewById(R.id.textViewAvatar);
			infoView = (ImageView) convertView.findViewById(R.id.imageViewInfo);

			convertView.setTag(new GroupContactHolder(avatarView, nickNameTextView, nameTextView,
					flagImageView, avatarTextView, infoView));

		} else {
			GroupContactHolder holder = (GroupContactHolder) convertView.getTag();

			avatarView = holder.avatarView;
			nickNameTextView = holder.nicknameView;
			nameTextView = holder.formattedNameView;
			flagImageView = holder.flagView;
			avatarTextView = holder.initialView;
			infoView = holder.removeView;

		}

		String nickName;

		Contact contact = contactsActivity.contacts.get(position);

		if ((nickName = contact.getNickName()) != null) {

			AppLogger.logD(contactsActivity.TAG,
					"load nickName " + nickName, ContactsActivity.class);
			flagImageView.setImageResource(AppUtils.getFlagImage(AppUtils
					.getLocale(nickName).toLowerCase()));
			nickNameTextView.setText(AppUtils.removeLocale(nickName));
			avatarTextView.setText(nickName.substring(0, 1));

			// The picture view starts hidden for every row and becomes visible only if the profile
			// picture below decodes; otherwise the letter avatar shows through.
			avatarView.setVisibility(View.INVISIBLE);

		} else {
			AppLogger.logE(contactsActivity.TAG,
					"nick name null", ContactsActivity.class);
			// A recycled row drops what it showed for the previous contact.
			flagImageView.setImageDrawable(null);
			nickNameTextView.setText("");
			avatarTextView.setText("");
			avatarView.setVisibility(View.INVISIBLE);
		}

		nameTextView.setText(AppUtils.getFormattedName(contact.getFirstName(),
				contact.getLastName()));

		ProfilePicture profilePicture = contact.getProfilePicture();
		// If scaling throws IllegalArgumentException, the row keeps the hidden picture view and
		// only a log line is written.
		if (profilePicture != null) 
				try {

					avatarView.setImageBitmap(BitmapUtils.getScaledBitmap(
							profilePicture.getPicture(),
							100,
							100));
					avatarView.setVisibility(View.VISIBLE);
					

				}

				catch (IllegalArgumentException e) {
					AppLogger.logE(contactsActivity.TAG,
							"load avatar ", ContactsActivity.class);
				}

		// A new listener is set on each bind, so a recycled row opens the contact now at this
		// position, not the one it first showed.
		infoView
				.setOnClickListener(new ContactInfoClickListener(this,contact));

		return convertView;
	}
	
	
}
