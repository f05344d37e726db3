/*
 * Intersects several cursors by the long id in their column 0 and copies the matching rows of the
 * first cursor into an in-memory MatrixCursor.
 */
package com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.utils;

import android.database.Cursor;
import android.database.MatrixCursor;

import java.util.HashSet;
import java.util.Set;

public class CursorUtils {

	/** The rows of the first cursor whose id (column 0) is in every cursor; all are closed. */
	public static Cursor intersect(Cursor[] cursors) {
		if (cursors.length == 0 || cursors[0] == null) {
			return null;
		}
		Set<Long> common = null;
		for (Cursor c : cursors) {
			Set<Long> ids = new HashSet<Long>();
			// A null cursor after the first adds no ids, so retainAll leaves the intersection
			// empty.
			while (c != null && c.moveToNext()) {
				ids.add(c.getLong(0));
			}
			if (common == null) {
				common = ids;
			} else {
				common.retainAll(ids);
			}
		}
		Cursor first = cursors[0];
		MatrixCursor result = new MatrixCursor(first.getColumnNames());
		for (first.moveToPosition(-1); first.moveToNext();) {
			// remove rather than contains, so an id repeated in the first cursor is copied once:
			// first ids 3, 3, 5 with common {3} give one row. Every column is copied with
			// getString, so the result holds text.
			if (common.remove(first.getLong(0))) {
				Object[] row = new Object[first.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					row[i] = first.getString(i);
				}
				result.addRow(row);
			}
		}
		for (Cursor c : cursors) {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}
}
