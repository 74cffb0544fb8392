package com.fenrefen.metzingen.metzingenoutlets.view;

import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.sensor.OrientationListener;
import com.fenrefen.metzingen.metzingenoutlets.sensor.Orientation;
import com.fenrefen.metzingen.metzingenoutlets.sensor.OrientationSensorListener2;
import com.fenrefen.metzingen.metzingenoutlets.activity.GoogleMapActivity;
import com.fenrefen.metzingen.metzingenoutlets.ar.CameraActivity;
import com.fenrefen.metzingen.metzingenoutlets.loader.AddressListLoader;
import com.fenrefen.metzingen.metzingenoutlets.model.Address;
import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;
import com.fenrefen.metzingen.metzingenoutlets.util.TrackingCallback;

import java.util.List;

/**
 * Base list of addresses loaded by loader id 1. While the screen stays in portrait and the device
 * is turned sideways, it opens the camera view. Subclasses supply the request URL and the detail
 * navigation.
 */
public abstract class AddressListingFragment extends ListingFragment implements LoaderManager.LoaderCallbacks<List<Address>>, OrientationListener, TrackingCallback{

	private static String TAG = "AddressListingFragment";
	protected List addresses;
	private SensorManager sensorManager;
	private boolean sensorEnabled = false;
	private OrientationSensorListener2 sensorListener;
	private String addressListTitle;

	@Override
	protected void loadListing() {
		// Only reacts to being offline. The load itself is started in onCreateView and restarted
		// in onRetry.
		if(!isConnected())
			activity.inflateLayoutInto(R.layout.connection_failed, (ViewGroup) getView());

	}

	protected abstract void openAddressDetail();
	
	/**
	 * GoogleMapActivity and CameraActivity read the list from ApplicationData, not from an intent
	 * extra.
	 */
	protected void saveAddresses(){
		ApplicationData.getInstance().setAddresses(addresses);
	}

	protected abstract String getUrl();
	
	/**
	 * Needs sensorManager, so it must run after onCreateView has set it. It only sets
	 * sensorEnabled when the device has both an accelerometer and a magnetic field sensor;
	 * otherwise nothing is ever registered. Registration itself happens in onResume.
	 */
	public void activateSensors(){

		Log.v(TAG, "activate sensors, sensorManager: "+sensorManager);
		
		List sensorList = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		List sensorList2 = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);

		if(!sensorList.isEmpty()  && !sensorList2.isEmpty()){
			sensorEnabled =true;
			sensorListener = new OrientationSensorListener2(this);
			Log.v(TAG, "sensorEnabled");
		}
	}

	/**
	 * Clearing the flag keeps onResume from registering again.
	 */
	public void deactivateSensors(){
		Log.v(TAG, "deactivate sensors");
		sensorEnabled =false;
		sensorManager.unregisterListener(sensorListener);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.v(TAG, "onactivity created");
		setHasOptionsMenu(true);

		showInstructionDialog();

	}

	private void showInstructionDialog(){
		// Shown at most once while the ApplicationData flag is set, and never after the user
		// ticked do-not-show.
		if(!ApplicationData.isDoNotShow(activity) && !ApplicationData.getDialogShown()){
			DialogFragment newFragment = InstructionDialogFragment.newInstance(activity);
			newFragment.show(activity.getFragmentManager(), "instruction");
			ApplicationData.setDialogShown(true);
		}
	}

	@Override
	public Loader<List<Address>> onCreateLoader(int id, Bundle args) {

		AddressListLoader loader = new AddressListLoader(activity);
		// args must carry "url". Both initLoader and restartLoader callers build that bundle from
		// getUrl().
		loader.setRequestUrl(args.getString("url"));

		return loader;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Drops items left by the previous fragment before inflating this menu.
		menu.clear();
		inflater.inflate(R.menu.address_list_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		sensorManager =  (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

		// A saved title wins over the intent extra, since intent extras are replaced when a list
		// entry is clicked.
		if(savedInstanceState!=null)
			addressListTitle = savedInstanceState.getString("addressListTitle");
		if(addressListTitle==null){
			addressListTitle = getActivity().getIntent().getStringExtra("addressListTitle");
		}
		title = addressListTitle;
		
		Bundle b = new Bundle();
		b.putString("url", getUrl());

		// Id 1 must match the case in showAddresses; other ids are ignored there.
		getLoaderManager().initLoader(1, b, this);

		activateSensors();
		
		return v;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Address a = (Address) l.getItemAtPosition(position);
		// All extras are replaced, so the detail screen sees only addressId.
		activity.getIntent().replaceExtras((Bundle)null);
		activity.getIntent().putExtra("addressId", a.getAddressId());

		openAddressDetail();
	}


	@Override
	public void onLoadFinished(Loader<List<Address>> loader, List<Address> result) {
		showAddresses(loader, result);
	}

	public void showAddresses(Loader<List<Address>> loader, List<Address> result){

		switch(loader.getId()){

		case 1:
			AddressListLoader alloader = (AddressListLoader) loader;
			// On a load error the sensors stop, and addresses keeps its previous value, so a first
			// failed load leaves the camera view unreachable.
			if(alloader.getException() != null){
				activity.inflateLayoutInto(R.layout.connection_failed, (ViewGroup) getView());
				deactivateSensors();
			}
			else{
			addresses = result;
			setListAdapter(new ArrayAdapter<Address>(getActivity(), R.layout.list_entry, addresses));

			}
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<List<Address>> loader) {

		// Sensors stop whenever the loader's data is reset.
		deactivateSensors();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.map:
			Log.v(TAG, "Map in List clicked");

			// Must run before startActivity, because the map reads the shared list.
			saveAddresses();
			Intent mapintent = new Intent(getActivity(),GoogleMapActivity.class);
			mapintent.putExtra("title", activity.getTitle());
			startActivity(mapintent);

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onOrientationChanged(Orientation orientation) {
		Log.v(TAG, "orientation changed: "+orientation);
		// Stays false when the fragment is detached, so the camera never starts then.
		boolean portrait = false;
		
		if(getActivity()!=null){
		Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		portrait = (display.getRotation() == Surface.ROTATION_0 || display.getRotation() == Surface.ROTATION_180);
		}

		// the screen stays in portrait while the device is held sideways: open the camera view
		if(orientation == Orientation.LANDSCAPE	&& portrait && addresses != null){	

			// Unregistered first so further sideways readings don't launch the camera again.
			// onResume registers a fresh listener on return.
			sensorManager.unregisterListener(sensorListener);
			Log.v(TAG, "start camera");

			Intent intent = new Intent(getActivity(), CameraActivity.class);
			ApplicationData.getInstance().setAddresses(addresses);
			startActivity(intent);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onResume. Events stop whenever the fragment is not in front.
		sensorManager.unregisterListener(sensorListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(sensorEnabled){
			sensorListener =new OrientationSensorListener2(this);
			// Only the accelerometer is registered here, at UI rate.
			sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void onRetryClicked(View v){
		onRetry();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("addressListTitle", addressListTitle);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onShowOnMap() {	
	}

	@Override
	public void onGoToAddress() {	
	}

	@Override
	public void onRetry() {		
		// Offline does nothing. If the brands are not yet updated, that update runs instead of the
		// reload.
		if (isConnected()) {

			if (!ApplicationData.getInstance().isBrandsUpdated()) {
				activity.restartApp();
			} else {		
				activity.showProgress();
				Bundle b = new Bundle();
				b.putString("url", getUrl());
				getLoaderManager().restartLoader(1, b, this);

			}
		} 
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onRecommend() {
	}

}
