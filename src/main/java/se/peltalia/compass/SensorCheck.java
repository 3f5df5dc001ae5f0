/*
 * Probes the device once, at construction, for a magnetic field sensor, an accelerometer, a
 * rotation vector sensor and the front camera feature, and keeps the answers as four flags that
 * callers read through decision methods. The flags travel through a Parcel as one Bundle under
 * string keys, and CREATOR rebuilds the object from it through the private constructor. A rebuilt
 * instance carries only the flags: its context and managers stay null.
 */
package se.peltalia.compass;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class SensorCheck implements Parcelable {
	Context context;
	private SensorManager mSensorManager;
	private PackageManager mPackageManager;
	private boolean hasMagneticSensor = false;
	private boolean hasAccelerometerSensor = false;
	private boolean hasRotationVectorSensor = false;
	private boolean hasFrontCamera = false;

	/**
	 * getDefaultSensor returns null for an absent sensor type, so each flag stays at its false
	 * default unless the device reports that hardware.
	 */
	public SensorCheck(Context context) {
		this.context = context;
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mPackageManager = this.context.getPackageManager();

		if (mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
			this.hasMagneticSensor = true;
		}
		if (mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
			this.hasAccelerometerSensor = true;
		}
		if (mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null) {
			this.hasRotationVectorSensor = true;
		}
		if (mPackageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
			this.hasFrontCamera = true;
		}
	}

	/**
	 * The keys must match those written in writeToParcel. Bundle.getBoolean yields false for a
	 * missing key, so a parcel without a key reads as absent hardware.
	 */
	private SensorCheck(Parcel in) {
		Bundle bundle = in.readBundle();
		this.hasMagneticSensor = bundle.getBoolean("MAGNETIC");
		this.hasAccelerometerSensor = bundle.getBoolean("ACCELEROMETER");
		this.hasRotationVectorSensor = bundle.getBoolean("ROTATIONVECTOR");
		this.hasFrontCamera = bundle.getBoolean("FRONTCAMERA");
	}

	/**
	 * Both sensors are required, so a device with a magnetometer but no accelerometer returns
	 * false.
	 */
	public boolean useMagneticSensor() {
		if (this.hasMagneticSensor && this.hasAccelerometerSensor) {
			return true;
		}
		return false;
	}

	public boolean useAROverlay() {
		if (this.hasRotationVectorSensor) {
			return true;
		}
		return false;
	}

	public boolean hasFrontCamera() {
		return this.hasFrontCamera;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// All four flags are packed into one Bundle, so the reading side needs a single readBundle
		// call rather than a fixed order of primitive reads.
		Bundle bundle = new Bundle();
		bundle.putBoolean("MAGNETIC", this.hasMagneticSensor);
		bundle.putBoolean("ACCELEROMETER", this.hasAccelerometerSensor);
		bundle.putBoolean("ROTATIONVECTOR", this.hasRotationVectorSensor);
		bundle.putBoolean("FRONTCAMERA", this.hasFrontCamera);
		dest.writeBundle(bundle);
	}

	public static final Creator<SensorCheck> CREATOR = new Creator<SensorCheck>() {

		@Override
		public SensorCheck createFromParcel(Parcel in) {
			return new SensorCheck(in);
		}

		@Override
		public SensorCheck[] newArray(int size) {
			return new SensorCheck[size];
		}
	};
}
