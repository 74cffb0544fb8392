/*
 * Runs a sticky service that, when Bluetooth is present and on, connects a beacon manager and
 * monitors one region given by a fixed UUID, with enter and exit events handled by
 * BeaconRegionListener. The listener and BeaconOffersTask read and write this service's
 * package-visible fields (beaconManager, context, storeMajor, inStore, storeRegion, storeBeacons)
 * as shared state. showNotification ends the chain: the offer task calls it with a fetched offer
 * to post a notification that opens AppActivity and to send an acknowledgement for the offer id.
 * The monitoring flag stops repeated start commands from connecting again and limits onDestroy's
 * disconnect to a manager that was connected.
 */
package com.fenrefen.metzingen.metzingenoutlets.beacon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.estimote.sdk.Region;
import com.estimote.sdk.BeaconManager;
import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.activity.AppActivity;
import com.fenrefen.metzingen.metzingenoutlets.loader.NotificationAckTask;
import com.fenrefen.metzingen.metzingenoutlets.model.Offer;
import com.fenrefen.metzingen.metzingenoutlets.model.WelcomeOffer;

import java.util.ArrayList;

public class BeaconNotificationService extends Service {
	/*
	 * Attributes
	 */
	Context context;
	BeaconManager beaconManager;
	Region beaconRegion;
	/**
	 * List of the current store's beacons, replaced by the listener from the database each time a
	 * new store is entered.
	 */
	ArrayList storeBeacons;
	/**
	 * Set true just before connect, so it also covers the time before the manager's service is
	 * ready.
	 */
	private boolean monitoring = false;
	/**
	 * Major of the store the device is in; 0 until a known beacon has been seen.
	 */
	int storeMajor = 0;
	boolean inStore = false;
	Region storeRegion;

	@Override
	public void onCreate() {
		super.onCreate();
		monitoring = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// A service destroyed before any start, or with Bluetooth off, has no connected manager,
		// so nothing is disconnected.
		if ((null != beaconManager) && monitoring) {
			beaconManager.disconnect();
			monitoring = false;
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v("BeaconNotificationService", "Beacon notification service started");
		startRegionMonitoring(intent);
		// START_STICKY lets the system restart the service after it is killed; the intent may then
		// be null, which startRegionMonitoring never reads.
		return START_STICKY;
	}

	private void startRegionMonitoring(Intent intent) {
		Log.v("BeaconNotificationService", "Beacon notification service started");
		// BeaconOffersTask reads this context for its network check and parser, so offer tasks
		// depend on this method having run.
		context = this.getApplicationContext();
		// The manager is created once and reused by later start commands.
		if (beaconManager == null) {
			beaconManager = new BeaconManager(context);
		}

		// With Bluetooth missing or off, monitoring stays false and a later start command tries
		// again; the else branch is also reached when monitoring is already running.
		if (beaconManager.hasBluetooth() && beaconManager.isBluetoothEnabled() && !monitoring) {

			Log.v("BeaconNotificationService", "Region monitoring started");
			// beaconRegion must be assigned before connect(callback), because
			// MonitoringStartCallback.onServiceReady() reads it.
			beaconRegion = new Region("regionId", "0F37F27C-949E-4E6D-8733-4A4F380906EF", null, null);
			beaconManager.setMonitoringListener(new BeaconRegionListener(this));
			// Set before connect so a second start command arriving before onServiceReady does not
			// connect again.
			monitoring = true;
			beaconManager.connect(new MonitoringStartCallback(this));

		} else {
			Log.d("BeaconNotificationService", "Error No Bluetooth support");
		}

	}

	/**
	 * Static so the offer task can call it with just a Context; every notification uses id 0, so a
	 * new offer replaces the one shown before.
	 */
	static void showNotification(Context context, Offer offer) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		/**
		 * Creates and shows the notification
		 */
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(offer.getShortDescr())
				.setContentText(offer.getLongDescr()).setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true);

		/**
		 * Sets the pending intent
		 */

		Intent pendingIntent = new Intent(context, AppActivity.class);
		pendingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		int pushaddressId;
		Intent intent = new Intent(context, AppActivity.class);

		// welcome offer
		if (offer.getOfferType() == 6) {
			// Offer type 6 marks a welcome offer, and the cast relies on such offers being
			// WelcomeOffer instances.
			WelcomeOffer welcomeOffer = (WelcomeOffer) offer;
			String text = welcomeOffer.getLongDescr();

			Log.v("BeaconNotificationService", "Wifi? " + welcomeOffer.getWifi());
			// The Wi-Fi line is added only for a value other than null or "None"; for example, the
			// value "Guest" gives "<long text>\n<freeWifi label>: Guest".
			if ((welcomeOffer.getWifi() != null)
					&& (!welcomeOffer.getWifi().equals("None"))) {
				text += "\n"
						+ context.getResources().getString(R.string.freeWifi)
						+ ": " + welcomeOffer.getWifi();
			}
			// Welcome offers carry -3 and their own title and text extras in place of an address
			// id.
			pushaddressId = -3;
			intent.putExtra("title", offer.getShortDescr());
			intent.putExtra("text", text);

		} else {
			pushaddressId = offer.getAddressId();
		}

		intent.putExtra("pushaddressId", pushaddressId);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras are
		// overwritten by the latest offer.
		builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT));

		Notification notification = builder.getNotification();

		NotificationAckTask ack = new NotificationAckTask();
		// The acknowledgement runs as an AsyncTask, so it is sent off the main thread before the
		// notification is posted.
		ack.execute(new Integer[] { offer.getOfferId() });

		notificationManager.notify(0, notification);
	}
}
