/*
 * Registers itself for the proximity sensor on construction, keeps each reading in distance, and
 * asks the call activity to update fullscreen. refresh turns the latest distance into isNear, and
 * release stops the updates; nothing here calls release automatically.
 */
package app.call.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import unique.packagename.calling.CallActivity;

/**
 * Follows the proximity sensor during a call and has the call screen redraw its window when the
 * phone comes near the ear or moves away.
 */
public class ProximitySensorState implements SensorEventListener {
    public final CallActivity activity;
    public final SensorManager sensorManager;
    public final Sensor sensor;
    /**
     * Starts at Float.MAX_VALUE, so isNear stays false until the first reading arrives.
     */
    public float distance = Float.MAX_VALUE;
    public boolean isNear;

    public ProximitySensorState(CallActivity activity) {
        this.activity = activity;
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // A device without a proximity sensor gets no registration, so distance keeps its start
        // value and isNear stays false.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void refresh() {
        // Near means closer than the sensor's maximum range: with a 5 cm range, a reading of 0
        // counts as near and a reading of 5 does not.
        isNear = sensor != null && distance < sensor.getMaximumRange();
    }

    public void release() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        distance = event.values[0];
        activity.updateFullscreen();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
