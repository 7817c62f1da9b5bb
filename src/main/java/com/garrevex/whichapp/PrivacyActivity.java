/*
 * Privacy settings screen with an up button in the action bar; its addContact click handler opens
 * the screen built by AddToBlackListActivity.createIntent.
 */
package com.garrevex.whichapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import it.whichapp.R;

public class PrivacyActivity extends WhichAppActivity {
    
    public void addContact(View view){
    	Intent intent = AddToBlackListActivity.createIntent(this);
    	startActivity(intent);
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_layout);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
}
