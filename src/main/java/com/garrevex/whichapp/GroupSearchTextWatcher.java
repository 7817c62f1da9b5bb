/*
 * Passes the group search field's text to CreateGroupStepTwoActivity.filterContacts after each
 * edit is applied. The before-change and on-change callbacks are empty.
 */
package com.garrevex.whichapp;

import android.text.Editable;
import android.text.TextWatcher;

final class GroupSearchTextWatcher implements TextWatcher {
    private CreateGroupStepTwoActivity activity;

    GroupSearchTextWatcher(CreateGroupStepTwoActivity groupActivity) {
        this.activity = groupActivity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Concatenating with an empty string gives the Editable's current text as a String.
        this.activity.filterContacts("" + editable);
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }
}
