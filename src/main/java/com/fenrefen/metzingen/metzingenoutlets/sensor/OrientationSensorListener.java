package com.fenrefen.metzingen.metzingenoutlets.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Calculates the azimuth towards north.
 * 
 */
public class OrientationSensorListener extends OrientationSensorListener2 {

	private static String TAG = "DirectionListener";

	private float[] accelerometer;

	private float[] magnetometer;

	private Context context;

	// Defining the size of both 2D arrays
	private float accelerometerHistory[][] = new float[3][3];

	private float magnetometerHistory[][] = new float[3][3];

	double azimuth = 0;

	/**
	 * Constructor.
	 * 
	 * @param lis
	 *            The callback.
	 */
	public OrientationSensorListener(final CompassCallback lis,
			final Context context) {
		super(lis);
		this.context = context;
	}

	/**
	 * Low pass filter for smoothing the azimuth.
	 */
	public static float[] lowPass(float[] input, float[] output) {
		// On the first call there is no previous state, so a copy of the input is returned: the
		// platform reuses an event's array for later events.
		if (output == null)
			return input.clone();

		if ((output == null) || (input == null)) {
			throw new java.lang.NullPointerException(
					"input and prev float arrays must be non-NULL");
		}
		if (input.length != output.length) {
			throw new java.lang.IllegalArgumentException(
					"input and prev must be the same length");
		}

		// Each call moves every output element 20% of the way toward the input; for example,
		// previous 10 and input 20 gives 12.
		final float ALPHA = 0.2f;

		for (int i = 0; i < input.length; i++) {
			output[i] = output[i] + ALPHA * (input[i] - output[i]);
		}
		return output;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		super.onSensorChanged(event);

		CompassCallback callback = (CompassCallback) listener;

		// Unreliable readings only report inaccuracy and return before any filter or azimuth state
		// changes.
		if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
			callback.setAccurate(false);
			return;
		} else {
			callback.setAccurate(true);
		}

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			accelerometer = lowPass(event.values, accelerometer);
			// shift the 3 older values of history to older
			accelerometerHistory[2] = accelerometerHistory[1].clone();
			accelerometerHistory[1] = accelerometerHistory[0].clone();

		}
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

			magnetometer = lowPass(event.values, magnetometer);

			// shift the 3 older values of history to older
			magnetometerHistory[2] = magnetometerHistory[1].clone();
			magnetometerHistory[1] = magnetometerHistory[0].clone();

			// set the first value of history to the new read
			magnetometerHistory[0] = lowPass(event.values,
					magnetometerHistory[0]);

			// The azimuth is computed only on magnetometer events, and only after both sensors
			// have delivered at least one reading.
			if (accelerometer != null && magnetometer != null) {
				final float rotationMatrix[] = new float[9];

				final boolean gotMatrix = SensorManager.getRotationMatrix(
						rotationMatrix, new float[9], accelerometer, magnetometer);

				if (gotMatrix) {
					final float[] orientationValues = new float[3];
					SensorManager.getOrientation(rotationMatrix, orientationValues);

					// orientationValues[0] is the azimuth in radians within -pi..pi, so azimuthDegrees
					// starts within -180..180 degrees.
					double azimuthDegrees = Math.toDegrees(orientationValues[0]);

					Display display = ((WindowManager) context
							.getSystemService(Context.WINDOW_SERVICE))
							.getDefaultDisplay();

					if (display.getRotation() == Surface.ROTATION_90) {
						azimuthDegrees = azimuthDegrees + 90;
					} else if (display.getRotation() == Surface.ROTATION_270) {
						azimuthDegrees = azimuthDegrees - 90;
					}

					// Wraps negative angles into 0..360; for example, -30 becomes 330.
					if (azimuthDegrees < 0) {
						azimuthDegrees = 360D + azimuthDegrees;
					}
					azimuth = azimuthDegrees;
					azimuth += callback.getMagneticDeclination();
					callback.setAzimuth(azimuth);
				}
			}
		}
	}

}
