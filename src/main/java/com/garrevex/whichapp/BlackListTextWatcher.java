/*
 * Forwards the text of the blacklist field to AddToBlackListActivity.filterSuggestions after each
 * edit is applied. The before-change and on-change callbacks do nothing.
 */
package com.garrevex.whichapp;

import android.text.Editable;
import android.text.TextWatcher;

final class BlackListTextWatcher implements TextWatcher {
    private AddToBlackListActivity activity;

    BlackListTextWatcher(AddToBlackListActivity blackListActivity) {
        this.activity = blackListActivity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Concatenating with an empty string copies the Editable's current characters into a
        // String for the filter.
        this.activity.filterSuggestions("" + editable);
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }
}
