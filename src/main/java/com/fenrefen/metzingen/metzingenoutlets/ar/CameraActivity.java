/*
 * Runs a camera-preview screen with two overlays, a stacked text list and a radar, both fed one
 * list of labels built from cached or saved addresses. Fixes from the GPS and network providers
 * arrive through CameraLocationListener, which passes accepted ones to setNewLocation to refresh
 * declination and label positions. Compass callbacks deliver the azimuth to setAzimuth, which
 * updates label headings and redraws both overlays. Lifecycle methods pair up: onStart requests
 * location updates and onStop removes them, while onResume registers the sensor listener and
 * onPause unregisters it. Turning the device to portrait closes the screen.
 */
package com.fenrefen.metzingen.metzingenoutlets.ar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.sensor.CompassCallback;
import com.fenrefen.metzingen.metzingenoutlets.sensor.Orientation;
import com.fenrefen.metzingen.metzingenoutlets.sensor.OrientationSensorListener;
import com.fenrefen.metzingen.metzingenoutlets.geo.Coordinate;
import com.fenrefen.metzingen.metzingenoutlets.model.Address;
import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;

import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends Activity implements CompassCallback {

	private CameraView cameraView;
	private TextView positionText;
	private SensorManager sensorManager;
	private OrientationSensorListener sensorListener;
	/**
	 * One listener instance serves both providers, so the same object is passed to
	 * requestLocationUpdates and to removeUpdates.
	 */
	private final LocationListener locationListener = new CameraLocationListener(
			this);

	private RadarView radarView;
	private FloatingTextView floatingText;
	private List<FloatingLabel> labels;
	private LinearLayout warningContainer;
	/**
	 * Time of the most recent inaccurate report; setAccurate keeps the warning up for more than
	 * 3000 ms after it.
	 */
	private long lastWarningTime;
	private View locatingContainer;
	private List<Address> addresses = new ArrayList<Address>();
	/**
	 * Last accepted fix, package-private so CameraLocationListener can compare new fixes against
	 * it; null until the first fix arrives.
	 */
	Location currentLocation;
	private final Coordinate origin = new Coordinate(48.495792f, 9.214331f);
	// used to convert from magnetic to truenorth bearings
	private float magneticDeclination = 0.0f;
	String logTag = "CameraActivity";
	private LocationManager locationManager;
	/**
	 * Count of fixes passed to setNewLocation, shown in brackets after the coordinates in the
	 * position text.
	 */
	private int updateCount = 0;

	/**
	 * Uses the newer of the two providers' cached fixes as a starting point. Example: a GPS fix at
	 * time 5000 and a network fix at 3000 picks GPS; a null network fix picks GPS even when that
	 * is null too, and then nothing happens.
	 */
	private void useLastKnownLocation() {
		final Location lastKnownGpsLoc = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		final Location lastKnownNetLoc = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		Location loc = null;
		if ((lastKnownNetLoc == null)
				|| ((lastKnownGpsLoc != null) && (lastKnownGpsLoc.getTime() > lastKnownNetLoc
						.getTime()))) {
			loc = lastKnownGpsLoc;
		} else {
			loc = lastKnownNetLoc;
		}
		// A fix 59 minutes old is applied; one 61 minutes old is ignored and the locating
		// indicator stays up.
		if (loc != null) {
			// only use locations that are less than an hour old
			if ((System.currentTimeMillis() - loc.getTime()) < DateUtils.HOUR_IN_MILLIS) {
				setNewLocation(loc);

				Log.v(logTag, "use last known location: " + loc);
			}
		}
	}

	/**
	 * Applies an accepted fix: bumps the counter, recomputes declination for that place at the
	 * current time, moves every label's reference point and stores the fix. Needs onCreate to have
	 * run, since it uses positionText, labels and locatingContainer.
	 */
	final void setNewLocation(final Location loc) {
		updateCount++;
		positionText.setText("location: " + loc.getLatitude() + ","
				+ loc.getLongitude() + "(" + updateCount + ")");
		// compute declination
		final GeomagneticField geomagneticField = new GeomagneticField(
				(float) loc.getLatitude(), (float) loc.getLongitude(),
				(float) loc.getAltitude(), System.currentTimeMillis());
		magneticDeclination = geomagneticField.getDeclination();
		Log.v(logTag, "isbetterlocation");
		updateLabelPositions(new Coordinate((float) loc.getLatitude(),
				(float) loc.getLongitude()));
		// Stored after the labels are moved; CameraLocationListener compares the next fix against
		// this value.
		currentLocation = loc;
		// Hides the locating indicator on the first fix; later fixes find it already invisible.
		if (locatingContainer.getVisibility() == View.VISIBLE) {
			locatingContainer.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * creates a floating label for each of the given addresses.
	 *
	 * @param addresses
	 * @return the created labels
	 */
	public List<FloatingLabel> createLabels(final List<Address> addresses) {
		// 1. get displayWidth
		int displayWidth = 0;
		// The screen width in pixels is handed to each label; there is one label per address in
		// list order, and an empty list gives an empty result.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(displayMetrics);
		displayWidth = displayMetrics.widthPixels;

		// 2. create labels
		final List<FloatingLabel> floatingLabels = new ArrayList<FloatingLabel>();
		Log.v(logTag, "creating floatinglables");
		for (Address addr : addresses) {
			Log.v(logTag, "address: " + addr);
			floatingLabels.add(new FloatingLabel(addr, displayWidth));
		}

		return floatingLabels;
	}

	/**
	 * starts receiving location updates from the gps and network providers.
	 */
	public void startLocationUpdates() {
		final String gprovider = LocationManager.GPS_PROVIDER;
		final String nprovider = LocationManager.NETWORK_PROVIDER;
		// GPS updates are requested at most every 1000 ms and after at least 1 m of movement;
		// network updates with 0 and 0 come as often as that provider sends them, and
		// CameraLocationListener decides which fixes win.
		final int updateFrequency = 1000;
		final int updateDistance = 1;

		locationManager
				.requestLocationUpdates(gprovider, updateFrequency,
						updateDistance, locationListener);
		locationManager.requestLocationUpdates(nprovider, 0, 0, locationListener);
		// Cached fixes are consulted only before any live fix, so on a later onStart the previous
		// fix is kept.
		if (currentLocation == null) {
			useLastKnownLocation();
		}
	}

	/**
	 * update the headings of the floatingtext/radar labels.
	 *
	 * @param heading
	 */
	public void updateBearings(final double heading) {
		// Headings are narrowed to float; the views still need a redraw afterwards, which
		// setAzimuth triggers.
		for (final FloatingLabel fl : labels) {
			fl.setHeading((float) heading);
		}
	}

	@Override
	public void onOrientationChanged(Orientation orientation) {
		// A portrait reading closes the screen; other orientations are ignored.
		if (orientation == Orientation.PORTRAIT) {
			finish();
		}
	}

	public void updateLabelPositions(Coordinate currentLocation) {
		for (final FloatingLabel fl : labels) {
			fl.setLocation(currentLocation);
		}

	}

	@Override
	public void setAccurate(final boolean accurate) {
		// Example: an inaccurate report at t=0 shows the warning, an accurate one at t=2000 leaves
		// it up, and an accurate one at t=3500 hides it.
		if (warningContainer != null) {
			if (accurate) {
				if (warningContainer.getVisibility() != View.INVISIBLE) {
					if ((System.currentTimeMillis() - lastWarningTime) > 3000) {
						warningContainer.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				lastWarningTime = System.currentTimeMillis();
				warningContainer.setVisibility(View.VISIBLE);
			}
		}

	}

	public void stopLocationUpdates() {
		locationManager.removeUpdates(locationListener);
	}

	@Override
	public void setAzimuth(double azimuth) {
		// Headings are updated before invalidating, so both overlays redraw with the new azimuth.
		updateBearings(azimuth);
		floatingText.invalidate();
		radarView.invalidate();
	}

	@Override
	public float getMagneticDeclination() {
		// Returns 0 until the first fix reaches setNewLocation.
		return magneticDeclination;
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		Log.v(logTag, "config changed...");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ar_screen);
		sensorManager = (SensorManager) this
				.getSystemService(Activity.SENSOR_SERVICE);
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		floatingText = (FloatingTextView) findViewById(R.id.floatingText);
		radarView = (RadarView) findViewById(R.id.radarView);
		positionText = (TextView) findViewById(R.id.currentPositionText);

		positionText.setVisibility(View.INVISIBLE);
		warningContainer = (LinearLayout) findViewById(R.id.warningContainer);
		locatingContainer = findViewById(R.id.locatingContainer);

		// Addresses come from the application-wide cache first. Only without it are they read from
		// the arrays written by onSaveInstanceState. With neither, the list stays empty.
		final List<Address> cachedValues = ApplicationData.getInstance()
				.getAddresses();

		if (cachedValues != null) {
			addresses = cachedValues;
		} else if (savedInstanceState != null) {
			final int[] ids = savedInstanceState.getIntArray("ids");
			final String[] names = savedInstanceState.getStringArray("names");
			final float[] latCoords = savedInstanceState
					.getFloatArray("latCoords");
			final float[] lonCoords = savedInstanceState
					.getFloatArray("lonCoords");
			addresses = new ArrayList<Address>();
			// The four arrays are read by the same index, so each must be at least as long as ids,
			// as onSaveInstanceState writes them.
			for (int i = 0; i < ids.length; i++) {
				addresses.add(new Address(ids[i], names[i], new Coordinate(
						latCoords[i], lonCoords[i])));
			}
		}
		if (addresses != null) {
			// Both overlays receive the same list instance, so sorting done by one view also
			// reorders the other.
			labels = createLabels(addresses);
			floatingText.setLabels(labels);
			radarView.setLabels(labels);
		}

		cameraView = new CameraView(this);

		FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
		preview.addView(cameraView);

		// This listener is not registered here; onResume replaces it with a new one and registers
		// that.
		sensorListener = new OrientationSensorListener(this, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters the instance created in the last onResume, so sensor callbacks stop while
		// paused.
		sensorManager.unregisterListener(sensorListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh listener on each resume, receiving accelerometer and magnetic-field readings at
		// UI rate.
		sensorListener = new OrientationSensorListener(this, this);
		sensorManager.registerListener(sensorListener,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
		sensorManager.registerListener(sensorListener,
				sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Addresses are split into four parallel arrays under the keys onCreate reads back; an
		// empty list writes empty arrays.
		final int[] ids = new int[addresses.size()];
		final String[] names = new String[addresses.size()];
		final float[] latCoords = new float[addresses.size()];
		final float[] lonCoords = new float[addresses.size()];
		for (int i = 0; i < ids.length; i++) {
			final Address currentAddress = addresses.get(i);
			ids[i] = currentAddress.getAddressId();
			names[i] = currentAddress.getName();
			latCoords[i] = currentAddress.getCoord().getLat();
			lonCoords[i] = currentAddress.getCoord().getLon();
		}
		savedInstanceState.putIntArray("ids", ids);
		savedInstanceState.putStringArray("names", names);
		savedInstanceState.putFloatArray("lonCoords", lonCoords);
		savedInstanceState.putFloatArray("latCoords", latCoords);
	}


	@Override
	protected void onStart() {
		super.onStart();
		// Updates are requested before the provider check, so network fixes still arrive when GPS
		// is off.
		startLocationUpdates();
		Log.v(logTag,"network provider enabled: " + locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
		Log.v(logTag,"GPS enabled: " + locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
		// With GPS off, a dialog that the back key cannot dismiss is shown and both overlays stay
		// hidden until a later onStart finds GPS on.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			final GpsDisabledDialog gpsDialog = GpsDisabledDialog.newInstance();
			gpsDialog.setCancelable(false);
			gpsDialog.show(getFragmentManager(), "enable_gps_dialog");
			floatingText.setVisibility(View.INVISIBLE);
			radarView.setVisibility(View.INVISIBLE);
		} else {
			floatingText.setVisibility(View.VISIBLE);
			radarView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Removes the single listener from both providers at once.
		stopLocationUpdates();
	}
}
