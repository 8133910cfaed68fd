/*
 * Listens only to the rotation-vector sensor. Each event is turned straight into the shared
 * rotation matrix and then into angles, with no pairing of readings as in the accelerometer and
 * magnetometer version.
 */
package sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/** Orientation from the fused rotation-vector sensor (gyroscope based). */
public class GyroscopeOrientationProvider extends OrientationProvider {

    public GyroscopeOrientationProvider(SensorManager sensorManager) {
        super(sensorManager);
    }

    @Override
    protected int[] sensorTypes() {
        return new int[]{Sensor.TYPE_ROTATION_VECTOR};
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        updateFromMatrix();
    }
}
