/*
 * Press-and-hold voice recording. Pressing starts the recording and a chronometer from zero.
 * Lifting stops the chronometer and either sends or cancels. Releasing left of or above the view
 * cancels; otherwise the recording is sent only if held more than 1.5 seconds. Only down and up
 * count as handled.
 */
package com.garrevex.whichapp;

import android.os.SystemClock;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;

import it.whichapp.R;

final class RecordTouchListener implements View.OnTouchListener {
	
	private ChatActivity activity;

	RecordTouchListener(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		boolean isHandled = false;
		int maskedAction = MotionEventCompat.getActionMasked(event);
		if(maskedAction == MotionEvent.ACTION_DOWN)
		{
			Log.i("DEBUG_TAG","ACTION_DOWN "+event.getX()+" "+event.getY());
			
			activity.setRecordingState(true);
			activity.lastActionTime = System.currentTimeMillis();
			
			activity.startRecording();
			isHandled = true;
			
			((Chronometer)activity.findViewById(R.id.chronometer)).setBase(SystemClock.elapsedRealtime());
			((Chronometer)activity.findViewById(R.id.chronometer)).start();
					        	
		}else if(maskedAction == MotionEvent.ACTION_UP)
		{
			((Chronometer)activity.findViewById(R.id.chronometer)).setBase(SystemClock.elapsedRealtime());
			((Chronometer)activity.findViewById(R.id.chronometer)).stop();
			
			activity.setRecordingState(false);
			isHandled = true;
    		// Event coordinates are relative to the view, so a negative x or y means the finger
    		// was released beyond its left or top edge.
    		if(event.getX()<0 | event.getY()<0)
    		{
    			Log.i("DEBUG_TAG","ACTION_UP cancel");
    			activity.lastActionTime = 0;
    			activity.cancelRecording();
    			
    		}else{
    			Log.i("DEBUG_TAG","ACTION_UP send ");
    			// lastActionTime is set at ACTION_DOWN. For example, down at 10000 ms and up at
    			// 11200 ms gives 1200 ms, which is not over 1500, so the recording is cancelled.
    			if (System.currentTimeMillis() - activity.lastActionTime > 1500)
    				activity.sendRecording();
    			else {
    				activity.lastActionTime = 0;
    				activity.cancelRecording();
    			}
    		}
        		
		
		}
		
		return isHandled;
		
	}

}
