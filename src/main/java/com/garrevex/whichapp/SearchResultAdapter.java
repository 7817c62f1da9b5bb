/*
 * List adapter for search results that binds each user profile to a recycled row and shows its
 * cached thumbnail or a default avatar. It also starts a download task for every bound row. That
 * task fills the activity's bitmaps array and calls notifyDataSetChanged, which binds the rows
 * again. The tasks started by that rebind find the bitmap or flag already set and return without a
 * second refresh. Tap listeners for the avatar and the add button are created with the row's
 * position on every bind.
 */
package com.garrevex.whichapp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;

import it.whichapp.R;

/**
 * One row per entry in userProfiles. The arrays bitmaps and selectedFlags are indexed in parallel
 * with userProfiles.
 */
final class SearchResultAdapter extends BaseAdapter {

    /**
     * Package-private so the click listeners can reach the activity's arrays and state through the
     * adapter.
     */
    final SearchResultActivity activity;

    @Override
    public final int getCount() {
        return activity.userProfiles.length;
    }

    @Override
    public final Object getItem(int position) {
        // Returns the position itself, boxed, rather than the profile.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        ImageView imageView;
        TextView nickname;
        TextView age;
        TextView city;
        TextView sex;
        TextView name;
        ImageView imageViewAdd;
        ImageView sexIcon;
        SearchResultViewHolder holder;
        // A new row is inflated and its views cached in a holder on the tag; a recycled row gets
        // them back from that holder instead of searching again.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity.self).inflate(R.layout.search_result_item, parent, false);
            imageView = (ImageView) convertView.findViewById(R.id.imageViewAvatar);
            nickname = (TextView) convertView.findViewById(R.id.nickname);
            age = (TextView) convertView.findViewById(R.id.age);
            city = (TextView) convertView.findViewById(R.id.city);
            sex = (TextView) convertView.findViewById(R.id.sex);
            name = (TextView) convertView.findViewById(R.id.formattedname);
            imageViewAdd = (ImageView) convertView.findViewById(R.id.imageViewAdd);
            sexIcon = (ImageView) convertView.findViewById(R.id.iwsex);
            LinearLayout blurLayout = (LinearLayout) convertView.findViewById(R.id.blur_ll);
            holder = new SearchResultViewHolder(blurLayout, imageView, nickname, name, imageViewAdd, age, city, sex, sexIcon);
            convertView.setTag(holder);
        } else {
            holder = (SearchResultViewHolder) convertView.getTag();
            nickname = holder.nicknameView;
            age = holder.ageView;
            city = holder.cityView;
            sex = holder.sexView;
            name = holder.nameView;
            sexIcon = holder.sexIconView;
            imageView = holder.avatarView;
            imageViewAdd = holder.addView;
        }

        // Picture
        AppLogger.logD(SearchResultActivity.TAG , this.activity.userProfiles[position].toString(), SearchResultActivity.class);

        (new SearchResultPictureLoadTask(activity, position, holder, this.activity.userProfiles[position].getFoto())).execute();

        // Nickname
        nickname.setText(AppUtils.removeLocale(this.activity.userProfiles[position].getNickname()));
        // Name
        name.setText(this.activity.userProfiles[position].getNome() + " " + this.activity.userProfiles[position].getCognome());
        // Age
        age.setText("" + this.activity.userProfiles[position].getEta());
        // City
        city.setText(this.activity.userProfiles[position].getCitta());
        // Sex
        sex.setText(this.activity.userProfiles[position].getSesso().equals("M") ? this.activity.getResources().getString(R.string.boy) : this.activity.getResources().getString(R.string.girl));
        // Any sex value other than "M" gets the girl text and icon, and a null value throws on
        // equals.
        sexIcon.setImageResource(
                this.activity.userProfiles[position].getSesso().equals("M") ? R.drawable.icon_addfriend_man : R.drawable.icon_addfriend_feman);
        // Listeners are rebuilt on every bind because a recycled row may now show a different
        // position.
        imageView.setOnClickListener(new SearchResultAvatarClickListener(this, position));
        // addedFriendPositions holds positions, not profiles, so the add button hides for row 3
        // whenever 3 is in the set.
        if(this.activity.addedFriendPositions.contains(position)) {
            imageViewAdd.setVisibility(View.GONE);
        } else {
            imageViewAdd.setVisibility(View.VISIBLE);
        }

        imageViewAdd.setOnClickListener(new SearchResultAddClickListener(this, position));

        // Picture ...
        AppLogger.logD(SearchResultActivity.TAG , this.activity.bitmaps.toString(), SearchResultActivity.class);
        AppLogger.logD(SearchResultActivity.TAG, "position " + position, SearchResultActivity.class);

        // Shows the default avatar until the bitmap arrives. It stays if the download returned
        // null, because selectedFlags blocks a retry.
        if (this.activity.bitmaps[position] != null) {
            imageView.setImageBitmap(this.activity.bitmaps[position]);
        } else {
            imageView.setImageResource(R.drawable.avatar_contact);
        }

        // The row is returned with every text, icon and avatar set for this position, so nothing
        // from a row shown earlier remains in those views.
        return convertView;
    }

    SearchResultAdapter(SearchResultActivity activity) {
        super();
        this.activity = activity;
    }

}
