/*
 * Turns readings of the device's first proximity sensor into near/far Boolean events published
 * through an EventDispatcher. The constructor looks up the sensor. start retries that lookup with
 * the SDK context when needed and registers the sensor listener. stop unregisters it, clears the
 * sensor and manager so the next start looks them up again, and releases the proximity and Wi-Fi
 * high-performance wake locks. Listeners join through addListener or through the exposed
 * dispatcher.
 */
package com.belmevia.sdk.pub.broadcast;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.EventDispatcher;
import com.belmevia.sdk.lib.util.EventListener;
import com.belmevia.sdk.lib.util.device.WakeLockManager;
import com.belmevia.sdk.pub.core.C2CallSdk;

import java.util.Arrays;
import java.util.List;

public class ProximityHandler {

	private float _farValue;
	private PowerManager _powerManager;

	private Sensor _sensor = null;
	private SensorManager _sensorManager = null;

	private final EventDispatcher<Boolean> _eventHandler = new EventDispatcher<Boolean>();
	private boolean _isActive = false;

	private final PowerManager.WakeLock _nativeProximityWakeLock = null;

	private boolean _hasStarted = false;

	public ProximityHandler(final Context context) {
		register(context);
	}

	public void addListener(EventListener<Boolean> listener) {
		_eventHandler.addListener(listener);
		// A new listener is called at once with the dispatcher's current value instead of waiting
		// for the next reading.
		listener.onEvent(_eventHandler.getValue());
	}

	public EventDispatcher<Boolean> getEventHandler() {
		return _eventHandler;
	}

	public boolean isInitialized() {
		return _sensor != null && _sensorManager != null;
	}

	public boolean register(Context context) {
		// Returns false when already initialized, so a true result means this call found the
		// sensor.
		if (isInitialized()) {
			return false;
		}

		try {
			_sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			List<Sensor> sensors = _sensorManager.getSensorList(Sensor.TYPE_PROXIMITY);
			// Without a proximity sensor, _sensor stays null while _sensorManager is kept, so
			// isInitialized stays false.
			if (!sensors.isEmpty()) {
				_sensor = sensors.get(0);
				_farValue = _sensor.getMaximumRange();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isInitialized();
	}

	public void removeListener(EventListener<Boolean> listener) {
		_eventHandler.removeListener(listener);
	}

	public void start() {

		Ln.d("fc_tmp", "ProximityHandler.start()");
		try {
			if (!isInitialized()) {
				register(C2CallSdk.instance().getContext());
			}
			if (_sensorManager == null)
				return;
			_sensorManager.registerListener(_listener, _sensor, SensorManager.SENSOR_DELAY_NORMAL);
			_hasStarted = true;
			Ln.d("fc_tmp", "ProximityHandler.start() - done");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void stop() {
		Ln.d("fc_tmp", "ProximityHandler.stop()");
		try {
			// Returning here also skips clearing the fields and releasing the wake locks.
			if (_sensorManager == null)
				return;
			_sensorManager.unregisterListener(_listener);
			_hasStarted = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		_sensor = null;
		_sensorManager = null;

		WakeLockManager.getInstance().releaseProximityWakeLock();
		WakeLockManager.getInstance().releaseWifiHighPerfLock();

		Ln.d("fc_tmp", "ProximityHandler.stop() - done");
	}

	private final SensorEventListener _listener = new SensorEventListener() {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			Ln.d("fc_tmp", "onAccuracyChanged %d", accuracy);
		}

		@Override
		public synchronized void onSensorChanged(SensorEvent event) {
			// Anything closer than the sensor's maximum range counts as "near".
			_isActive = (event.values[0] < _farValue);
			Ln.d("fc_tmp", "onSensorChanged %s -> %b", Arrays.toString(event.values), _isActive);
			// A value is published for every reading, even when it matches the previous one.
			if (_isActive) {
				_eventHandler.publish(true);
			} else {
				_eventHandler.publish(false);
			}

		}
	};
}
