/*
 * Binds each entry of the activity's filteredContacts to a recycled row showing a flag, the
 * nickname without its locale part, the nickname's first letter, the formatted first and last name
 * and, when it decodes, a 100x100 scaled profile picture. Row child views are cached in a
 * MultiSelectViewHolder kept as the view's tag, with no check box. Each bind attaches a fresh
 * BlackListItemClickListener for that row's contact.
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

/**
 * Lists the activity's contacts for choosing users to block. Tapping a row adds that contact to
 * blockedContacts.
 */
final class BlackListContactAdapter extends BaseAdapter {
			/**
			 * Read on every call for filteredContacts, hostActivity and logTag;
			 * BlackListItemClickListener reaches blockedContacts and the other lists through this
			 * same field.
			 */
			final AddToBlackListActivity activity;
			BlackListContactAdapter(AddToBlackListActivity activity)
			{
				this.activity = activity;
			}

			@Override
			public int getCount() 
			{
				// The count follows filteredContacts as it is now, so any change to that list must
				// be followed by notifyDataSetChanged before the list view asks again.
				return activity.filteredContacts.size();
			}

			@Override
			public Object getItem(int position) {
				return activity.filteredContacts.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The id is the position, so ids do not stay with a contact when the filtered list
				// changes.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				ImageView avatar,imageViewFlag;  
				TextView nickName,formattedName, textViewAvatar;
				// Only a missing recycled view is inflated; its child views are looked up once and
				// stored in the tag, which the else branch reads back.
				if(convertView == null)
				{
					convertView = LayoutInflater.from(activity.hostActivity).inflate(R.layout.group_contact_item, parent, false);
					avatar = (ImageView)convertView.findViewById(R.id.avatar);
					
					formattedName = (TextView)convertView.findViewById(R.id.formattedname);
					nickName = (TextView)convertView.findViewById(R.id.nickname);
					imageViewFlag = (ImageView)convertView.findViewById(R.id.imageViewFlag);
					textViewAvatar = (TextView)convertView.findViewById(R.id.textViewAvatar);
					convertView.setTag(new MultiSelectViewHolder(avatar, nickName, formattedName, imageViewFlag, textViewAvatar, null));
					
				}
				else
				{
					MultiSelectViewHolder holder = (MultiSelectViewHolder)convertView.getTag();
					avatar = holder.avatar;
					formattedName = holder.formattedName;
					nickName = holder.nickname;
					imageViewFlag = holder.flag;
					textViewAvatar = holder.avatarText;
				}

				Contact contact = activity.filteredContacts.get(position);
				
				String contactName = contact.getNickName();
				if(contactName != null)
				{
					AppLogger.logD(activity.logTag, "load nickName "+ contactName, AddToBlackListActivity.class);
					// The flag comes from the nickname's lowercased locale part, and the shown
					// nickname has that part removed.
					imageViewFlag.setImageResource(AppUtils.getFlagImage(AppUtils.getLocale(contactName).toLowerCase()));
					nickName.setText(AppUtils.removeLocale(contactName));
					// A non-null nickname needs at least one character, since substring(0,1)
					// throws on an empty string.
					textViewAvatar.setText( contactName.substring(0,1) );
					// The avatar is hidden in both branches, so a recycled row shows no earlier
					// contact's picture unless this contact's picture decodes below.
					avatar.setVisibility(View.INVISIBLE);
					
				}else {
					AppLogger.logE(activity.logTag, "nick name null", AddToBlackListActivity.class);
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
						// A decoding failure throws IllegalArgumentException; the avatar then
						// stays invisible and the letter text remains.
						avatar.setImageBitmap(BitmapUtils.getScaledBitmap(profilePicture.getPicture(), 100, 100));
						avatar.setVisibility(View.VISIBLE);
					}
					catch (IllegalArgumentException e)
					{
						AppLogger.logE(activity.logTag, "load avatar ", AddToBlackListActivity.class);
					}
				}

				// A new listener replaces the one from the row's earlier binding, so a tap adds
				// the contact now shown.
				convertView.setOnClickListener(new BlackListItemClickListener(this, contact));
				return convertView;
			}

		}
