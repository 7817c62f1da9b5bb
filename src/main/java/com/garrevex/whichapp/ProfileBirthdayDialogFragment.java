/*
 * Shows a date picker seeded with the profile's birthday or its default. On confirmation it writes
 * the chosen date to the user, shows it, saves the profile and marks the birthday as set.
 */
package com.garrevex.whichapp;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.garrevex.whichapp.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

@SuppressLint("ValidFragment")
public final class ProfileBirthdayDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private ProfileActivity profileActivity;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        Date birthday = profileActivity.getBirthdayOrDefault();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(birthday);
        int year = calendar.get(Calendar.YEAR);
        // Calendar months run from 0, as DatePickerDialog expects, so 15 March 1990 gives year
        // 1990, month 2, day 15 with no adjustment.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(profileActivity, this, year, month, day);
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int day) {

        profileActivity.user.setBirthday(DateUtils.getDate(year, month, day));
        profileActivity.birthdayView.setText(DateUtils.getDateString(profileActivity.user.getBirthday()));
        profileActivity.update(true);
        profileActivity.hasBirthday = true;

    }

    /**
     * The lint check for fragments lacking a no-argument constructor is suppressed on the class
     * because this constructor takes the activity.
     */
    ProfileBirthdayDialogFragment(ProfileActivity activity) {
        super();
        this.profileActivity = activity;
    }

}
