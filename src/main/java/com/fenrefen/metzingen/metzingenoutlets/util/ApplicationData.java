/*
 * Holds app-wide settings and runtime values behind static helpers and one eagerly created
 * instance. Most values live in the private "settings.xml" preferences: each setter opens that
 * file, writes one key and commits synchronously, so a getter called afterwards sees the new
 * value. The update dialog depends on three keys written by separate setters (updateAvailable,
 * updateShown, updateLasttime). The startup counter and the location retry counter are
 * read-modify-write pairs. The static dialogShown and udid, plus the instance's brands flag and
 * address list, are kept only in memory and start over at their defaults in each new process.
 */
package com.fenrefen.metzingen.metzingenoutlets.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.fenrefen.metzingen.metzingenoutlets.R;

import java.util.List;
import java.util.Locale;

/**
 * Singleton for global application data
 */
public class ApplicationData {

	/**
	 * Created when the class loads, so getInstance never returns null and needs no locking.
	 */
	private static ApplicationData instance = new ApplicationData();
	private static boolean dialogShown = false;
	/**
	 * Stays null until setUdid is called, which MyApplication.onCreate does at process start.
	 */
	private static String udid;

	private boolean brandsUpdated;
	/**
	 * Null until setAddresses is called; getAddresses hands out this same reference.
	 */
	private List addresses;

	private ApplicationData() {
	}

