/*
 * Renders the rows of the contact search list in CreateGroupStepTwoActivity. The row count comes
 * from the data list handed to SimpleAdapter, while each row's content is read by position from
 * the activity's filteredContacts. Rows use the group_contact_item layout, and a
 * GroupContactHolder tag caches the child views so recycled rows skip findViewById. Tapping a row
 * attaches a ContactAddClickListener that moves the contact into the invited list.
 */
package com.garrevex.whichapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garrevex.whichapp.dao.Contact;
import com.garrevex.whichapp.dao.ProfilePicture;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;
import com.garrevex.whichapp.util.BitmapUtils;

import java.util.List;

import it.whichapp.R;

final class ContactListAdapter extends SimpleAdapter {
    /**
     * Package-visible so ContactAddClickListener can reach the activity's lists and views through
     * the adapter.
     */
    final CreateGroupStepTwoActivity activity;

    public ContactListAdapter(CreateGroupStepTwoActivity groupActivity, Context context, List data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.activity = groupActivity;
    }

    @Override
    public final View getView(int position, View convertView, final ViewGroup parent) {
        GroupContactHolder holder;
        ImageView avatarView;
        TextView nicknameView;
        TextView formattedNameView;
        ImageView flagView;
        TextView initialView;
        // A null convertView means there is no row to recycle. The layout is inflated with
        // attachToRoot false, and the holder's last slot is null because this layout has no remove
        // button.
        if(convertView == null) {
            convertView = LayoutInflater.from(this.activity.context).inflate(R.layout.group_contact_item, parent, false);
            avatarView = (ImageView)convertView.findViewById(R.id.avatar);
            nicknameView = (TextView)convertView.findViewById(R.id.nickname);
            formattedNameView = (TextView)convertView.findViewById(R.id.formattedname);
            flagView = (ImageView)convertView.findViewById(R.id.imageViewFlag);
            initialView = (TextView)convertView.findViewById(R.id.textViewAvatar);
            convertView.setTag(new GroupContactHolder(avatarView, nicknameView, formattedNameView, flagView, initialView, null));
        } else {
            // A recycled row always carries the holder stored when it was first inflated.
            holder = (GroupContactHolder)convertView.getTag();
            avatarView = holder.avatarView;
            nicknameView = holder.nicknameView;
            formattedNameView = holder.formattedNameView;
            flagView = holder.flagView;
            initialView = holder.initialView;
        }

        Contact contact = this.activity.filteredContacts.get(position);
        String nickName = contact.getNickName();
        // The flag comes from the lowercased locale part of the nickname, the displayed nickname
        // has that locale removed, and the first character becomes a text avatar. substring(0, 1)
        // needs a non-empty nickname.
        if(nickName != null) {
            AppLogger.logD(this.activity.logTag, "load nickName " + nickName, CreateGroupStepTwoActivity.class);
            flagView.setImageResource(AppUtils.getFlagImage(AppUtils.getLocale(nickName).toLowerCase()));
            nicknameView.setText(AppUtils.removeLocale(nickName));
            initialView.setText(nickName.substring(0, 1));
            // Both branches hide the image avatar, so a recycled row never keeps a previous
            // contact's picture visible. It is shown again only if this contact's picture decodes
            // below.
            avatarView.setVisibility(View.INVISIBLE);
        } else {
            AppLogger.logE(this.activity.logTag, "nick name null", CreateGroupStepTwoActivity.class);
            // A recycled row drops what it showed for the previous contact.
            flagView.setImageDrawable(null);
            nicknameView.setText("");
            initialView.setText("");
            avatarView.setVisibility(View.INVISIBLE);
        }

        // Set on every bind, whatever the nickname branch was.
        formattedNameView.setText(AppUtils.getFormattedName(contact.getFirstName(), contact.getLastName()));
        ProfilePicture profilePicture = contact.getProfilePicture();
        // If getScaledBitmap throws IllegalArgumentException, the failure is logged and the avatar
        // view stays invisible. The 100 by 100 arguments set the scaled size.
        if(profilePicture != null) {
            try {
                avatarView.setImageBitmap(BitmapUtils.getScaledBitmap(profilePicture.getPicture(), 100, 100));
                avatarView.setVisibility(View.VISIBLE);
            } catch (IllegalArgumentException e) {
                AppLogger.logE(this.activity.logTag, "load avatar ", CreateGroupStepTwoActivity.class);
            }
        }

        // A new listener is made on each bind, so a recycled row adds the contact it now shows,
        // not the one it was created for.
        convertView.setOnClickListener(new ContactAddClickListener(this, contact));
        return convertView;
    }
}
