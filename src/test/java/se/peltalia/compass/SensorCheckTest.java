/*
 * Checks SensorCheck's three flags against the sensors and camera feature the device reports. It
 * also checks that the flags come back the same after being written to a Parcel and read through
 * CREATOR. A magnetometer alone leaves all three flags false. After an accelerometer, a rotation
 * vector sensor and a front camera are added, a new SensorCheck read back from the parcel has all
 * three true.
 */
package se.peltalia.compass;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SensorCheckTest {

    @Test
    public void flagsFollowDeviceAndSurviveParcel() {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));

        // Only the magnetometer exists at this point, which is not enough for even
        // useMagneticSensor to be true.
        SensorCheck magnetometerOnly = new SensorCheck(app);
        assertFalse(magnetometerOnly.useMagneticSensor());
        assertFalse(magnetometerOnly.useAROverlay());
        assertFalse(magnetometerOnly.hasFrontCamera());

        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        Parcel parcel = Parcel.obtain();
        // A new SensorCheck is built after the additions, and only that instance is written to the
        // parcel.
        new SensorCheck(app).writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so it is rewound before CREATOR
        // reads.
        parcel.setDataPosition(0);
        SensorCheck copy = SensorCheck.CREATOR.createFromParcel(parcel);

        assertTrue(copy.useMagneticSensor());
        assertTrue(copy.useAROverlay());
        assertTrue(copy.hasFrontCamera());
    }
}