	public static void setUpdateShown(Context c, int value) {
		// All keys here share the "settings.xml" file, except the push and
		// Bluetooth flags, which are kept in the default shared preferences.
		SharedPreferences settings = c.getSharedPreferences(
				"settings.xml", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// shouldShowUpdateDialog compares this key against getVersionCode, so storing the current
		// version code hides the dialog until the version code changes.
		editor.putInt("updateShown", value);
		editor.commit();
	}

	public static void setDoNotShow(Context c, boolean value) {
		SharedPreferences settings = c.getSharedPreferences(
				"settings.xml", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("doNotShow", value);
		editor.commit();
	}

	public static void setRateAppSubmitted(Context c, boolean value) {
		SharedPreferences settings = c.getSharedPreferences(
				"settings.xml", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("rateappsubmitted", value);
		editor.commit();
	}

	public static void setLastCacheCleared(Context c, long value) {
		SharedPreferences settings = c.getSharedPreferences(
				"settings.xml", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Read back by getLastCacheCleared, which returns 0 when nothing was stored.
		editor.putLong("lastcachecleared", value);
		editor.commit();
	}

	public static void setUpdateAvailable(Context c, boolean value) {
		SharedPreferences settings = c.getSharedPreferences(
				"settings.xml", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("updateAvailable", value);
		editor.commit();
	}

	public static void setUpdateLastTime(Context c, long value) {
		SharedPreferences settings = c.getSharedPreferences(
				"settings.xml", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("updateLasttime", value);
		// shouldShowUpdateDialog waits until more than one day has passed since this timestamp.
		editor.commit();
	}

	public static boolean getDialogShown() {
		return dialogShown;
	}

	public static ApplicationData getInstance() {
		return instance;
	}

	public static String getLanguage() {
		String lang = Locale.getDefault().getLanguage();

		// Only these five codes pass through; for example a device set to "fr" gets "en", while
		// "it" stays "it".
		if ("de".equals(lang) || "en".equals(lang) || "it".equals(lang) || "es".equals(lang)
				|| "ru".equals(lang)) {
			return lang;
		} else {
			return "en";
		}
	}

	public static String getUdid() {
		return udid;
	}

	public static String getVersionName(Context c) {
		// Returned unchanged if the package lookup fails; otherwise the result is "Version " plus
		// the manifest version name.
		String versionName = "Version x.xx";
		try {
			PackageInfo packageInfo = c.getPackageManager().getPackageInfo(
					c.getPackageName(), 0);
			versionName = "Version " + packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static int getVersionCode(Context c) {
		// Stays 0 if the lookup fails, and shouldShowUpdateDialog then compares 0 against the
		// stored updateShown.
		int versionCode = 0;
		try {
			PackageInfo packageInfo = c.getPackageManager().getPackageInfo(
					c.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static boolean isDoNotShow(Context c) {
		SharedPreferences settings = c.getSharedPreferences(
				"settings.xml", Context.MODE_PRIVATE);
		return settings.getBoolean("doNotShow", false);
	}

	public static long getLastCacheCleared(Context c) {
		SharedPreferences settings = c.getSharedPreferences(
				"settings.xml", Context.MODE_PRIVATE);
		return settings.getLong("lastcachecleared", 0);
	}

	public static boolean isPushNotificationEnabled(Context c) {
		// Push defaults to true, so it counts as enabled until false is stored; the Bluetooth flag
		// below defaults to false instead.
		return PreferenceManager.getDefaultSharedPreferences(c).getBoolean(
				c.getResources().getString(R.string.pref_key_push_notifcation),
				true);
	}

	public static boolean isBluetoothEnabled(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c).getBoolean(
				c.getResources().getString(R.string.pref_key_bluetooth), false);
	}

	public static int getStartupCount(Context c) {
		SharedPreferences settings = c.getSharedPreferences(
				"settings.xml", Context.MODE_PRIVATE);
		return settings.getInt("application_startupcount", 0);
	}

	public static void incrementStartupCount(Context c) {
		SharedPreferences settings = c.getSharedPreferences(
				"settings.xml", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Reads through getStartupCount and then writes the value plus one, so for example a
		// stored 9 becomes 10, at which point isStartupCountReached returns true.
		editor.putInt("application_startupcount", getStartupCount(c) + 1);
		editor.commit();
	}

	public static void resetStartupCount(Context c) {
		SharedPreferences settings = c.getSharedPreferences(
				"settings.xml", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("application_startupcount", 0);
		editor.commit();
	}

	public static boolean isStartupCountReached(Context c) {
		SharedPreferences settings = c.getSharedPreferences(
				"settings.xml", Context.MODE_PRIVATE);
		// The threshold of 10 is inclusive, and the count keeps growing past it until
		// resetStartupCount writes 0.
		return settings.getInt("application_startupcount", 0) >= 10;
	}

	public static void setAutoBluetoothActivated(Context c) {
		Log.v(ApplicationData.class.getSimpleName(), "set Auto Bluetooth");
		// Writes the same resource-named key that isBluetoothEnabled reads, in the default
		// preferences rather than settings.xml.
		PreferenceManager
				.getDefaultSharedPreferences(c)
				.edit()
				.putBoolean(
						c.getResources().getString(R.string.pref_key_bluetooth),
						true)
				.commit();
	}

	public static void setAutoBluetoothDeactivated(Context c) {
		Log.v(ApplicationData.class.getSimpleName(), "set Auto Bluetooth off");
		PreferenceManager
				.getDefaultSharedPreferences(c)
				.edit()
				.putBoolean(
						c.getResources().getString(R.string.pref_key_bluetooth),
						false)
				.commit();
	}

	public static void setDialogShown(boolean dialogShown) {
		ApplicationData.dialogShown = dialogShown;
	}

	public static void setUdid(String udid) {
		ApplicationData.udid = udid;
	}

	public static boolean shouldShowUpdateDialog(Context c) {
		int currentversion = getVersionCode(c);

		SharedPreferences settings = c.getSharedPreferences(
				"settings.xml", Context.MODE_PRIVATE);
		long lastTime = settings.getLong("updateLasttime", 0);
		long now = System.currentTimeMillis();

		// The day length is 86,400,000 ms, which fits in an int. The comparison is strict, so
		// exactly one day later is still false. With no stored time the default of 0 makes this
		// clause true.
		boolean wasAgoYesterday = (now - lastTime) > (1000 * 60 * 60 * 24);

		// All three conditions must hold. For example, with updateAvailable true, version code 12,
		// updateShown 11 and the last time two days ago, the result is true. After
		// setUpdateShown(c, 12) it is false until the version code changes. The default of -1
		// means no version has been marked as shown.
		return settings.getBoolean("updateAvailable", false)
				&& currentversion != settings.getInt("updateShown", -1)
				&& wasAgoYesterday;
	}

	public long getLastUpdated(Context c) {
		SharedPreferences settings = c.getSharedPreferences(
				"settings.xml", Context.MODE_PRIVATE);
		// Returns whichever is later, the stored time or the fixed floor, so with nothing stored
		// (0) the floor is returned rather than 0.
		return Math
				.max(settings.getLong("lastUpdated", 0), 1366635468000L);
	}

	public void setLastUpdated(Context c, long datetime) {
		SharedPreferences settings = c.getSharedPreferences(
				"settings.xml", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("lastUpdated", datetime);
		editor.commit();
	}

	public void setParkLocation(Context c, LatLng latLng) {
		SharedPreferences settings = c.getSharedPreferences(
				"settings.xml", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The coordinates are narrowed to float, about seven significant digits, so
		// getParkLocation may return a slightly different position than the one that was set.
		editor.putFloat("parkLocLat", (float) latLng.latitude);
		editor.putFloat("parkLocLon", (float) latLng.longitude);
		editor.commit();
	}

	public void appendGpsLog(Context c, String location) {
		SharedPreferences settings = c.getSharedPreferences(
				"settings.xml", Context.MODE_PRIVATE);
		// The empty default means the first append starts with a newline: "" + "\n" + "A" gives
		// "\nA".
		String log = settings.getString("GPSLog", "");
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("GPSLog", log + "\n" + location);
		editor.commit();
	}

	public boolean isBrandsUpdated() {
		return brandsUpdated;
	}

	public long getLastUpdatedBeacons(Context c) {
		SharedPreferences settings = c.getSharedPreferences(
				"settings.xml", Context.MODE_PRIVATE);
		return settings.getLong("lastUpdatedBeacons", 0);
	}

	public void setLastUpdatedBeacons(Context c, long timestamp) {
		SharedPreferences settings = c.getSharedPreferences(
				"settings.xml", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("lastUpdatedBeacons", timestamp);
		editor.commit();
	}

	public int getLocationUpdateRetry(Context c) {
		SharedPreferences settings = c.getSharedPreferences(
				"settings.xml", Context.MODE_PRIVATE);
		return settings.getInt("locationUpdateRetry", 0);
	}

	public void incrementLocationUpdateRetry(Context c) {
		SharedPreferences settings = c.getSharedPreferences(
				"settings.xml", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// A missing key counts as 0, so the first call stores 1.
		editor.putInt("locationUpdateRetry",
				settings.getInt("locationUpdateRetry", 0) + 1);
		editor.commit();
	}

	public void clearLocationUpdateRetry(Context c) {
		SharedPreferences settings = c.getSharedPreferences(
				"settings.xml", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Removing the key makes getLocationUpdateRetry fall back to its default of 0.
		editor.remove("locationUpdateRetry");
		editor.commit();
	}

	public String getGpsLog(Context c) {
		SharedPreferences settings = c.getSharedPreferences(
				"settings.xml", Context.MODE_PRIVATE);
		return settings.getString("GPSLog", "");
	}

	public void clearGpsLog(Context c) {
		SharedPreferences settings = c.getSharedPreferences(
				"settings.xml", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Stores an empty string instead of removing the key, and getGpsLog returns "" either way.
		editor.putString("GPSLog", "");
		editor.commit();
	}

	public List getAddresses() {
		return addresses;
	}

	public LatLng getParkLocation(Context c) {
		LatLng ll = null;
		SharedPreferences settings = c.getSharedPreferences(
				"settings.xml", Context.MODE_PRIVATE);
		// Both keys must be present, otherwise null is returned to mean "no park location";
		// clearParkLocation removes both keys together.
		if (settings.contains("parkLocLat")
				&& settings.contains("parkLocLon")) {
			double lat = settings.getFloat("parkLocLat", 0);
			double lon = settings.getFloat("parkLocLon", 0);
			ll = new LatLng(lat, lon);
		}
		return ll;
	}

	public void clearParkLocation(Context c) {
		SharedPreferences settings = c.getSharedPreferences(
				"settings.xml", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("parkLocLat");
		editor.remove("parkLocLon");
		editor.commit();
	}

	public void setAddresses(List addresses) {
		this.addresses = addresses;
	}

	public void setBrandsUpdated(boolean brandsUpdated) {
		this.brandsUpdated = brandsUpdated;
	}
}
