/*
 * Keeps the search activity's age field in step with the spinner, storing the selected item as a
 * string.
 */
package com.garrevex.whichapp;

import android.view.View;
import android.widget.AdapterView;

final class SearchSpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {

    private SearchActivity activity;

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

        // The cast assumes the spinner's adapter holds Strings; any other item type throws
        // ClassCastException.
        this.activity.age = (String) adapterView.getItemAtPosition(position);
    }

    /**
     * An empty selection keeps the previous age.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {

    }

    SearchSpinnerItemSelectedListener(SearchActivity activity) {
        super();
        this.activity = activity;
    }

}
