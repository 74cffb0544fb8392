/*
 * Handles incoming Google Cloud Messaging intents on the IntentService worker thread.
 * onHandleIntent reads the message type from GoogleCloudMessaging. Send-error and deleted types
 * become notifications, while normal messages are either broadcast to the running app or posted as
 * a notification, depending on isAppInForeground. Every intent, whether handled or not, is passed
 * to GcmBroadcastReceiver.completeIntent at the end.
 */
package com.fenrefen.metzingen.metzingenoutlets.util;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.activity.AppActivity;

import java.util.List;

public class GcmIntentService extends IntentService {
	private NotificationManager notificationManager;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging
				.getInstance(this);

		String messageType = gcm.getMessageType(intent);

		// Intents with no extras skip all handling but still reach completeIntent below.
		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				showNotification("Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				showNotification("Deleted messages on server: "
						+ extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				// In the foreground the message is broadcast to the app, otherwise it is posted as a notification.
				if (isAppInForeground(this)) {
					Log.v(GcmIntentService.class.getSimpleName(),
							"App Foreground");
					Intent gcmIntent = new Intent(
							"com.fenrefen.metzingen.metzingenoutlets.action.GOOGLE_PUSH");
					// The broadcast carries only the "message" extra, under the key "text", which
					// is the same key the notification intent uses.
					gcmIntent.putExtra("text", extras.getString("message"));
					sendBroadcast(gcmIntent);
				} else {
					showNotification(extras.getString("message"));
				}
				Log.i(GcmIntentService.class.getSimpleName(),
						"Received: " + extras.toString());
			}
		}
		GcmBroadcastReceiver.completeIntent(intent);
	}

	// Put the message into a notification and post it.
	private void showNotification(String msg) {
		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(this, AppActivity.class);
		notificationIntent.putExtra("pushaddressId", -5);
		notificationIntent.putExtra("text", msg);
		// Request code 0 together with FLAG_UPDATE_CURRENT reuses a single PendingIntent, so its
		// extras are replaced by the latest message.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// DEFAULT_ALL: sound, vibration and lights.
		@SuppressWarnings("deprecation")
		Notification notif = new Notification.Builder(this)
				.setContentTitle(
						getResources().getString(R.string.app_name))
				.setContentText(msg).setDefaults(Notification.DEFAULT_ALL)
				.setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true)
				.setContentIntent(contentIntent).build();

		// The fixed id 0 makes each new notification replace the previous one instead of stacking.
		notificationManager.notify(0, notif);
	}

	/**
	 * Only the top task is checked. An empty task list is also treated as foreground, so in that
	 * case the message is broadcast rather than notified.
	 */
	public boolean isAppInForeground(Context context) {
		List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
		return runningTasks.isEmpty()
				|| runningTasks.get(0).topActivity.getPackageName()
						.equals(context.getPackageName());
	}
}
