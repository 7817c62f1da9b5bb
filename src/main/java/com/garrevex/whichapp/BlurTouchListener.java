/*
 * Touch listener that reveals blurred chat content while two or more fingers are down. A second
 * finger hides blur_ll and calls showAndRemoveGhostMessages for the current chat partner with a
 * null list. Lifting the last finger, or one of several fingers, makes the blur visible again.
 * Only the pointer-up case also calls hideUnderBlur.
 */
package com.garrevex.whichapp;

import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.garrevex.whichapp.util.AppLogger;

import it.whichapp.R;

final class BlurTouchListener implements View.OnTouchListener {
	
	private ChatActivity activity;

	BlurTouchListener(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int maskedAction = MotionEventCompat.getActionMasked(event);

		if(maskedAction == MotionEvent.ACTION_DOWN){
            // first finger down only
            Log.i("DEBUG_TAG","ACTION_DOWN ");
        } else if (maskedAction == MotionEvent.ACTION_POINTER_DOWN) {
        	
        	// more than one finger
        	final View blurLayout = activity.findViewById(R.id.blur_ll);
        	// The visibility check means a third or later finger going down does not repeat the
        	// reveal or restart the ghost-message handling.
        	if(blurLayout.getVisibility() == View.VISIBLE)
        	{
        		
        		blurLayout.setVisibility(View.INVISIBLE);
	            Log.i("DEBUG_TAG","ACTION_POINTER_DOWN ");
	            
	            activity.showAndRemoveGhostMessages(activity.chat.getJidTo(), null);
        	}
        	
        } else if (maskedAction == MotionEvent.ACTION_UP) {
        	
        	// last finger up
        	final View blurLayout = activity.findViewById(R.id.blur_ll);
        	if(blurLayout.getVisibility() == View.INVISIBLE)
        	{
        		blurLayout.setVisibility(View.VISIBLE);
        		AppLogger.logD(ChatActivity.TAG, ChatActivity.TAG+"chat viewer action down", ChatActivity.class);
        	}
            
            
        } else if (maskedAction == MotionEvent.ACTION_POINTER_UP) {
        	
        	// more than one finger down, one up
        	final View blurLayout = activity.findViewById(R.id.blur_ll);
        	if(blurLayout.getVisibility() == View.INVISIBLE)
        	{
        		blurLayout.setVisibility(View.VISIBLE);
        		activity.hideUnderBlur();
        	}
            
            
        }
		// Returning true for every action claims the whole gesture, so the later pointer-down and
		// pointer-up events keep reaching this listener.
		return true;
	}

}
