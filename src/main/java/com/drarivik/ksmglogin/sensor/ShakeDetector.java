/*
 * Detects shakes from the accelerometer. Each sensor event takes the vector length minus standard
 * gravity, and when that is above the threshold and more than a second has passed since the last
 * shake, every registered listener is notified. start and stop attach and detach this object from
 * the SensorManager.
 */
package com.drarivik.ksmglogin.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;

/**
 * 摇一摇检测：监听加速度传感器，加速度超过阈值时在主线程回调onShake
 */
public class ShakeDetector implements SensorEventListener {

	/** 除去重力后的加速度阈值(m/s^2) */
	private static final float SHAKE_THRESHOLD = 12f;
	/** 两次摇动的最小间隔 */
	private static final long SHAKE_INTERVAL_MS = 1000;

	private Context mContext;
	private SensorManager mSensorManager;
	private ArrayList<OnShakeListener> mListeners = new ArrayList<OnShakeListener>();
	private long mLastShakeTime = 0;

	public interface OnShakeListener {
		void onShake();
	}

	public ShakeDetector(Context context) {
		mContext = context;
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public Context getContext() {
		return mContext;
	}

	public void registerOnShakeListener(OnShakeListener listener) {
		// Duplicate registrations are ignored, so a listener is called once per shake.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	/**
	 * 开始监听，没有加速度传感器时返回false
	 */
	public boolean start() {
		if (mSensorManager == null) {
			return false;
		}
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor == null) {
			return false;
		}
		// Returns the SensorManager's answer, so false also means registration failed.
		return mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void stop() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// At rest the length is about 9.81 and the result is near 0. A reading of 22 gives about
		// 12.2, which passes the 12 threshold.
		double acceleration = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
		long now = System.currentTimeMillis();
		// Because the comparisons are strict, events 1000 ms or less after the last shake are
		// dropped.
		if (acceleration > SHAKE_THRESHOLD && now - mLastShakeTime > SHAKE_INTERVAL_MS) {
			mLastShakeTime = now;
			for (OnShakeListener listener : mListeners) {
				listener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
