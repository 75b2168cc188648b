/*
 * Turns raw accelerometer readings into shake events. start registers for sensor updates, each
 * reading is scaled to multiples of gravity and its magnitude tested, and a time gate drops
 * repeats. Updates keep arriving until stop unregisters the listener.
 */
package com.taltevo.android.plugin.accesscontrol.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Listens to the accelerometer while started and tells its listener when the phone is shaken:
 * an acceleration above {@link #SHAKE_THRESHOLD} times gravity, at most once per {@link #SHAKE_INTERVAL}.
 */
public class ShakeListener implements SensorEventListener {

    static final float SHAKE_THRESHOLD = 2.0f;
    static final long SHAKE_INTERVAL = 1000;

    private final SensorManager mSensorManager;
    private OnShakeListener mOnShakeListener;
    /**
     * Starting one interval in the past lets the first shake fire even when elapsedRealtime is
     * still below SHAKE_INTERVAL just after boot.
     */
    private long mLastShakeTime = -SHAKE_INTERVAL;

    public ShakeListener(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        mOnShakeListener = listener;
    }

    public void start() {
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // On a device without an accelerometer nothing is registered, so no shake is ever
        // reported.
        if (sensor != null) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        float z = event.values[2] / SensorManager.GRAVITY_EARTH;
        // Uses the magnitude of the whole vector, so a phone at rest reads about 1 and is ignored;
        // for example (2, 1, 1) g gives about 2.45 and passes.
        if (Math.sqrt(x * x + y * y + z * z) < SHAKE_THRESHOLD) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // Readings during the second after a reported shake are dropped, so one hard shake with
        // many strong samples fires onShake once.
        if (now - mLastShakeTime < SHAKE_INTERVAL) {
            return;
        }
        mLastShakeTime = now;
        if (mOnShakeListener != null) {
            mOnShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void onShake();
    }
}
