package com.fenrefen.metzingen.metzingenoutlets.ar;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

/**
 * Feeds fixes from both providers into the activity and passes on only those that isBetterLocation
 * accepts.
 */
class CameraLocationListener implements LocationListener {
	final CameraActivity cameraActivity;

	CameraLocationListener(final CameraActivity cameraActivity) {
		this.cameraActivity = cameraActivity;
	}

	/** Checks whether two providers are the same. */
	private boolean equalsNullSafe(final String one, final String two) {
		if (one == null) {
			return two == null;
		}
		return one.equals(two);
	}

	/**
	 * @param location
	 *            The new Location that you want to evaluate
	 * @param currentBestLocation
	 *            The current Location fix, to which you want to compare the new one
	 */
	protected boolean isBetterLocation(Location location,
			Location currentBestLocation) {
		// The order of checks matters. An age gap over two minutes (120,000 ms) decides on its
		// own, and only then is accuracy compared. Lower getAccuracy values are better. The
		// difference is truncated to int, so gaps under one metre count as equal.
		if (currentBestLocation == null) {
			Log.v(cameraActivity.logTag, "was null");
			// A new location is always better than no location
			return true;
		}

		// Check whether the new location fix is newer or older
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > 120000;
		boolean isSignificantlyOlder = timeDelta < -120000;
		boolean isNewer = timeDelta > 0;

		// If it's been more than two minutes since the current location, use the new location
		// because the user has likely moved
		if (isSignificantlyNewer) {
			Log.v(cameraActivity.logTag, "significantlynewer");
			return true;
			// If the new location is more than two minutes older, it must be worse
		} else if (isSignificantlyOlder) {
			Log.v(cameraActivity.logTag, "was significantly older");
			return false;
		}

		// Check whether the new location fix is more or less accurate
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
				.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = equalsNullSafe(location.getProvider(),
				currentBestLocation.getProvider());

		// Determine location quality using a combination of timeliness and
		// accuracy
		if (isMoreAccurate) {
			Log.v(cameraActivity.logTag, "more accurate");
			return true;
		} else if (isNewer && !isLessAccurate) {
			Log.v(cameraActivity.logTag, "isNewer && !isLessAccurate");
			return true;
		} else if (isNewer && !isSignificantlyLessAccurate
				&& isFromSameProvider) {
			Log.v(cameraActivity.logTag,
					"isNewer && !isSignificantlyLessAccurate && isFromSameProvider");

			return true;
		}
		Log.v(cameraActivity.logTag, "None of them");

		return false;
	}

	@Override
	public void onLocationChanged(final Location location) {
		Log.v(cameraActivity.logTag, "new loc: " + location);
		// The activity's current location is the base, so the first fix is always accepted.
		if (isBetterLocation(location, cameraActivity.currentLocation)) {

			cameraActivity.setNewLocation(location);
		}
	}

	@Override
	public void onProviderDisabled(final String provider) {

	}

	@Override
	public void onProviderEnabled(final String provider) {

	}

	@Override
	public void onStatusChanged(final String provider, final int status,
			final Bundle extras) {

	}
}
