/*
 * Applies nickname, name and surname from an edit dialog to the profile. Each non-empty field is
 * shown, stored on the user and flagged on its own, so one click can save the profile up to three
 * times.
 */
package com.garrevex.whichapp;

import android.content.DialogInterface;
import android.widget.EditText;

import com.garrevex.whichapp.chat.AppPreferences;

final class ProfileEditClickListener implements DialogInterface.OnClickListener {

    private ProfileActivity profileActivity;

    private EditText nameField;

    private EditText surnameField;

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // The nickname field belongs to the activity, while the name and surname fields come from
        // the constructor.
        String nickName = profileActivity.nickNameEditText.getText().toString();
        String name = this.nameField.getText().toString();
        String surname = this.surnameField.getText().toString();

        if(nickName != null && !nickName.isEmpty()) {

            profileActivity.nickNameView.setText(nickName);
            // The stored nickname gets an underscore and the last two characters of the lowercased
            // locale: "it_IT" becomes "it_it", suffix "it", so "mario" is stored as "mario_it"
            // while the view shows "mario".
            String language = AppPreferences.getInstance().getLoclale().toLowerCase();
            // Math.max keeps the start at 0 for locales shorter than two characters, so "x" yields
            // the suffix "x".
            String suffix = language.substring(Math.max(language.length() - 2, 0));
            profileActivity.user.setNickname(nickName + "_" + suffix);
            profileActivity.update(true);
            profileActivity.hasNickName = true;
            profileActivity.hideKeyboard();

        }

        if(name != null && !name.isEmpty()) {

            profileActivity.nameView.setText(name);
            profileActivity.user.setName(name);
            profileActivity.update(true);
            profileActivity.hasName = true;
            profileActivity.hideKeyboard();
        }

        if(surname != null && !surname.isEmpty()) {

            profileActivity.surnameView.setText(surname);
            profileActivity.surnameView.setText(surname);
            profileActivity.user.setSurname(surname);
            profileActivity.update(true);
            profileActivity.hasSurname = true;
            profileActivity.hideKeyboard();
        }

    }

    ProfileEditClickListener(ProfileActivity activity, EditText nameText, EditText surnameText) {
        super();
        profileActivity = activity;
        nameField = nameText;
        surnameField = surnameText;
    }

}
