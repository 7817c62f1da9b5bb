/*
 * Renders the contacts already chosen for the new group in CreateGroupStepTwoActivity. Both the
 * count and the row content come from the activity's invitedContacts, not from ArrayAdapter's own
 * storage. Other code therefore edits that list and then calls notifyDataSetChanged. Each row uses
 * the group_contact_item_less layout, and its remove button is wired to a
 * SelectedContactRemoveListener for that row's position.
 */
package com.garrevex.whichapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrevex.whichapp.dao.Contact;
import com.garrevex.whichapp.dao.ProfilePicture;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;
import com.garrevex.whichapp.util.BitmapUtils;

import it.whichapp.R;

final class SelectedContactAdapter extends ArrayAdapter {
    /**
     * Package-visible so SelectedContactRemoveListener can reach invitedContacts and allContacts
     * through the adapter.
     */
    final CreateGroupStepTwoActivity activity;

    public SelectedContactAdapter(CreateGroupStepTwoActivity groupActivity, Context context, int resource) {
        super(context, resource);
        this.activity = groupActivity;
    }

    @Override
    public final int getCount() {
        return this.activity.invitedContacts.size();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        GroupContactHolder holder;
        ImageView avatarView;
        TextView nicknameView;
        TextView formattedNameView;
        ImageView flagView;
        TextView initialView;
        ImageView removeView;
        // On first inflation the holder caches all six children, including the remove button that
        // the other adapter's layout lacks.
        if(convertView == null) {
            convertView = LayoutInflater.from(this.activity.context).inflate(R.layout.group_contact_item_less, parent, false);
            avatarView = (ImageView)convertView.findViewById(R.id.avatar);
            nicknameView = (TextView)convertView.findViewById(R.id.nickname);
            formattedNameView = (TextView)convertView.findViewById(R.id.formattedname);
            flagView = (ImageView)convertView.findViewById(R.id.imageViewFlag);
            initialView = (TextView)convertView.findViewById(R.id.textViewAvatar);
            removeView = (ImageView)convertView.findViewById(R.id.imageViewLess);
            convertView.setTag(new GroupContactHolder(avatarView, nicknameView, formattedNameView, flagView, initialView, removeView));
        } else {
            holder = (GroupContactHolder)convertView.getTag();
            avatarView = holder.avatarView;
            nicknameView = holder.nicknameView;
            formattedNameView = holder.formattedNameView;
            flagView = holder.flagView;
            initialView = holder.initialView;
            removeView = holder.removeView;
        }

        // position indexes invitedContacts directly, matching the count returned by getCount.
        Contact contact = this.activity.invitedContacts.get(position);
        String nickName = contact.getNickName();
        // The flag comes from the lowercased locale in the nickname, the shown nickname has the
        // locale removed, and its first character is the text avatar. An empty nickname would make
        // substring(0, 1) throw.
        if(nickName != null) {
            AppLogger.logD(this.activity.logTag, "load nickName " + nickName, CreateGroupStepTwoActivity.class);
            flagView.setImageResource(AppUtils.getFlagImage(AppUtils.getLocale(nickName).toLowerCase()));
            nicknameView.setText(AppUtils.removeLocale(nickName));
            initialView.setText(nickName.substring(0, 1));
            // The picture avatar is hidden in both branches, so a recycled row never shows the
            // previous contact's bitmap.
            avatarView.setVisibility(View.INVISIBLE);
        } else {
            AppLogger.logE(this.activity.logTag, "nick name null", CreateGroupStepTwoActivity.class);
            // A recycled row drops what it showed for the previous contact.
            flagView.setImageDrawable(null);
            nicknameView.setText("");
            initialView.setText("");
            avatarView.setVisibility(View.INVISIBLE);
        }

        formattedNameView.setText(AppUtils.getFormattedName(contact.getFirstName(), contact.getLastName()));
        ProfilePicture profilePicture = contact.getProfilePicture();
        // The avatar becomes visible only when the 100 by 100 scaled bitmap is produced. An
        // IllegalArgumentException is logged and leaves it hidden.
        if(profilePicture != null) {
            try {
                avatarView.setImageBitmap(BitmapUtils.getScaledBitmap(profilePicture.getPicture(), 100, 100));
                avatarView.setVisibility(View.VISIBLE);
            } catch (IllegalArgumentException e) {
                AppLogger.logE(this.activity.logTag, "load avatar ", CreateGroupStepTwoActivity.class);
            }
        }

        // A fresh listener captures this bind's position. After a removal, notifyDataSetChanged
        // rebinds the rows so each button gets its current index.
        removeView.setOnClickListener(new SelectedContactRemoveListener(this, position));
        return convertView;
    }
}
