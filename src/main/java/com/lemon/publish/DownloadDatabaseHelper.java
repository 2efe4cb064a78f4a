/*
 * Creates the downloadjd table, one row per url with its progress in jd, in database version 1.
 */
package com.lemon.publish;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the download progress table that DownloadProvider serves.
 */
public class DownloadDatabaseHelper extends SQLiteOpenHelper {
	public DownloadDatabaseHelper(Context context) {
		super(context, "downloadjd.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created.
		db.execSQL("CREATE TABLE downloadjd (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, jd INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
