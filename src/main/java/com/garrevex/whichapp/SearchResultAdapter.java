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
 * One row per entry in results. The arrays pictures and picturesLoaded are indexed in parallel
 * with results.
 */
final class SearchResultAdapter extends BaseAdapter {

    final SearchResultActivity activity;

    @Override
    public final int getCount() {
        return activity.results.length;
    }

    @Override
    public final Object getItem(int position) {
        // Returns the position itself, not the result object.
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
        // View-holder pattern: findViewById runs only for newly inflated rows, and recycled rows
        // reuse the tagged holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity.context).inflate(R.layout.search_result_item, parent, false);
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
        AppLogger.logD(SearchResultActivity.TAG , this.activity.results[position].toString(), SearchResultActivity.class);

        (new SearchResultPictureLoadTask(activity, position, holder, this.activity.results[position].getFoto())).execute();

        // Nickname
        nickname.setText(AppUtils.removeLocale(this.activity.results[position].getNickname()));
        // Name
        name.setText(this.activity.results[position].getNome() + " " + this.activity.results[position].getCognome());
        // Age
        age.setText("" + this.activity.results[position].getEta());
        // City
        city.setText(this.activity.results[position].getCitta());
        // Sex
        sex.setText(this.activity.results[position].getSesso().equals("M") ? this.activity.getResources().getString(R.string.boy) : this.activity.getResources().getString(R.string.girl));
        // Any value other than "M" counts as girl. A null value throws NullPointerException.
        sexIcon.setImageResource(
                this.activity.results[position].getSesso().equals("M") ? R.drawable.icon_addfriend_man : R.drawable.icon_addfriend_feman);
        imageView.setOnClickListener(new SearchResultAvatarClickListener(this, position));
        // Rows already added hide the add button. The explicit VISIBLE branch resets recycled
        // rows.
        if(this.activity.addedPositions.contains(position)) {
            imageViewAdd.setVisibility(View.GONE);
        } else {
            imageViewAdd.setVisibility(View.VISIBLE);
        }

        imageViewAdd.setOnClickListener(new SearchResultAddClickListener(this, position));

        // Picture ...
        AppLogger.logD(SearchResultActivity.TAG , this.activity.pictures.toString(), SearchResultActivity.class);
        AppLogger.logD(SearchResultActivity.TAG, "position " + position, SearchResultActivity.class);

        // Shows the default avatar until the bitmap arrives. It stays if the download returned
        // null, because picturesLoaded blocks a retry.
        if (this.activity.pictures[position] != null) {
            imageView.setImageBitmap(this.activity.pictures[position]);
        } else {
            imageView.setImageResource(R.drawable.avatar_contact);
        }

        return convertView;
    }

    private SearchResultAdapter(SearchResultActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * The byte argument is not read; this just forwards to the private constructor.
     */
    SearchResultAdapter(SearchResultActivity activity, byte unused) {
        this(activity);
    }

}
