/*
 * Registers itself with the accelerometer in its constructor. Each reading is turned into a force
 * in g. The first reading above the threshold sets the shaking state, reports the start and
 * schedules _checkStopped. That runnable keeps rescheduling itself until _gap milliseconds pass
 * with no new shake, then clears the state and reports the stop.
 */
package br.com.normerio.Babyzone.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Listens to the accelerometer. A shake is an acceleration past the threshold (in g); the callback
 * hears when a shake begins and when none has come for the given milliseconds.
 */
public class Shaker implements SensorEventListener {

	public interface Callback {
		void shakingStarted();

		void shakingStopped();
	}

	private final double _threshold;
	private final long _gap;
	private final Callback _callback;
	/**
	 * A main-looper handler, so _checkStopped and shakingStopped always run on the main thread.
	 */
	private final Handler _handler = new Handler(Looper.getMainLooper());
	private long _lastShake = 0;
	private boolean _shaking = false;

	private final Runnable _checkStopped = new Runnable() {
		@Override
		public void run() {
			// Uses uptimeMillis, the same clock as _lastShake, so time spent in deep sleep does
			// not count as quiet.
			long lQuiet = SystemClock.uptimeMillis() - _lastShake;

			if (lQuiet >= _gap) {
				_shaking = false;
				_callback.shakingStopped();
			} else {
				// Waits only for the rest of the quiet time. With a 500 ms gap and the last shake
				// 200 ms ago, it checks again in 300 ms.
				_handler.postDelayed(this, _gap - lQuiet);
			}
		}
	};

	public Shaker(Context oContext, double dblThreshold, long lGap, Callback oCallback) {
		_threshold = dblThreshold;
		_gap = lGap;
		_callback = oCallback;

		SensorManager oSensorManager = (SensorManager) oContext.getSystemService(Context.SENSOR_SERVICE);
		oSensorManager.registerListener(this, oSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	public void onSensorChanged(SensorEvent oEvent) {
		double dblX = oEvent.values[0], dblY = oEvent.values[1], dblZ = oEvent.values[2];
		// A phone lying still reads about 1 g from gravity alone, so a threshold at or below 1
		// would fire with no movement. A threshold of 2 needs a jolt of twice gravity.
		double dblForce = Math.sqrt(dblX * dblX + dblY * dblY + dblZ * dblZ) / SensorManager.GRAVITY_EARTH;

		if (dblForce > _threshold) {
			_lastShake = SystemClock.uptimeMillis();

			// Further strong readings during a shake only move _lastShake forward, so
			// shakingStarted fires once per episode.
			if (!_shaking) {
				_shaking = true;
				_callback.shakingStarted();
				_handler.postDelayed(_checkStopped, _gap);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor oSensor, int iAccuracy) {
	}
}
