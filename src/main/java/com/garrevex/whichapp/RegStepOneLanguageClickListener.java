/*
 * Forwards a click on a language choice to the registration step one fragment, passing along the
 * clicked view.
 */
package com.garrevex.whichapp;

import android.view.View;

final class RegStepOneLanguageClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        this.fragment.setLanguage(view);
    }

    private RegisterActivity.RegStepOneFragment fragment;

    RegStepOneLanguageClickListener(RegisterActivity.RegStepOneFragment fragment) {
        super();
        this.fragment = fragment;
    }

}
