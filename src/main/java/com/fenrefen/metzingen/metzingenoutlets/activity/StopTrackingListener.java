/*
 * Click handler that calls the tracker activity's cancelAlarms and logs the stop; unlike the start
 * listener it neither clears nor refreshes the log.
 */
package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.util.Log;
import android.view.View;

/**
 * on-click listener that causes gps logging to stop
 */
class StopTrackingListener implements View.OnClickListener {
	final LocationTrackerActivity trackerActivity;

	StopTrackingListener(final LocationTrackerActivity trackerActivity) {
		this.trackerActivity = trackerActivity;
	}

	@Override
	public void onClick(final View v) {
		trackerActivity.cancelAlarms();
		Log.v("LocationTrackerActivity", "stop tracking");
	}
}
