package com.garrevex.whichapp.sensors;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.garrevex.whichapp.receiver.BroadcastSender;
import com.garrevex.whichapp.util.AppLogger;

/**
 * Handles proximity sensor changes.
 */
public class ProximitySensorListener implements SensorEventListener {

	private SensorManager sensorManager;
	private Sensor proximitySensor;

	public ProximitySensorListener(Activity activity) {
		sensorManager = (SensorManager) activity
				.getSystemService(Context.SENSOR_SERVICE);
		// Returns null when the device has no proximity sensor, and then registering delivers no
		// events.
		proximitySensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_PROXIMITY);
	}

	private String LOG_TAG = ProximitySensorListener.class.getSimpleName();

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		AppLogger.logD(LOG_TAG, "accuracy " + accuracy, ProximitySensorListener.class);
	}

	/**
	 * Called by the activity that uses this listener when the activity's
	 * onPause method is called
	 */
	public void onActivityPause() {
		// Must be paired with onActivityResume. Otherwise the sensor keeps reporting while the
		// activity is paused.
		sensorManager.unregisterListener(this);
	}

	/**
	 * Called by the activity that uses this listener when the activity's
	 * onResume method is called
	 */
	public void onActivityResume() {
		sensorManager.registerListener(this, proximitySensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * Broadcasts the distance reported by the proximity sensor.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Distance in centimetres. Many sensors only report two values, near and far, with far at
		// their maximum range.
		float distance = event.values[0];
		AppLogger.logD(LOG_TAG, "distance " + distance, ProximitySensorListener.class);
		// The distance is sent as text, so receivers have to parse it back into a float.
		BroadcastSender.getInstance().sendResult(distance + "", "PROXIMITY");
	}
}
