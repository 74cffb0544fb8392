package com.fenrefen.metzingen.metzingenoutlets.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceUuidFactory {

	protected static volatile UUID deviceUuid;
	private static String tag = "DeviceUuidFactory";
	public DeviceUuidFactory(Context context) {

		// Double-checked locking: the volatile field and the second null check inside the lock
		// mean only the first instance computes the id; later instances reuse it.
		if (deviceUuid == null) {
			synchronized (DeviceUuidFactory.class) {
				if (deviceUuid == null) {
					final SharedPreferences prefs = context.getSharedPreferences("settings.xml", Context.MODE_PRIVATE);
					final String id = prefs.getString("device_id", null);

					if (id != null) {
						// Use the ids previously computed and stored in the prefs file
						deviceUuid = UUID.fromString(id);
						Log.v(tag, "uuid from sharedPreference: " + deviceUuid);
					} else {

						final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
						Log.v(tag, "androidID: " + androidId);

						// Use the Android ID unless it's broken, in which case fallback on deviceId,
						// unless it's not available, then fallback on a random number which we store
						// to a prefs file
						try {
							if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
								// nameUUIDFromBytes is deterministic, so the same Android ID
								// always gives the same UUID.
								deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
								Log.v(tag, "android id uuid: " + deviceUuid);
							} else {
								final String deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
								// A random UUID stays stable across runs only because it is
								// written to prefs below.
								deviceUuid = deviceId!=null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
								Log.v(tag, "device id : " + deviceId);
								Log.v(tag, "device id uuid: " + deviceUuid);
							}
						} catch (UnsupportedEncodingException e) {
							throw new RuntimeException(e);
						}

						// Write the value out to the prefs file
						prefs.edit().putString("device_id", deviceUuid.toString()).commit();
					}
				}
			}
		}
	}

	public String getDeviceUuid() { 
		// Drops the hyphens, so the 36-character form becomes 32 hex digits.
		return deviceUuid.toString().replace("-", ""); 
	}

}
