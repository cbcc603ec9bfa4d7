/*
 * While started, the sensor is registered for rotation-vector readings at game rate, and each
 * reading becomes a bare callback to its host. The reading's values are not passed on; the
 * callback only marks that a reading came. stop unregisters from the sensor manager, and release
 * drops the listener, so any event that still arrives after release does nothing.
 */
package com.velvitra.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the device's rotation sensor between start and stop and tells its listener on each
 * reading; the screens process their newest frame there.
 */
public class OrientationSensor implements SensorEventListener {
    public interface OrientationListener {
        void onOrientationChanged(OrientationSensor sensor);
    }

    private final SensorManager sensorManager;
    private OrientationListener listener;

    /**
     * The intersection type lets one object supply both the sensor service, as a Context, and the
     * callback.
     */
    public <T extends Context & OrientationListener> OrientationSensor(T host) {
        sensorManager = (SensorManager) host.getSystemService(Context.SENSOR_SERVICE);
        listener = host;
    }

    public void start() {
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
                SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    public void release() {
        listener = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (listener != null) {
            listener.onOrientationChanged(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
