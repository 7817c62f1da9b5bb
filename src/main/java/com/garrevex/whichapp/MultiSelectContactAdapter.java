/*
 * Binds each entry of the ListViewMultipleSelectionActivity's filteredContacts to a
 * multichoiseitem row with a flag, nickname, first letter, formatted name, an optional 100x100
 * picture and a check box. The check box is drawn from the activity's selectedJids, and
 * ContactCheckListener writes changes back by adding or removing the contact's jid. Row child
 * views are cached in a MultiSelectViewHolder tag so recycled rows skip the lookups.
 */
package com.garrevex.whichapp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrevex.whichapp.dao.Contact;
import com.garrevex.whichapp.dao.ProfilePicture;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;
import com.garrevex.whichapp.util.BitmapUtils;

import it.whichapp.R;

final class MultiSelectContactAdapter extends BaseAdapter {
		/**
		 * Supplies context, filteredContacts, selectedJids and logTag; ContactCheckListener
		 * reaches the same activity through this field.
		 */
		final ListViewMultipleSelectionActivity activity;

		MultiSelectContactAdapter(ListViewMultipleSelectionActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return activity.filteredContacts.size();
		}

		@Override
		public Object getItem(int position) {
			return  activity.filteredContacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, so it does not follow a contact when the filter changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{

			ImageView avatar, imageViewFlag;  
			TextView nickName, formattedName, textViewAvatar;
			CheckBox checkBox;
			MultiSelectViewHolder holder;
			
			// The check box is looked up only here and stored in the holder; recycled rows reach
			// it later through holder.checkBox.
			if(convertView == null)
			{
				convertView = LayoutInflater.from(activity.context).inflate(R.layout.multichoiseitem, parent,false);
				avatar = (ImageView)convertView.findViewById(R.id.avatar);
				
				nickName = (TextView)convertView.findViewById(R.id.nickname);
				
				formattedName = (TextView)convertView.findViewById(R.id.formattedname);
				imageViewFlag = (ImageView)convertView.findViewById(R.id.imageViewFlag);
				textViewAvatar = (TextView)convertView.findViewById(R.id.textViewAvatar);
				
				checkBox = (CheckBox)convertView.findViewById(R.id.checkBox);
				
				holder = new MultiSelectViewHolder(avatar, nickName, formattedName, imageViewFlag, textViewAvatar, checkBox);
				convertView.setTag(holder);
			}
			else
			{
				holder = (MultiSelectViewHolder)convertView.getTag();
				avatar = holder.avatar;
				formattedName = holder.formattedName;
				nickName = holder.nickname;
				imageViewFlag = holder.flag;
				textViewAvatar =  holder.avatarText;
			}

			Contact contact =  activity.filteredContacts.get(position);
		
			String contactName = contact.getNickName();
			if(contactName != null)
			{
				AppLogger.logD(activity.logTag, "load nickName "+ contactName, ListViewMultipleSelectionActivity.class);
				// The flag comes from the nickname's lowercased locale part, and the shown
				// nickname has that part removed.
				imageViewFlag.setImageResource(AppUtils.getFlagImage(AppUtils.getLocale(contactName).toLowerCase()));
				nickName.setText(AppUtils.removeLocale(contactName));
				// A non-null nickname needs at least one character, since substring(0,1) throws on
				// an empty string.
				textViewAvatar.setText( contactName.substring(0,1) );
				// The avatar is hidden in both branches, so a recycled row shows no earlier
				// contact's picture unless this contact's picture decodes below.
				avatar.setVisibility(View.INVISIBLE);
				
			}else {
				AppLogger.logE(activity.logTag, "nick name null", ListViewMultipleSelectionActivity.class);
				// A recycled row drops what it showed for the previous contact.
				imageViewFlag.setImageDrawable(null);
				nickName.setText("");
				textViewAvatar.setText("");
				avatar.setVisibility(View.INVISIBLE);
			}
			
			formattedName.setText(AppUtils.getFormattedName(contact.getFirstName(), contact.getLastName()));
			ProfilePicture profilePicture = contact.getProfilePicture();
			if(profilePicture != null)
			{
				try {
					// A decoding failure throws IllegalArgumentException, leaving the avatar
					// invisible and the letter text shown.
					avatar.setImageBitmap(BitmapUtils.getScaledBitmap(profilePicture.getPicture(), 100, 100));
					avatar.setVisibility(View.VISIBLE);
				}catch (IllegalArgumentException e) {
					AppLogger.logE(activity.logTag, "load avatar ", ListViewMultipleSelectionActivity.class);
				}
			}

			// The new listener is attached before setChecked because a recycled box still carries
			// the listener for its earlier position, which setChecked would otherwise fire, adding
			// or removing the earlier contact's jid.
			holder.checkBox.setOnCheckedChangeListener(new ContactCheckListener(this, position));
			// setChecked calls the listener only when the state changes, and the listener then
			// adds or removes the same jid this check just read.
			if(activity.selectedJids.contains(  activity.filteredContacts.get(position).getJid()  ))
				holder.checkBox.setChecked(true);
			else
				holder.checkBox.setChecked(false);
			
			return convertView;
		}

	}
