/*
 * Sends the phone number for the first activation step. Once the fragment accepts the typed
 * digits, it joins them to the spinner's selected prefix, keeps the result in the shared temporary
 * user and starts the activation task.
 */
package com.garrevex.whichapp;

import android.view.View;

import com.garrevex.whichapp.request.ActivationStepFirstTask;

import it.whichapp.R;

final class RegStepOneSendClickListener implements View.OnClickListener {

    private RegisterActivity.RegStepOneFragment fragment;

    @Override
    public final void onClick(View view) {

        if(this.fragment.isNumberValid(this.fragment.phoneEditText.getText().toString())) {

            ActivationStepFirstTask task = new ActivationStepFirstTask(this.fragment.getActivity(), 1, this.fragment.getResources().getString(R.string.register_step_one_dialog_message));

            // The spinner's text goes first, so "+39" and "123456" give "+39123456"; validation
            // only saw "123456".
            String number = this.fragment.countrySpinner.getSelectedItem().toString() + this.fragment.phoneEditText.getText().toString();

            RegisterActivity.tempUser.setNumber(number);

            task.execute(number);

            this.fragment.hideKeyboard();
        }

    }

    RegStepOneSendClickListener(RegisterActivity.RegStepOneFragment fragment) {
        super();
        this.fragment = fragment;
    }

}
