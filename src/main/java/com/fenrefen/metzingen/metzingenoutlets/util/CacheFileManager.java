/*
 * Manages the app's cache directory. clearOldCache calls delete on each cache entry when more than
 * a day has passed since the time stored in ApplicationData, then stores the current time.
 * saveBitmap writes a bitmap into that directory at quality 80, as WebP or JPEG depending on the
 * filename's ending.
 */
package com.fenrefen.metzingen.metzingenoutlets.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CacheFileManager {

	public static String databasePath = "/data/data/com.fenrefen.metzingen.metzingenoutlets/databases/";


	public static void clearOldCache(Context context) {
		Log.v("Filemanager", "empty image cached");
		long lastCleared = ApplicationData.getLastCacheCleared(context);
		// Empty the cache directory at most once a day
		if (System.currentTimeMillis() - lastCleared > DateUtils.DAY_IN_MILLIS) {
			File[] files = context.getCacheDir().listFiles();

			for(File file: files) {
				file.delete();
			}
			// Stamped after deleting, so the next clear waits at least another full day from now.
			ApplicationData.setLastCacheCleared(context, System.currentTimeMillis());
		}
	}

	public static boolean saveBitmap(Context context, Bitmap bitmap, String filename) {
		boolean result = false;
		String path = context.getCacheDir().getPath();
		File file = new File(path + File.separator + filename);
		Log.v("Filemanager", "write to cache: " + file.getPath());

		FileOutputStream fOut;
		try {
			fOut = new FileOutputStream(file);
			// Takes the last five characters, for example "a.webp" gives ".webp" and "a.jpg" gives
			// "a.jpg", which falls to JPEG; a name shorter than five characters throws an uncaught
			// StringIndexOutOfBoundsException.
			String format = filename.substring(filename.length()-5, filename.length());
			if (format.equals(".webp")) {
				Log.v("Filemanager", "using Format webp: " + format);
				bitmap.compress(Bitmap.CompressFormat.WEBP, 80, fOut);
			} else {
				Log.v("Filemanager", "using Format jpeg: " + format);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
			}
			fOut.close();
			// Reached only when opening and closing the stream raised no IOException.
			result = true;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}
}
