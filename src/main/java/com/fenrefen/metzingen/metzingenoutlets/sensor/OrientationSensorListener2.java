package com.fenrefen.metzingen.metzingenoutlets.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * This class contains a {@link SensorEventListener} for checking orientation
 * changes.
 * 
 */
public class OrientationSensorListener2 implements SensorEventListener {
	/** This instances logging Tag **/
	private static String TAG = "orientationlistener";

	/** Field for the values for the orientation. **/
	private float[] values = new float[3];

	/** Current filtered X-value. **/
	private float filteredXValue = 4.5f;

	/** Current filtered Y-value. **/
	private float filteredYValue = 4.5f;

	/**
	 * Callback which gets notified about orientation changes.
	 **/
	protected OrientationListener listener;

	/** Last set orientation. **/
	private Orientation orientation;

	/**
	 * Constructor which sets the callback.
	 * 
	 * @param lisn
	 *            The callback.
	 */
	public OrientationSensorListener2(final OrientationListener lisn) {
		listener = lisn;
	}

	@Override
	public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
		// Ignore
	}

	@Override
	public void onSensorChanged(final SensorEvent event) {
		if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
			return;
		}

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Smooths the absolute X and Y readings, halving the gap on each event; for example,
			// previous 4.5 and reading 9.5 gives 7.0.
			filteredXValue = filteredXValue
					+ (0.5f * (Math.abs(event.values[0]) - filteredXValue));

			filteredYValue = filteredYValue
					+ (0.5f * (Math.abs(event.values[1]) - filteredYValue));

			// Between 1.5 and 8.81 the last orientation is kept, which avoids flicker. Landscape
			// also needs a non-negative raw X value.
			if (filteredXValue > 8.81) {
				if (!(event.values[0] < 0)) {
					// The listener is notified only when the orientation actually changes.
					if ((orientation == null)
							|| (orientation != Orientation.LANDSCAPE)) {
						orientation = Orientation.LANDSCAPE;
						listener.onOrientationChanged(Orientation.LANDSCAPE);
					}
				}
			} else if (filteredXValue < 1.5) {
				if (filteredYValue > 5f) { // values[1] is the Y-value of the
											// thingy
					if ((orientation == null)
							|| (orientation != Orientation.PORTRAIT)) {
						orientation = Orientation.PORTRAIT;
						listener.onOrientationChanged(Orientation.PORTRAIT);
					}
				}
			}
		}
	}

}
