/*
 * Takes the city typed into a dialog field and, if it is not empty, shows it on the profile. It
 * also stores the city on the user, saves the profile and marks the city as set.
 */
package com.garrevex.whichapp;

import android.content.DialogInterface;
import android.widget.EditText;

final class ProfileCityClickListener implements DialogInterface.OnClickListener {

    private ProfileActivity profileActivity;

    private EditText cityField;

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        String city = this.cityField.getText().toString();

        // An empty entry leaves the existing city untouched.
        if(city != null && !city.isEmpty()) {

            profileActivity.cityView.setText(city);
            profileActivity.user.setCity(city);
            profileActivity.update(true);
            profileActivity.hasCity = true;
            profileActivity.hideKeyboard();

        }

    }

    ProfileCityClickListener(ProfileActivity activity, EditText cityText) {
        super();
        profileActivity = activity;
        cityField = cityText;
    }

}
