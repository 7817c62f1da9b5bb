/*
 * Confirms the PIN for the second activation step. A non-empty PIN is stored on the shared
 * temporary user and sent to the activation task, together with the step one number and the saved
 * locale.
 */
package com.garrevex.whichapp;

import android.content.DialogInterface;

import com.garrevex.whichapp.chat.AppPreferences;
import com.garrevex.whichapp.request.ActivationStepSecondTask;

import it.whichapp.R;

final class RegStepTwoPinConfirmListener implements DialogInterface.OnClickListener {

    private RegisterActivity.RegStepTwoFragment fragment;

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        String pin = this.fragment.pinEditText.getText().toString();

        // An empty PIN starts no task and leaves tempUser's PIN as it was.
        if(pin != null && !pin.isEmpty()) {

            RegisterActivity.tempUser.setPin(pin);
            ActivationStepSecondTask task = new ActivationStepSecondTask(this.fragment.getActivity(), 2 ,fragment.getResources().getString(R.string.register_step_two_dialog_message));
            // The locale is passed as stored, without lowercasing.
            String language = AppPreferences.getInstance().getLoclale();
            // Argument order is number, PIN, language. The number comes from step one's
            // tempUser.
            task.execute(RegisterActivity.tempUser.getNumber(), RegisterActivity.tempUser.getPin(), language);
        }

    }

    RegStepTwoPinConfirmListener(RegisterActivity.RegStepTwoFragment fragment) {
        super();
        this.fragment = fragment;
    }

}
