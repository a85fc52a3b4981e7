/*
 * Binds an object's fields to a compiled statement's placeholders.
 */
package com.lorlenor.quick.database;

import android.database.sqlite.SQLiteStatement;

public interface ParameterBinder {
	void bind(SQLiteStatement sqLiteStatement, Object obj);
}
