/*
 * Exposes the SQLite table downloadjd through a content provider that recognizes a single URI,
 * authority downloadjd with path downloadjd, matched to code 10. onCreate builds the
 * DownloadDatabaseHelper that every later call asks for a database. When the URI matches, query,
 * insert, update and delete each pass their arguments straight to the matching SQLiteDatabase
 * method. Any other URI is ignored: delete and update report 0 rows, while query and insert return
 * null.
 */
package com.lemon.publish;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class DownloadProvider extends ContentProvider {
	private SQLiteOpenHelper dbHelper;
	/**
	 * The matcher is static and is filled once by the static block below, so all instances share
	 * this one mapping.
	 */
	private static UriMatcher uriMatcher=new UriMatcher(UriMatcher.NO_MATCH);
	public static String authority = "downloadjd";// 定义常量authority
	public static String tableName="downloadjd";
	static
	{uriMatcher.addURI(
			authority, "downloadjd", 10
	);
	}
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count=0;
		// With one case and no default, an unmatched URI leaves count at 0 and never touches the
		// table.
		switch(uriMatcher.match(uri)) {
		case 10:
			count=db.delete(tableName, selection, selectionArgs);
			break;
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Uri newUri=null;
		//获得ContentURI匹配码，以便分情况处理
		switch(uriMatcher.match(uri)) {
		case 10:
			// "_id" is the null-column hack, so an empty ContentValues still inserts a row, and
			// SQLite gives its _id.
			long id=db.insert(tableName, "_id", values);
			if(id!=-1) newUri=ContentUris.withAppendedId(uri, id);
			break;
		}
		// Stays null when the URI does not match or the insert fails.
		return newUri;
	}

	@Override
	public boolean onCreate() {
		dbHelper=new DownloadDatabaseHelper(this.getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Projection, selection and sort order pass through unchanged, with no grouping or having
		// clause.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor retCursor=null;
		switch(uriMatcher.match(uri)) {
		case 10:
			retCursor=db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
			break;
		}
		return retCursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count=0;
		switch(uriMatcher.match(uri)) {
		case 10:
			count=db.update(tableName, values, selection, selectionArgs);
			break;
		}
		return count;
	}
}
