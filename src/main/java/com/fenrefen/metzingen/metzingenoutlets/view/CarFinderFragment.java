/*
 * Keeps a map that shows the device position and a saved parking spot, and a toggle saves or
 * clears that spot. onCreateView inflates the layout, looks up the map, sets the toggle from the
 * stored park location and wires the touch and sensor listeners. onResume and onPause switch the
 * location layer and the orientation listener on and off. Saving or clearing the spot, or the
 * first location fix, runs updateMarkers, which redraws the car marker and moves the camera to fit
 * the own position and the car. Tapping the car's info window offers navigation choices, and
 * turning to landscape with the toggle on opens the camera view with the car as its only address.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.activity.AppActivity;
import com.fenrefen.metzingen.metzingenoutlets.activity.NavigationChoiceListener;
import com.fenrefen.metzingen.metzingenoutlets.ar.CameraActivity;
import com.fenrefen.metzingen.metzingenoutlets.geo.Coordinate;
import com.fenrefen.metzingen.metzingenoutlets.model.Address;
import com.fenrefen.metzingen.metzingenoutlets.sensor.Orientation;
import com.fenrefen.metzingen.metzingenoutlets.sensor.OrientationListener;
import com.fenrefen.metzingen.metzingenoutlets.sensor.OrientationSensorListener2;
import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the parked car and the own position on a map.
 */
