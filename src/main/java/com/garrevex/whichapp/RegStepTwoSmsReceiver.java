/*
 * Receives the status broadcast for registration step two, parses its JSON payload into SmsData
 * and hands it to RegisterActivity.saveSmsDataAndGoToStepThree.
 */
package com.garrevex.whichapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garrevex.whichapp.json.SmsData;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;

final class RegStepTwoSmsReceiver extends BroadcastReceiver {

    private RegisterActivity.RegStepTwoFragment fragment;

    @Override
    public final void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        // The status extra is passed to AppUtils.getObjectFromJson with SmsData.class. Missing extras
        // throw NullPointerException.
        String status = bundle.getString("com.garrevex.newwhichapp.STATUS");
        AppLogger.logD( "RegStepTwoFragment", status , RegisterActivity.class);

        // The parse result goes on unchecked. The cast below assumes the fragment is attached to a
        // RegisterActivity; when detached, getActivity returns null and the call throws.
        SmsData smsData = AppUtils.getObjectFromJson(status, SmsData.class);

        ((RegisterActivity) this.fragment.getActivity()).saveSmsDataAndGoToStepThree(smsData);

    }

    RegStepTwoSmsReceiver(RegisterActivity.RegStepTwoFragment fragment) {
        super();
        this.fragment = fragment;
    }

}
