/*
 * Starts MainActivity under Robolectric with fake sensors, feeds it accelerometer and magnetometer
 * readings, and checks several results. These are the heading its compass view shows, the
 * calibration image chosen from sensor accuracy, the calibration dialog, and the alert shown when
 * no magnetometer exists. setUp registers only the accelerometer. Tests that need a working
 * compass add the magnetometer through startWithBothSensors before the activity is built, while
 * the missing-sensor test builds without it. Events go out through the sensor manager's shadow to
 * every registered listener, and the heading is read back from the compass view.
 */
package se.peltalia.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;

    @Before
    public void setUp() {
        sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The magnetometer is created here but added only by startWithBothSensors, so a test can
        // start without one.
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensorManager).addSensor(accelerometer);
    }

    /**
     * The magnetometer is added before setup() creates, starts and resumes the activity, so it is
     * present when the activity starts.
     */
    private ActivityController<MainActivity> startWithBothSensors() {
        shadowOf(sensorManager).addSensor(magnetometer);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Sends an upright device's gravity and a field whose north lies at the given heading. */
    private float headingAfterReadings(MainActivity activity, double heading) {
        // For heading 30 the field is (-10, about 17.32, -40): a horizontal part of length 20
        // turned by the heading, plus a part along -z, while gravity reads along +z.
        double rad = Math.toRadians(heading);
        // Gravity is sent first, so both readings have arrived by the time the field event is
        // delivered.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {0f, 0f, 9.81f}).build());
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetometer)
                .setValues(new float[] {(float) (-20 * Math.sin(rad)), (float) (20 * Math.cos(rad)), -40f})
                .build());
        // The cast relies on the layout's compassView being a CompassViewVersion2, which the first
        // test checks.
        return ((CompassViewVersion2) activity.findViewById(R.id.compassView)).getCurrentBearing();
    }

    private int shownCalibrationImage(MainActivity activity) {
        ImageView image = activity.findViewById(R.id.sensorCalibStatusImage);
        // Returns the resource id the displayed drawable was loaded from, so tests compare ids
        // rather than pixels.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsCompassCalibrationImageAndAd() {
        MainActivity activity = startWithBothSensors().get();

        assertTrue(activity.findViewById(R.id.compassView) instanceof CompassViewVersion2);
        assertTrue(activity.findViewById(R.id.sensorCalibStatusImage) instanceof SquaredImageView);
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        // Before any accuracy report, the middle one of the three images shows.
        assertEquals(R.mipmap.compass_calibstatus2_3, shownCalibrationImage(activity));
    }

    @Test
    public void headingFollowsSensorsWhileResumed() {
        ActivityController<MainActivity> controller = startWithBothSensors();
        MainActivity activity = controller.get();
        // setup() runs through onResume, so both sensors should already list this activity as a
        // listener.
        assertTrue(shadowOf(sensorManager).hasListener(activity, accelerometer));
        assertTrue(shadowOf(sensorManager).hasListener(activity, magnetometer));

        // The 0.5 degree tolerance absorbs float rounding in the trigonometry.
        assertEquals(30f, headingAfterReadings(activity, 30), 0.5f);

        controller.pause();
        // After pausing, the activity must have no registration left on any sensor.
        assertFalse(shadowOf(sensorManager).hasListener(activity));
    }

    @Test
    public void rotationCompensationKeepsHeadingWithinCircle() {
        // The rotation is set before the activity is built; the expected headings, 300 and 210,
        // equal 30 plus the rotations of 270 and 180 degrees.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        MainActivity activity = startWithBothSensors().get();

        assertEquals(300f, headingAfterReadings(activity, 30), 0.5f);

        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_180);
        // A fresh activity is started after the rotation changes.
        assertEquals(210f, headingAfterReadings(startWithBothSensors().get(), 30), 0.5f);
    }

    @Test
    public void accuracyTotalPicksCalibrationImage() {
        MainActivity activity = startWithBothSensors().get();

        // LOW, MEDIUM and HIGH accuracy are 1, 2 and 3; each call changes one sensor, and the
        // expected image moves from 1_3 through 2_3 to 3_3.
        activity.onAccuracyChanged(accelerometer, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        assertEquals(R.mipmap.compass_calibstatus1_3, shownCalibrationImage(activity));
        activity.onAccuracyChanged(magnetometer, SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM);
        assertEquals(R.mipmap.compass_calibstatus2_3, shownCalibrationImage(activity));
        activity.onAccuracyChanged(accelerometer, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        assertEquals(R.mipmap.compass_calibstatus3_3, shownCalibrationImage(activity));
    }

    @Test
    public void calibrationImageOpensDialogThatOkCloses() {
        MainActivity activity = startWithBothSensors().get();

        // Idling the main looper lets the fragment transaction started by the click run, so the
        // fragment can be found by its tag afterwards.
        activity.findViewById(R.id.sensorCalibStatusImage).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(fragment);
        Dialog dialog = fragment.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.dialogSensorCalibStatus_Title), shadowOf(dialog).getTitle().toString());

        // The OK button belongs to the dialog's own view, so it is looked up on the dialog, not on
        // the activity.
        dialog.findViewById(R.id.dialogSensorCalibStatus_okBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void missingMagnetometerShowsAlertAndRegistersNothing() {
        // Built without startWithBothSensors, so the sensor manager holds only the accelerometer
        // added in setUp.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(activity.getString(R.string.dialogMissingSensorTitle), shadowOf(alert).getTitle().toString());
        assertEquals(activity.getString(R.string.dialogMissingSensorText), shadowOf(alert).getMessage().toString());
        // With the magnetometer missing, the activity registers no listener on any sensor.
        assertFalse(shadowOf(sensorManager).hasListener(activity));
    }
}
