/*
 * Converts the cursor's current row into one object of type T.
 */
package com.lorlenor.quick.database;

import android.database.Cursor;

public interface IRowMapper<T> {
	T mapRow(Cursor row, int rowNum);
}
