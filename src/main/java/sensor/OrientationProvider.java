/*
 * Base for the orientation sources: subclasses name their sensor types, fill rotationMatrix from
 * events and call updateFromMatrix, which writes the angles into a private array that readers copy
 * out with getOrientation. Both sides lock on that array, so a reader on another thread never sees
 * half-written angles.
 */
package sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Device orientation from the sensors, read as [azimuth, pitch, roll] in radians (the order of
 * SensorManager.getOrientation). start() registers the listeners, stop() removes them.
 */
public abstract class OrientationProvider implements SensorEventListener {

    protected final SensorManager sensorManager;
    protected final float[] rotationMatrix = new float[9];
    private final float[] current = new float[3];

    protected OrientationProvider(SensorManager sensorManager) {
        this.sensorManager = sensorManager;
    }

    protected abstract int[] sensorTypes();

    public void start() {
        for (int type : sensorTypes()) {
            Sensor sensor = sensorManager.getDefaultSensor(type);
            if (sensor != null) {
                // A missing sensor is skipped without error. On a device that lacks it, start
                // still returns, but no events arrive and getOrientation keeps returning zeros.
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    public void getOrientation(float[] out) {
        synchronized (current) {
            System.arraycopy(current, 0, out, 0, 3);
        }
    }

    /** Subclasses call this after filling rotationMatrix. */
    protected void updateFromMatrix() {
        synchronized (current) {
            SensorManager.getOrientation(rotationMatrix, current);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public abstract void onSensorChanged(SensorEvent event);
}
