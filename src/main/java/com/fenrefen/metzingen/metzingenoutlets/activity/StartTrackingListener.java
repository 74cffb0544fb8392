/*
 * Click handler that calls the tracker activity's startAlarm, clears the gps log kept by the
 * ApplicationData singleton, and then asks the activity to refresh its log.
 */
package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.util.Log;
import android.view.View;

import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;

/**
 * on-click listener that causes gps logging to start
 */
class StartTrackingListener implements View.OnClickListener {
	final LocationTrackerActivity trackerActivity;

	StartTrackingListener(final LocationTrackerActivity trackerActivity) {
		this.trackerActivity = trackerActivity;
	}

	@Override
	public void onClick(final View v) {
		trackerActivity.startAlarm();
		ApplicationData.getInstance().clearGpsLog(trackerActivity);
		Log.v("LocationTrackerActivity", "start tracking");
		// Runs after clearGpsLog, so the refresh sees the log as it is after clearing.
		trackerActivity.updateLog();
	}
}
