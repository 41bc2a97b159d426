/*
 * The media store as the tests see it. query answers the _data column with the path held for that
 * exact uri, or gives an empty cursor for any other uri. insert adds a new entry with a file path,
 * and tests may also fill paths directly.
 */
package com.lorleria.choseyou;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** The device's media store for the tests: answers the _data column of the entries it holds. */
public class MediaStoreProvider extends ContentProvider {
	final Map<Uri, String> paths = new HashMap<>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
		if (paths.containsKey(uri)) {
			cursor.addRow(new Object[] {paths.get(uri)});
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// With n entries held, the new uri ends in n+1 and its file is named entryn.jpg, since the
		// size is read before the put: the first insert gives /1 and entry0.jpg.
		Uri entry = Uri.withAppendedPath(uri, String.valueOf(paths.size() + 1));
		paths.put(entry, new File(Environment.getExternalStorageDirectory(), "entry" + paths.size() + ".jpg").getPath());
		return entry;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
