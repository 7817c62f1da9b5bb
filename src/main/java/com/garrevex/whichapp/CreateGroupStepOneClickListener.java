package com.garrevex.whichapp;

import android.content.DialogInterface;

/**
 * Clicking this button runs no code of its own.
 */
final class CreateGroupStepOneClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick (DialogInterface dialog, int which) {

    }

}
