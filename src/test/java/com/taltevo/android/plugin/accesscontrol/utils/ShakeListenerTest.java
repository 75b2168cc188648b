/*
 * Checks that the shake listener registers for accelerometer events on start and calls its
 * callback when movement crosses a threshold. It also checks that a second call needs time to
 * pass, and that events are ignored after stop. Time is moved only through the system clock.
 */
package com.taltevo.android.plugin.accesscontrol.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShakeListenerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The fake accelerometer is added to the shadow sensor manager before the listener starts, so
     * start has a sensor to register on.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private int shakes;

    private void move(ShadowSensorManager sensors, float x, float y, float z) {
        // Every event carries timestamp 1, so time between shakes passes only through the system
        // clock.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{x, y, z}).setTimestamp(1).build());
    }

    @Test
    public void shakeOverTheThresholdCallsOnShakeOnceUntilStopped() {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(sensorManager);
        sensors.addSensor(accelerometer);
        ShakeListener listener = new ShakeListener(context);
        listener.setOnShakeListener(new ShakeListener.OnShakeListener() {
            @Override
            public void onShake() {
                shakes++;
            }
        });

        listener.start();
        assertTrue(sensors.hasListener(listener, accelerometer));
        move(sensors, 0f, 0f, 9.8f);
        move(sensors, 5f, 3f, 9.8f);
        // Gravity alone and a small tilt stay under the threshold.
        assertEquals(0, shakes);

        move(sensors, 25f, 10f, 9.8f);
        move(sensors, -25f, 10f, 9.8f);
        // Two strong moves without the clock moving give only one call.
        assertEquals(1, shakes);

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        move(sensors, 25f, 10f, 9.8f);
        // After one second of system time, a single strong move counts again.
        assertEquals(2, shakes);

        listener.stop();
        assertFalse(sensors.hasListener(listener));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        move(sensors, 25f, 10f, 9.8f);
        // After stop the listener is unregistered, so a strong move a second later is not counted.
        assertEquals(2, shakes);
    }
}
