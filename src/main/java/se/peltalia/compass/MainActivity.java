/*
 * Turns accelerometer and magnetometer readings into a compass heading for the compass view,
 * beside an ad banner and a calibration icon. onCreate records a display-rotation offset and
 * fetches both sensors only when SensorCheck approves magnetic sensing; onResume then registers
 * for them and onPause unregisters, while without them onResume shows a missing-sensor dialog.
 * Once both sensors have reported, each event recomputes the azimuth, averages the last 21 values
 * through their sines and cosines, adds the offset, wraps to 0 to 360 and redraws the view. Summed
 * accuracies choose the calibration icon, and tapping it opens the status dialog.
 */
package se.peltalia.compass;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MainActivity extends FragmentActivity implements SensorEventListener {

    private static final String CLASS_NAME = "MainActivity";

    private CompassViewVersion2 compassView;
    private ImageView sensorCalibStatusIV;

    private SensorManager mSensorManager;
    private Sensor mAccelerometer, mMagnetometer;

    private float[] mNewAccelerometer = new float[3];
    /**
     * Latest raw vectors; the matching Set flags stay false until the first event of each type, so
     * no heading is computed from an all-zero vector.
     */
    private float[] mLastAccelerometer = new float[3];
    private float[] mLastMagnetometer = new float[3];
    private boolean mLastAccelerometerSet = false;
    private boolean mLastMagnetometerSet = false;
    private int accelerometerAccuracy;
    private int magnetometerAccuracy;

    /**
     * 3x3 rotation matrix from getRotationMatrix; mOrientation receives azimuth, pitch and roll in
     * radians, of which only index 0 is used.
     */
    private float[] mR = new float[9];
    private float[] mOrientation = new float[3];
    /**
     * Ring buffers of the last 21 azimuths as sine and cosine; unfilled slots are zero and shrink
     * both sums equally, so before the buffer fills the angle comes only from the readings so far.
     */
    private double[] sinArray = new double[21];
    private double[] cosArray = new double[21];
    private int sinCosArrayIndex = 0;
    private boolean sinCosArrayFilled = false;
    private double avgSin = 0;
    private double avgCos = 0;

    private float compensateOrientation = 0.0f;

    private static SensorCheck sensorCheck;
    private boolean useMagneticSensor = false;

    /**
     * Sum of both accuracies, each from 0 (unreliable) to 3 (high), so 0 to 6; the initial 4 falls
     * in the middle band of setCalibrationImage.
     */
    private int sensorTotalAccuracy = 4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Read once in onCreate; the display rotation is added to the azimuth in onSensorChanged.
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        // -90 for ROTATION_270 equals 270 modulo 360, and the wrap in onSensorChanged makes the
        // two give the same heading.
        switch (rotation) {
            case Surface.ROTATION_0:
                Log.d(CLASS_NAME, "ROTATION_0");
                this.compensateOrientation = 0.0f;
                break;
            case Surface.ROTATION_90:
                Log.d(CLASS_NAME, "ROTATION_90");
                this.compensateOrientation = 90.0f;
                break;
            case Surface.ROTATION_180:
                Log.d(CLASS_NAME, "ROTATION_180");
                this.compensateOrientation = 180.0f;
                break;
            case Surface.ROTATION_270:
                Log.d(CLASS_NAME, "ROTATION_270");
                this.compensateOrientation = -90.0f;
                break;
        }

        //Check the available sensors
        sensorCheck = new SensorCheck(getApplicationContext());



        // Sensors are looked up only here, so mSensorManager and both sensors stay null unless
        // useMagneticSensor is true; onResume and onPause test the same flag before using them.
        if (sensorCheck.useMagneticSensor()) {
            useMagneticSensor = true;

            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }

        compassView = findViewById(R.id.compassView);



        sensorCalibStatusIV = findViewById(R.id.sensorCalibStatusImage);
        // Each tap creates a new SensorCalibStatusDialogFragment titled from resources and shows
        // it under the tag "dialog".
        sensorCalibStatusIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                String dialogTitle = getResources().getString(R.string.dialogSensorCalibStatus_Title);
                SensorCalibStatusDialogFragment sensorCalibStatusDialogFragment = SensorCalibStatusDialogFragment.newInstance(dialogTitle);
                sensorCalibStatusDialogFragment.show(fm, "dialog");
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (this.useMagneticSensor) {
            // Get updates from the accelerometer and magnetometer at a constant rate.
            mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
            mSensorManager.registerListener(this, mMagnetometer, SensorManager.SENSOR_DELAY_UI);
        } else {
            // Alert the User that there is no way for using this app on this device

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.dialogMissingSensorTitle))
                    .setMessage(getResources().getString(R.string.dialogMissingSensorText))
                    .setPositiveButton(android.R.string.ok, dialogClickListener)
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
        }
    }

    @Override
    protected void onPause() {

        // Unregistering before super.onPause stops readings while the activity is in the
        // background; onResume registers again.
        if (useMagneticSensor) {
            mSensorManager.unregisterListener(this, mAccelerometer);
            mSensorManager.unregisterListener(this, mMagnetometer);
        }
        super.onPause();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Each sensor's accuracy is kept separately so the sum includes both; a change on any
        // other sensor still recomputes the sum and the icon.
        if (sensor == mAccelerometer) {
            this.accelerometerAccuracy = accuracy;
        } else if (sensor == mMagnetometer) {
            this.magnetometerAccuracy = accuracy;
        }
        this.sensorTotalAccuracy =  this.accelerometerAccuracy + this.magnetometerAccuracy;
        setCalibrationImage();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor == mAccelerometer) {
            // Events also overwrite the stored accuracy, but only onAccuracyChanged refreshes the
            // icon.
            System.arraycopy(event.values, 0, mLastAccelerometer, 0, event.values.length);
            mLastAccelerometerSet = true;
            this.accelerometerAccuracy = event.accuracy;
        } else if (event.sensor == mMagnetometer) {
            System.arraycopy(event.values, 0, mLastMagnetometer, 0, event.values.length);
            mLastMagnetometerSet = true;
            this.magnetometerAccuracy = event.accuracy;
        }
        // Needs one reading of each sensor; from then on every event of either kind recomputes the
        // heading from the latest pair.
        if (mLastAccelerometerSet && mLastMagnetometerSet) {
            SensorManager.getRotationMatrix(mR, null, mLastAccelerometer, mLastMagnetometer);
            SensorManager.getOrientation(mR, mOrientation);
            float azimuthInDegrees;

            // Store the azimuth as sin/cos in ring buffers to average it over the last readings
            sinArray[sinCosArrayIndex] = Math.sin(mOrientation[0]);
            cosArray[sinCosArrayIndex] = Math.cos(mOrientation[0]);

            // The write index wraps after slot 20, so the oldest value is overwritten next.
            sinCosArrayIndex++;
            if (sinCosArrayIndex == sinArray.length) {
                sinCosArrayIndex = 0;
                sinCosArrayFilled = true;
            }

            avgSin = 0;
            avgCos = 0;

            for (int i = 0; i < sinArray.length; i++) {
                avgSin = avgSin + sinArray[i];
                avgCos = avgCos + cosArray[i];
            }

            avgSin = avgSin / sinArray.length;
            avgCos = avgCos / cosArray.length;


            // atan returns only -90 to 90, so the quadrant is restored from the signs: sin 0.5,
            // cos -0.5 gives atan(-1) = -45, plus 180 = 135. A zero cosine makes the ratio
            // infinite and atan gives plus or minus 90.
            azimuthInDegrees = (float)Math.toDegrees(Math.atan( avgSin / avgCos));
            if (avgCos < 0) {
                // In 2nd or 3rd Quadrant
                azimuthInDegrees = azimuthInDegrees + 180;
            } else if ((avgSin < 0) & (avgCos > 0)){
                // In 4th Quadrant
                azimuthInDegrees = azimuthInDegrees + 360;
            }

            // Try to compensate this for the screen orientation
            azimuthInDegrees = azimuthInDegrees + this.compensateOrientation;
            // Java % keeps the sign, so 360 is added first: with the -90 compensation a bearing of
            // 30 becomes 300, not -60.
            azimuthInDegrees = ((azimuthInDegrees + 360) % 360);

            // The view negates the bearing for drawing, and invalidate schedules onDraw with the
            // new value.
            compassView.setCurrentBearing( ( azimuthInDegrees ) );

            compassView.invalidate();
        }
    }

    private void setCalibrationImage() {
        Log.d(CLASS_NAME, "sensorTotalAccuracy = " + sensorTotalAccuracy);
        Log.d(CLASS_NAME, "accelerometerAccuracy = " + this.accelerometerAccuracy);
        Log.d(CLASS_NAME, "magnetometerAccuracy = " + this.magnetometerAccuracy);
        // Sums of 5 or 6 show the full icon, 3 or 4 the middle one, and anything lower, including
        // 0 from two unreliable sensors, the lowest.
        if (sensorTotalAccuracy >= 6) {
            sensorCalibStatusIV.setImageResource(R.mipmap.compass_calibstatus3_3);
        } else if (sensorTotalAccuracy == 5) {
            sensorCalibStatusIV.setImageResource(R.mipmap.compass_calibstatus3_3);
        } else if (sensorTotalAccuracy == 4) {
            sensorCalibStatusIV.setImageResource(R.mipmap.compass_calibstatus2_3);
        } else if (sensorTotalAccuracy == 3) {
            sensorCalibStatusIV.setImageResource(R.mipmap.compass_calibstatus2_3);
        } else if (sensorTotalAccuracy == 2) {
            sensorCalibStatusIV.setImageResource(R.mipmap.compass_calibstatus1_3);
        } else {
            sensorCalibStatusIV.setImageResource(R.mipmap.compass_calibstatus1_3);
        }
    }
}
