/*
 * Tracks the device's distance to a fixed city-centre point through repeated one-shot location
 * polls and reacts to entering or leaving the city. Everything arrives through onReceive: a
 * location update sets the next poll interval and provider mode, starts or stops the beacon
 * service with welcome or goodbye notices, and hands the fix to RegionOffersTask, whose completion
 * schedules the next poll. Connection-timeout alarms retry with a growing back-off, and
 * network-change and boot broadcasts restart polling. Poll and timeout alarms are found again by
 * PendingIntent identity (request code 0 plus intent), which the FLAG_NO_CREATE lookups depend on.
 */
package com.fenrefen.metzingen.metzingenoutlets.geo;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.commonsware.cwac.locpoll.LocationPoller;
import com.commonsware.cwac.locpoll.LocationPollerParameter;
import com.commonsware.cwac.locpoll.LocationPollerResult;
import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.activity.AppActivity;
import com.fenrefen.metzingen.metzingenoutlets.beacon.BeaconNotificationService;
import com.fenrefen.metzingen.metzingenoutlets.loader.NotificationAckTask;
import com.fenrefen.metzingen.metzingenoutlets.model.Offer;
import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;
import com.fenrefen.metzingen.metzingenoutlets.util.ConnectionUtils;
import com.fenrefen.metzingen.metzingenoutlets.util.DatabaseHandler;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationReceiver extends BroadcastReceiver {
	/**
	 * Application context saved by onReceive; null until then. The scheduling helpers and
	 * RegionOffersTask all read it.
	 */
	Context context;
	private Intent beaconIntent;
	/**
	 * Delay in ms before the next regular poll; starts at 30 s, is replaced by updateTimerInterval
	 * on each fix and is handed to restartPolling by RegionOffersTask.
	 */
	int timerInterval=30*1000;
	/**
	 * Provider choice for createPollingIntent: 0 means GPS plus network, 1 means network only; set
	 * to 0 inside the city and 1 outside.
	 */
	int providerMode=1;
	private final static Coordinate metzingenCenter = new Coordinate(48.5370f,9.283082f);
	/**
	 * Back-off delay for timeout alarms; static, so the doubling carries over between receiver
	 * instances, capped at one hour.
	 */
	private static int connectionTimeout=5*60*1000;
	/**
	 * Whether the last fix was within 1500 m; static so every receiver instance sees the same
	 * state, which makes the enter and exit actions fire only on a change.
	 */
	private static boolean inCity=false;
	static String TAG="LocationReceiver";
	/**
	 * Builds the broadcast PendingIntent that starts a LocationPoller run. Any provider value
	 * other than 0 or 1 leaves providers null. Request code 0 with the LocationPoller component is
	 * the identity that isPollingActive and cancelPoll look up, and FLAG_UPDATE_CURRENT refreshes
	 * an existing one instead of making a second.
	 */
	private PendingIntent createPollingIntent(int provider, Map<String, ?> extrasMap) {
		String[] providers=null;

		switch(provider) {
		case 0:
			providers=new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
			break;
		case 1:
			providers=new String[] {LocationManager.NETWORK_PROVIDER};
			break;
		}

		Intent i = new Intent(context.getApplicationContext(), LocationPoller.class);

		// Bundle in any extras already supplied

		if (extrasMap != null) {
			for (Map.Entry<String, ?> entry : extrasMap.entrySet()) {
				// Every map value is cast to Serializable, so a value of any other type throws
				// ClassCastException here.
				i.putExtra(entry.getKey(), (Serializable) entry.getValue());
			}
		}

		// Here's where we make use of CWAC-Locpoll: we request
		// the location, with a 30-second timeout, and broadcast
		// ACTION_LOCATION_UPDATE when done, with the result
		// bundled in to the broadcast Intent's extras.

		Intent onCompletion = new Intent(ACTION_LOCATION_UPDATE);
		// LocationPollerParameter writes its settings into this bundle, which is then copied onto
		// the poller intent.
		Bundle extras = new Bundle();
		LocationPollerParameter parms = new LocationPollerParameter(extras);

		parms.setIntentToBroadcastOnCompletion(onCompletion);
		parms.setProviders(providers);
		parms.setTimeout(1000*30);
		i.putExtras(extras);

		return(PendingIntent.getBroadcast(context.getApplicationContext(), 0,
				i, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/**
	 * sets the timer interval depending on distance to metzingen
	 * from 5 to 60 minutes
	 * @param distance distance to metzingen in meters
	 */
	private void updateTimerInterval(float distance) {
		if (distance < 1500) {
			Log.v(TAG,"set timer interval to min");
			timerInterval = 5*60*1000;
		} else if (distance > 100000) {
			Log.v(TAG,"set timer interval to max");
			timerInterval=60*60*1000;
		} else {
			// Between 1500 m and 100 km the interval grows linearly: 50000 m gives round(0.5 *
			// 3300000) = 1650000 ms, plus 300000 gives 1950000 ms, i.e. 32.5 minutes.
			int i = Math.round(distance/100000f*(55*60*1000));
			timerInterval = i+5*60*1000;
			Log.v(TAG,"set timer interval to:" + timerInterval);
		}

	}

	public final static String ACTION_LOCATION_UPDATE="com.fenrefen.metzingen.metzingenoutlets.action.LOCATION_UPDATE";
	public final static String ACTION_CONNECTION_TIMEOUT="com.fenrefen.metzingen.metzingenoutlets.action.CONNECTION_TIMEOUT";
	public final static String ACTION_NETWORK_CHANGED= "android.net.conn.CONNECTIVITY_CHANGE";

	public final static String ACTION_IN_CITY= "com.fenrefen.metzingen.metzingenoutlets.action.IN_CITY";
	public final static String ACTION_OUT_CITY= "com.fenrefen.metzingen.metzingenoutlets.action.OUT_CITY";
	/**
	 * Arms a wake-up alarm after ms that fires ACTION_CONNECTION_TIMEOUT carrying the current
	 * connectionTimeout as "timeout". The PendingIntent identity is fixed, so a new call replaces
	 * any earlier pending timeout alarm.
	 */
	void scheduleTimeoutAlarm(int after) {	
		PendingIntent timerPi = createTimeoutIntent();
		AlarmManager alarmMgr;
		alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.set(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis()+
				after, timerPi);
	}

	/**
	 * FLAG_NO_CREATE only looks the PendingIntent up and never creates it; intent matching ignores
	 * extras, so the "timeout" extra plays no part.
	 */
	private boolean isTimeoutPending() {
		return PendingIntent.getBroadcast(context.getApplicationContext(), 0, 
				new Intent(ACTION_CONNECTION_TIMEOUT), 
				PendingIntent.FLAG_NO_CREATE) != null;
	}

	private PendingIntent createTimeoutIntent() {
		Intent timerIntent=new Intent(ACTION_CONNECTION_TIMEOUT);
		timerIntent.putExtra("timeout", connectionTimeout);
		return PendingIntent.getBroadcast(context, 0, 
				timerIntent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * The lookup yields null when no timeout exists; both callers check isTimeoutPending first.
	 */
	public void cancelTimeout() {
		PendingIntent timeoutIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0,
				new Intent(ACTION_CONNECTION_TIMEOUT),
				PendingIntent.FLAG_NO_CREATE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(timeoutIntent);
		// Cancelled too, so that isTimeoutPending no longer finds it.
		timeoutIntent.cancel();
	}

	/**
	 * Counts as active if either a poller PendingIntent or a timeout PendingIntent exists, so a
	 * device waiting out a back-off also reports polling. Takes its own context because the field
	 * may not be set yet.
	 */
	public static boolean isPollingActive(Context context) {
		boolean isPolling=false;
		//check if polling already running
		PendingIntent polledIntent=PendingIntent.
				getBroadcast(context.getApplicationContext(), 0,
						new Intent(context.getApplicationContext(), LocationPoller.class),
						PendingIntent.FLAG_NO_CREATE);
		if (polledIntent!=null) {
			Log.v(TAG,"locationpoller running");
			isPolling= true;
		} 
		polledIntent=PendingIntent.
				getBroadcast(context.getApplicationContext(), 0,
						new Intent(ACTION_CONNECTION_TIMEOUT),
						PendingIntent.FLAG_NO_CREATE);
		if (polledIntent!=null) {
			Log.v(TAG,"timeout timer running");
			isPolling=true;
		} 		return isPolling;
	}


	final void restartPolling(int interval, int provider) {
		cancelPoll();
		scheduleNextPoll(interval, provider);

	}

	/**
	 * Same as scheduleNextPoll, but the delay also travels in the poller intent as a "timeout"
	 * extra. A pending timeout alarm is cleared first, together with any poll alarm, leaving only
	 * the new poll.
	 */
	private void scheduleTimedPoll(int after, int provider) {
		if (isTimeoutPending()) {
			cancelTimeout();
			cancelPoll();
		}
		Map<String, Object> extrasMap = new HashMap<String, Object>();
		extrasMap.put("timeout", after);
		AlarmManager alarmMgr;
		alarmMgr = (AlarmManager)context.
				getSystemService(Context.ALARM_SERVICE);
		alarmMgr.set(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis()+
				after, createPollingIntent(provider, extrasMap));

	}

	private void scheduleNextPoll(int after, int provider) {
		if (isTimeoutPending()) {		
			cancelTimeout();
			cancelPoll();
		}

		AlarmManager alarmMgr;
		alarmMgr = (AlarmManager)context.
				getSystemService(Context.ALARM_SERVICE);
		alarmMgr.set(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis()+
				after, createPollingIntent(provider, null));
	}

	/**
	 * shows a notification
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void showNotification(Context context, String _title, String _message, int addressId) {
		// Uses notification id 0, as showOfferNotification does, so each notice replaces the one
		// shown before it.
		Intent offersIntent=new Intent(context, AppActivity.class);
		// The welcome passes -1 and the goodbye -2 as pushaddressId.
		offersIntent.putExtra("pushaddressId",addressId);	
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, offersIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
		.setContentTitle(_title)
		.setContentText(_message)
		.setDefaults(Notification.DEFAULT_ALL)
		.setSmallIcon(R.drawable.ic_launcher)
		.setAutoCancel(true)
		.setContentIntent(pendingIntent).build();
		NotificationManager notificationManager = 
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(0, notification); 

	} 

	/**
	 * posts a status message to UI
	 * writes message to logfile 
	 */
	private void postStatusMessage(String message) {

		ApplicationData appData=ApplicationData.getInstance();
		// Example: a message "x" posted at 14:05:09 becomes "14:05:09: x" before it is logged and
		// broadcast.
		java.text.DateFormat df = new java.text.SimpleDateFormat("HH:mm:ss");
		java.util.Calendar cal = java.util.Calendar.getInstance();
		message=df.format(cal.getTime()) + ": " + message;
		appData.appendGpsLog(context, message);
		Intent msgPush=new Intent("com.fenrefen.metzingen.metzingenoutlets.view.UPDATE");
		msgPush.putExtra("msg", message);
		// Sent as an ordered broadcast with OrderedResultReceiver as the final receiver, which
		// gets the outcome after all others.
		context.sendOrderedBroadcast(msgPush, null, new OrderedResultReceiver(this) ,  null, 0, null, null);
	}

	/**
	 * True if either the network or the GPS provider is on.
	 */
	final boolean isLocationProviderEnabled(Context context) {
		boolean isProviderEnabled=false;
		LocationManager locMan=(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		isProviderEnabled=locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if(locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			isProviderEnabled=true;
		}
		return isProviderEnabled;
	}

	/**
	 * shows an offer notification
	 */
	static void showOfferNotification(Context context, Offer offer) {
		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.ic_launcher).setContentTitle(offer.getShortDescr())
		.setContentText(offer.getLongDescr()).setDefaults(Notification.DEFAULT_ALL)
		.setAutoCancel(true);

		Intent intentAction=new Intent(context,AppActivity.class);
		intentAction.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP);       
		Intent offersIntent=new Intent(context, AppActivity.class);
		offersIntent.putExtra("pushaddressId",offer.getAddressId());	
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,offersIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contentIntent);
		Notification newMessageNotification = builder.getNotification();
		// The offer id is acknowledged on a background task before the notification is posted.
		new NotificationAckTask().execute(offer.getOfferId());		

		notificationManager.notify(0, newMessageNotification);
	}

	static final String ACK_HOST_URL="https://backend.example";

	/**
	 * Compares the package of the most recent task's top activity with this app's; an empty task
	 * list counts as foreground.
	 */
	public boolean isAppForeground(Context mContext) {

		ActivityManager am =
				(ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(mContext.getPackageName())) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Unlike cancelTimeout, only the alarm is cancelled, not the PendingIntent itself.
	 */
	public void cancelPoll() {
		PendingIntent notificationpoller = PendingIntent.getBroadcast(context.getApplicationContext(), 0,
				new Intent(context.getApplicationContext(), LocationPoller.class),
				PendingIntent.FLAG_NO_CREATE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(notificationpoller);
	}

	/**
	 * Compares the stored "timestamp" preference (default "0") with the current timestamp as
	 * seconds and allows the welcome only after 86400 s, one day. Example: stored 1000, now 80000
	 * gives 79000 elapsed, so it waits 7400 s more.
	 */
	public boolean shouldShowWelcome() { 
		SharedPreferences prefs = context.getSharedPreferences("WelcomeCityTimestamp",Context.MODE_PRIVATE);
		String welcomeTimestamp = prefs.getString("timestamp", "0");
				boolean showWelcome = false;
				int elapsedTime = Integer.parseInt(AppActivity.getCurrentTimeStamp()) - Integer.parseInt(welcomeTimestamp);
		if(elapsedTime < 86400) {
			Log.v(TAG, "Skip Welcome City. Wait for " + (86400 - elapsedTime) + " sec.");
			showWelcome = false;
		} else {
			showWelcome = true;
		}
		return showWelcome;
	}

	@Override
	public void onReceive(Context mcontext, Intent intent) {
		// Stored first, because every helper and RegionOffersTask read this field.
		context = mcontext.getApplicationContext();
		// Fills in preference defaults without overwriting values already set, before the push
		// setting is checked.
		PreferenceManager.setDefaultValues(mcontext, R.xml.preferences, false);
		// With push disabled every broadcast is ignored and no further poll or alarm is scheduled.
		if (ApplicationData.isPushNotificationEnabled(mcontext)) {
			if (ACTION_LOCATION_UPDATE.equals(intent.getAction())) {
				Log.v(TAG,"receiver called on location update");
				Bundle extras=intent.getExtras();
				Location location;
				DatabaseHandler mDbHandler=DatabaseHandler.getInstance();
				mDbHandler.initialize(mcontext);

				LocationPollerResult result=new LocationPollerResult(extras);
				location=result.getLocation();
				// Distance of the fix, or of the recent last-known fix, to the city centre.
				float distance=0;			
				// Without a fresh fix, a last-known location younger than 5 minutes is used
				// instead; otherwise the error is posted, a 5-minute timeout alarm is armed and no
				// offer query runs.
				if (location==null) {
					location=result.getLastKnownLocation();
					if (location==null ||
							System.currentTimeMillis()-location.getTime()>5*60*1000) {
						//we dont have any 
						Log.v(TAG,"no last known location or expired");

						postStatusMessage(result.getError());
						scheduleTimeoutAlarm(5*60*1000);
						return;
					}
					else 
						postStatusMessage("TIMEOUT, lastKnown="+location.toString());
				} 				
				else {
					String s="Provider: "+location.getProvider();
					s += "\n Latitude: "+location.getLatitude();
					s += "\n Longitude: "+location.getLongitude();
					s += "\n accuracy: "+location.getAccuracy();
					s += "\n";
					postStatusMessage(s);
				}
				float[] out=new float[1];
				// distanceBetween writes the distance in metres into out[0].
				Location.distanceBetween(location.getLatitude(),
						location.getLongitude(),
						metzingenCenter.getLat(),metzingenCenter.getLon(),
						out);
				//got a result, now compute the distance
				distance=out[0];
				// got location, reset the repeat count
				ApplicationData.getInstance().clearLocationUpdateRetry(mcontext);
				Log.v(TAG,"distance to metzingen: "+distance);
				// Sets timerInterval, which RegionOffersTask later uses for the next poll.
				updateTimerInterval(distance);
				// Inside 1500 m the GPS provider is added. Only on the transition into the city is
				// the beacon service started, and at most once per day the city is announced and
				// "enter" is reported.
				if (distance <1500) {
					providerMode=0;
					if (!inCity) {
						Log.v(TAG,"Enter Metzingen, start Beacon Service");
						beaconIntent = new Intent(mcontext, BeaconNotificationService.class);
						mcontext.startService(beaconIntent);
						inCity = true;
						// In the background the welcome is a notification; in the foreground
						// ACTION_IN_CITY is broadcast instead.
						if (!isAppForeground(mcontext)) {
							Log.v(TAG,"App not Foreground");
							if(shouldShowWelcome()) {
								showNotification(mcontext, mcontext.getResources().getString(R.string.app_name), 
										                  mcontext.getResources().getString(R.string.city_welcome_text),
										                  -1);
								new CityStateTask(this).execute("enter");
							}

						} else {
							Log.v(TAG,"App Foreground");
							if(shouldShowWelcome()) {
								mcontext.sendBroadcast(new Intent(ACTION_IN_CITY));
								new CityStateTask(this).execute("enter");
							}
						}
					}
				} else {
					// Leaving reports "exit", stops the beacon service and says goodbye, without
					// the daily limit used for the welcome.
					if(inCity) {
						new CityStateTask(this).execute("exit");
						mcontext.stopService(new Intent(mcontext, BeaconNotificationService.class));
						inCity=false;
						if (!isAppForeground(mcontext)) {
							Log.v(TAG,"App not Foreground");
							showNotification(mcontext, mcontext.getResources().getString(R.string.app_name), 
											                  mcontext.getResources().getString(R.string.city_goodby_text),
											                  -2);
						} else {
							Log.v(TAG,"App Foreground");
							mcontext.sendBroadcast(new Intent(ACTION_OUT_CITY));
						}
					}
					// Only builds or refreshes the poller PendingIntent; the alarm for it is set
					// later by RegionOffersTask.
					createPollingIntent(1,null);
					providerMode=1;
				}
				
				// Runs for every usable fix; its completion restarts polling with the interval and
				// mode just set.
				new RegionOffersTask(this).execute(location.getLatitude(), location.getLongitude());
				

			}
			else if (ACTION_CONNECTION_TIMEOUT.equals(intent.getAction())) {
				/**
				 * after more than 5 retries the next poll waits for a
				 * doubled timeout of at most one hour
				 */
				if (ConnectionUtils.isNetworkAvailable(mcontext) && isLocationProviderEnabled(mcontext) ) {
					Log.v(TAG,"restart location polling");
					// The retry count keeps growing until a fix arrives and clears it, so once
					// past 5 every further timeout uses the doubled delay.
					if (ApplicationData.getInstance().getLocationUpdateRetry(mcontext) > 5) {
						//check the timeout of the alarm
						int timeout=intent.getIntExtra("timeout", -1);
						Log.v(TAG,"oldtimeout: " +timeout);
						// -1 means the extra is missing, and connectionTimeout then keeps its
						// previous value. Example: 5 minutes becomes 10 minutes; half an hour or
						// more becomes exactly one hour.
						if (timeout !=-1) {
							if (timeout <30*60*1000) connectionTimeout=2*timeout;
							else
								connectionTimeout=1*60*60*1000;
						}

						scheduleTimedPoll(connectionTimeout, 1);
						ApplicationData.getInstance().incrementLocationUpdateRetry(mcontext);
					} else {
						//try a short timout
						scheduleNextPoll(3*1000, 1);
						ApplicationData.getInstance().incrementLocationUpdateRetry(mcontext);
					}
				} else {
					//current network state is poor we try again	
					int timeout=intent.getIntExtra("timeout", -1);
					Log.v(TAG,"oldtimeout: " + timeout);
					if (timeout !=-1) {
						if (timeout <30*60*1000) connectionTimeout=2*timeout;
						else
							connectionTimeout=1*60*60*1000;
					}

					Log.v(TAG,"set timeout timer with after: "+connectionTimeout);
					scheduleTimeoutAlarm(connectionTimeout);
				}
			}
			else if (ACTION_NETWORK_CHANGED.equals(intent.getAction())) {
				//restart location polling once the connection is back
				if (ConnectionUtils.isNetworkAvailable(mcontext) && isTimeoutPending() && isLocationProviderEnabled(mcontext)) {
					cancelTimeout();
					Log.v(TAG,"restart location polling");
					createPollingIntent(1,null);
					scheduleNextPoll(3*1000, 1);
				} 
			}
			else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))   {
				// Alarms do not survive a reboot, so polling is started again 3 s after boot.
				createPollingIntent(1,null);
				scheduleNextPoll(3*1000, 1);
			}
		}
	}
}
