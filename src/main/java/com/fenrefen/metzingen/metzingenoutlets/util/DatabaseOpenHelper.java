/*
 * Supplies a prebuilt database: the constructor calls ensureDatabase, which copies
 * assets/db/<databaseName> into DatabaseHandler.databaseDir unless a file with user_version 4 or
 * higher is already there. onCreate does nothing because the tables come with the copy, and
 * onUpgrade copies the asset again over the file. Paths come from DatabaseHandler's static fields,
 * so those must be set before construction.
 */
package com.fenrefen.metzingen.metzingenoutlets.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseOpenHelper extends SQLiteOpenHelper {

	final DatabaseHandler handler;

	private final Context appContext;

	private SQLiteDatabase database;

	public DatabaseOpenHelper(final DatabaseHandler databaseHandler,
			final Context context, final String name,
			final SQLiteDatabase.CursorFactory factory, final int version) {
		// The name and factory arguments are ignored; DatabaseHandler.databaseName is always used.
		super(context, DatabaseHandler.databaseName, null, version);
		handler = databaseHandler;
		appContext = context.getApplicationContext();

		ensureDatabase();
	}

	/**
	 * Example: a stored user_version of 3 returns false, which triggers the copy. If the file
	 * can't be opened or the version can't be read, the result is whether the file exists.
	 */
	private boolean hasOldDatabase() {
		Log.v("DBHandler", "check for old database");
		SQLiteDatabase checkDB = null;
		int oldDBVersion = 0;
		try {
			final String path = DatabaseHandler.databaseDir
					+ DatabaseHandler.databaseName;
			Log.v("DBHandler", "open database");
			checkDB = SQLiteDatabase.openDatabase(path, null,
					SQLiteDatabase.OPEN_READONLY);
			try {
				String query = "PRAGMA user_version;";
				Cursor c = checkDB.rawQuery(query, null);
				if (c.moveToFirst()) {
					oldDBVersion = Integer.valueOf(c.getString(0));
				}
				Log.v("DBHandler", "old db version: " + oldDBVersion);
				c.close();
				if (oldDBVersion < 4) {
					checkDB.close();
					return false;
				}
			} catch (SQLiteException e) {
				// version unreadable: fall back to the file check below
			}
		} catch (final SQLiteException e) {
			// database could not be opened: fall back to the file check below
		}

		if (checkDB != null) {
			checkDB.close();
		}

		final File file = new File(DatabaseHandler.databaseDir
				+ DatabaseHandler.databaseName);
		return file.exists();
	}

	/**
	 * Streams the asset in 1 KB chunks over whatever file is at the target path.
	 */
	private void copyDatabaseFromAssets() throws IOException {
		Log.v("DBHandler", "start copy new database");
		final InputStream externalDbStream = appContext.getAssets().open(
				"db" + File.separator + DatabaseHandler.databaseName);

		final String outFileName = DatabaseHandler.databaseDir
				+ DatabaseHandler.databaseName;

		final OutputStream localDbStream = new FileOutputStream(outFileName);

		final byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = externalDbStream.read(buffer)) > 0) {
			localDbStream.write(buffer, 0, bytesRead);
		}

		localDbStream.flush();
		localDbStream.close();
		externalDbStream.close();
	}

	/**
	 * Check whether the database already exists and creates it from asset data
	 * if necessary
	 */
	public void ensureDatabase() {
		Log.v("DBHandler", "createdatabase");
		// true if there already is a database
		if (!hasOldDatabase()) {
			// Opening the helper's database here creates the databases directory and file if
			// needed, so the copy below has somewhere to write.
			this.getReadableDatabase();
			Log.v("DBHandler", "readable database database");
			try {
				copyDatabaseFromAssets();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public synchronized void close() {

		if (database != null) {
			database.close();
		}

		super.close();

	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		// database is copied from assets to databases, nothing to do here

	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
			final int newVersion) {
		// Any lower stored version makes the file be overwritten with the bundled asset.
		if (oldVersion < newVersion) {
			try {
				copyDatabaseFromAssets();
				Log.v("DBHandler", "onUpgrade to " + newVersion);
			} catch (final IOException e) {
				e.printStackTrace();
			}

		}

	}
}
