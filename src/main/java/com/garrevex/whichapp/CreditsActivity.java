/*
 * Credits screen that shows the app's version name and wires click listeners to the contacts and
 * FAQ views; openSite opens the product web site and sendMail composes a support email through a
 * chooser.
 */
package com.garrevex.whichapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import it.whichapp.R;

public class CreditsActivity extends Activity {

    public static Intent createIntent(Context context) {
        return new Intent(context, CreditsActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.credits);

        // The version name comes from the package manager; if the lookup fails the trace is
        // printed and the version text keeps its layout value.
        try {
            String packageName = getPackageName();
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
            String versionName = packageInfo.versionName;
            TextView tvVersion = (TextView) findViewById(R.id.version);
            tvVersion.setText(getResources().getString(R.string.version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        findViewById(R.id.contacts).setOnClickListener(new CreditsMailListener(this));
        findViewById(R.id.faq).setOnClickListener(new CreditsSiteListener(this));
    }

    public void openSite(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://www.chat-app.example"));
        startActivity(intent);
    }

    public void sendMail(View v) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        String[] recipients = new String[]{"support@chat-app.example"};
        sendIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "WHICHAPP SUPPORT");
        // A chooser lets the user pick the mail app; only the recipient and subject are filled in,
        // the body is left empty.
        startActivity(Intent.createChooser(sendIntent, "Send Email"));
    }

}