public class CarFinderFragment extends Fragment implements
		CompoundButton.OnCheckedChangeListener,
		GoogleMap.OnMyLocationChangeListener,
		GoogleMap.OnInfoWindowClickListener,
		OrientationListener {

	/**
	 * Set in onCreateView and used as the context for the stored park data, dialogs and intents.
	 */
	protected AppActivity activity;

	// Null while the map is not available.
	protected GoogleMap googleMap;

	/**
	 * Created by initSensors when both sensor types exist, and again on each onResume, where it is
	 * registered; onPause unregisters it.
	 */
	protected OrientationSensorListener2 orientationListener;

	/**
	 * Last fix reported by the map; null until the first one, and saving the car spot needs it.
	 */
	private Location myLocation;
	private SensorManager sensorManager;
	/**
	 * Points the camera must show, rebuilt on each updateMarkers call.
	 */
	private List<LatLng> cameraPositions = new ArrayList<LatLng>();

	/**
	 * Its checked state follows the store: it is set from the saved park location and is turned
	 * back off when there is no fix.
	 */
	private ToggleButton parkButton;

	/**
	 * Looks the map up once per view; stays null until the map fragment returns a map, and onResume
	 * retries.
	 */
	private void setupMap() {
		if (googleMap == null) {
			MapFragment mapFrag = (MapFragment) getChildFragmentManager()
					.findFragmentById(R.id.map);
			googleMap = mapFrag.getMap();
			if (googleMap != null) {
				googleMap.getUiSettings().setZoomControlsEnabled(false);
				googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				googleMap.setOnMyLocationChangeListener(this);
				// Fixed starting view at zoom 10 until updateMarkers animates the camera.
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.54366,
						9.28688), 10));
				googleMap.setOnInfoWindowClickListener(this);
				googleMap.setMyLocationEnabled(true);
				// A car spot may be stored before any fix arrives, so markers are drawn right
				// away.
				updateMarkers();
			}
		}
	}

	/**
	 * Precondition: myLocation is non-null, which onCheckedChanged checks before calling.
	 */
	private void saveCarLocation() {
		ApplicationData.getInstance().setParkLocation(activity,
				new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
	}

	private void clearCarLocation() {
		ApplicationData.getInstance().clearParkLocation(activity);
	}

	/**
	 * An empty list leaves the camera where it is. One point zooms to level 17 over 2000 ms. Two
	 * points animate to bounds holding both, with 40 px padding.
	 */
	private void setupCamera(List<LatLng> positions) {
		if (positions.size() == 1) {
			//Only one position: zoom in on it
			Log.v("CarFinderActivity", "size1: " + positions);
			googleMap.animateCamera(
					CameraUpdateFactory.newLatLngZoom(positions.get(0), 17),
					2000, null);
		} else if (positions.size() > 1) {
			Log.v("CarFinderActivity", "size>1: " + positions);
			//Several Markers are visible
			LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
			for (LatLng position : positions) {
				boundsBuilder.include(position);
			}
			googleMap.animateCamera(
					CameraUpdateFactory.newLatLngBounds(
							boundsBuilder.build(), 40), null);
		}
	}

	/**
	 * Requires googleMap to be non-null. Clearing removes every marker, so only the car marker is
	 * added back, and the own position shows through the map's location layer. Example: with a fix
	 * and a stored car, cameraPositions holds two points and the camera fits both; with only a
	 * car, it zooms to the car.
	 */
	protected void updateMarkers() {
		googleMap.clear();
		cameraPositions = new ArrayList<LatLng>();
		if (myLocation != null) {
			LatLng myPosition = new LatLng(myLocation.getLatitude(),
					myLocation.getLongitude());
			cameraPositions = new ArrayList<LatLng>();
			if (myPosition != null)
				cameraPositions.add(myPosition);
		}
		LatLng carPosition = ApplicationData.getInstance().getParkLocation(
				activity);
		if (carPosition != null) {
			cameraPositions.add(carPosition);
			googleMap.addMarker(
					new MarkerOptions().position(carPosition).title(
							getResources().getString(R.string.my_car))).showInfoWindow();
		}
		setupCamera(cameraPositions);
	}

	@Override
	public void onMyLocationChange(Location location) {
		Log.v("CarFinderActivity", "my location changed: " + location);
		boolean wasNull = (myLocation == null);
		myLocation = location;
		// Only the first fix redraws and moves the camera; later fixes just update myLocation, so
		// the view is not pulled back on every move.
		if (wasNull && myLocation != null) {
			updateMarkers();
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {

		// updateMarkers adds no other marker, so the tapped marker is the car.
		final LatLng carPosition = marker.getPosition();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		String[] menuItems = new String[] {
				getString(R.string.show_route),
				getString(R.string.start_navigation) };
		builder.setTitle(R.string.navigate_to_car).setItems(
				menuItems,
				new NavigationChoiceListener(activity, carPosition));
		builder.show();
	}

	@Override
	public void onOrientationChanged(Orientation orientation) {
		// Entering landscape opens the camera view only while a car spot is saved, that is, while
		// the toggle is checked.
		if (orientation == Orientation.LANDSCAPE) {
			if (parkButton.isChecked()) {
				startCameraActivity();
			}
		}
	}

	public void initSensors() {
		List<Sensor> accelerometers = sensorManager
				.getSensorList(Sensor.TYPE_ACCELEROMETER);
		List<Sensor> magneticFields = sensorManager
				.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);

		// Without both sensors orientationListener keeps its previous value.
		if (!accelerometers.isEmpty() && !magneticFields.isEmpty()) {
			orientationListener = new OrientationSensorListener2(this);
		}
	}

	/**
	 * Requires a stored park location, since carPosition is dereferenced; the car is handed over
	 * through ApplicationData before the activity starts.
	 */
	protected void startCameraActivity() {
		Intent intent = new Intent(activity, CameraActivity.class);
		List<Address> addresses = new ArrayList<Address>();
		LatLng carPosition = ApplicationData.getInstance().getParkLocation(
				activity);
		// Coordinate takes floats, so the double coordinates are narrowed.
		addresses.add(new Address(0, getResources().getString(R.string.my_car),
				new Coordinate((float) carPosition.latitude, (float) carPosition.longitude)));
		ApplicationData.getInstance().setAddresses(addresses);
		startActivity(intent);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		if (checked) {
			if (myLocation != null) {
				saveCarLocation();
				updateMarkers();
			} else {
				// setChecked(false) calls this method again with checked false, which clears any
				// stored spot and redraws before the toast shows.
				button.setChecked(false);
				Toast.makeText(activity, R.string.currently_nolocation,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Log.v("CarFinderActivity", "parkbutton deactivated");
			clearCarLocation();
			updateMarkers();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		// Clearing before and after the superclass call leaves this screen with no options items.
		menu.clear();
		super.onCreateOptionsMenu(menu, menuInflater);
		menu.clear();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (AppActivity) getActivity();
		View view;
		// With no container there is no place in the layout for the fragment, so no view is built.
		if (container == null) {
			view = null;
		} else {
			activity.setTitle(getResources().getString(R.string.title_car_finder));
			view = inflater.inflate(R.layout.carfinder, null);
			setupMap();

			parkButton = (ToggleButton) view.findViewById(R.id.parkButton);
			// Set before the listener is attached, so restoring the state does not save or clear
			// the spot.
			parkButton.setChecked(ApplicationData.getInstance().getParkLocation(
					activity) != null);

			parkButton.setOnCheckedChangeListener(this);
			final ScrollView scrollView = (ScrollView) view
					.findViewById(R.id.carfinderScroll);
			// The first touchable view in the layout gets the listener that keeps the scroll view
			// from taking over its drags.
			final View touchTarget = view.getTouchables().get(0);
			touchTarget.setOnTouchListener(new ScrollTouchListener2(this,
					scrollView, touchTarget));
			sensorManager = (SensorManager) activity
					.getSystemService(Context.SENSOR_SERVICE);
			initSensors();
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Remove the map fragment together with this view.
		MapFragment f = (MapFragment) getChildFragmentManager().findFragmentById(
				R.id.map);
		FragmentTransaction ft = getActivity().getFragmentManager()
				.beginTransaction();
		ft.remove(f);
		// the view also goes when the activity is destroyed after its state was saved
		ft.commitAllowingStateLoss();
		// its map goes with it: a new view looks up the new map
		googleMap = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.v("CarFinderActivity", "Clicked Options Menu");

		return super.onOptionsItemSelected(item);

	}

	@Override
	public void onPause() {
		super.onPause();

		// googleMap stays null if the map never became available.
		if (googleMap != null) {
			googleMap.setMyLocationEnabled(false);
		}
		sensorManager.unregisterListener(orientationListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		setupMap();
		if (googleMap != null) {
			googleMap.setMyLocationEnabled(true);
		}
		// A fresh listener on each resume, registered only for the accelerometer at UI rate.
		orientationListener = new OrientationSensorListener2(this);
		sensorManager
				.registerListener(
						orientationListener,
						sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
						SensorManager.SENSOR_DELAY_UI);

		// The menu is enabled here, and onCreateOptionsMenu then empties it.
		setHasOptionsMenu(true);
	}

}
