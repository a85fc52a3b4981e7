package com.lorlenor.quick.database;

import android.database.Cursor;

public class CursorParseUtility {

	/** The value of the named column in the cursor's current row. */
	public static String getString(Cursor cursor, String columnName) {
		return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
	}
}
