/*
 * Builds orientation from the accelerometer and the magnetometer. Each event copies its three
 * values into the matching array. Once both sensors have reported, the two readings are combined
 * into the shared rotation matrix and passed on to updateFromMatrix.
 */
package sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/** Orientation from the accelerometer and the magnetometer, for devices without a gyroscope. */
public class FallbackOrientationProvider extends OrientationProvider {

    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private boolean hasGravity;
    private boolean hasGeomagnetic;

    public FallbackOrientationProvider(SensorManager sensorManager) {
        super(sensorManager);
    }

    @Override
    protected int[] sensorTypes() {
        return new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD};
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, gravity, 0, 3);
            hasGravity = true;
        } else {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
            hasGeomagnetic = true;
        }
        // There is no orientation until each sensor has reported at least once. When
        // getRotationMatrix returns false, as it does in free fall when gravity is near zero, the
        // update is skipped and the last orientation stays in place.
        if (hasGravity && hasGeomagnetic
                && SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic)) {
            updateFromMatrix();
        }
    }
}
