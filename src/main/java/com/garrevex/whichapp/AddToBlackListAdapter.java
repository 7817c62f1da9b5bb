package com.garrevex.whichapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;

import it.whichapp.R;

/**
 * Rows come from activity.blockedContacts rather than from the ArrayAdapter's own storage, so getCount
 * reads that list directly.
 */
final class AddToBlackListAdapter extends ArrayAdapter {

	/**
	 * Instantiates a new adapter for the list view
	 *
	 * @param activity the owning activity
	 * @param context the context
	 * @param textViewResourceId the text view resource id
	 */
	public AddToBlackListAdapter(AddToBlackListActivity activity, final Context context, final int textViewResourceId) {
		super(context, textViewResourceId);
		this.activity = activity;
	}
	
	final AddToBlackListActivity activity;

	/**
	 * Gets the number of rows
	 *
	 * @return the number of rows
	 */
	@Override
	public final int getCount() {
		// The row count follows activity.blockedContacts, so changes to that list show up after
		// notifyDataSetChanged.
		return activity.blockedContacts.size();
	}

	/**
	 * Used to build each view
	 *
	 * @param position the current view position
	 * @param convertView the view to be converted
	 * @param parent the parent holder for the row
	 *
	 * @return the generated view
	 */
	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent) {
		ImageView avatarView;
		TextView nicknameView;
		TextView formattedNameView;
		ImageView flagView;
		TextView avatarTextView;
		ImageView lessView;
		// Each new row is inflated once, and its child views are kept in a GroupContactHolder tag
		// so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity.hostActivity).inflate(R.layout.group_contact_item_less, parent, false);

			avatarView = (ImageView) convertView.findViewById(R.id.avatar);
			nicknameView = (TextView) convertView.findViewById(R.id.nickname);
			formattedNameView = (TextView) convertView.findViewById(R.id.formattedname);
			flagView = (ImageView) convertView.findViewById(R.id.imageViewFlag);
			avatarTextView = (TextView) convertView.findViewById(R.id.textViewAvatar);
			lessView = (ImageView) convertView.findViewById(R.id.imageViewLess);	

			convertView.setTag(new GroupContactHolder(avatarView, nicknameView, formattedNameView, flagView, avatarTextView, lessView));
		} else {

			GroupContactHolder holder = (GroupContactHolder) convertView.getTag();
			avatarView = holder.avatarView;
			nicknameView = holder.nicknameView;
			formattedNameView = holder.formattedNameView;
			flagView = holder.flagView;
			avatarTextView = holder.initialView;
			lessView = holder.removeView;
			
		}

		final String nickName = activity.blockedContacts.get(position).getNickName();
		// A null nickname is logged, and a recycled row drops the flag, text and avatar it showed
		// before.
		if (nickName != null) {
			AppLogger.logD(activity.logTag, "load nickName " + nickName, AddToBlackListActivity.class);	
			// The flag comes from the locale part of the nickname, and the shown name has that
			// part removed.
			flagView.setImageResource(AppUtils.getFlagImage(AppUtils.getLocale(nickName).toLowerCase()));				
		
			nicknameView.setText(AppUtils.removeLocale(nickName));	
			
			// Set Avatar Text
			avatarTextView.setText(nickName.substring(0, 1));				

			// Hide the avatar image
			avatarView.setVisibility(View.INVISIBLE);
		} else {
			AppLogger.logE(activity.logTag, "nick name null", AddToBlackListActivity.class);
			flagView.setImageDrawable(null);
			nicknameView.setText("");
			avatarTextView.setText("");
			avatarView.setVisibility(View.INVISIBLE);
		}
		
		// Rows here never show the formatted name.
		formattedNameView.setVisibility(View.GONE);
		
		// A new listener is set on every bind so a recycled row reports its current position, not
		// the one it first had.
		lessView.setOnClickListener(new UnblockClickListener(this, position));
	
	    return convertView;
	}
	
	
}
