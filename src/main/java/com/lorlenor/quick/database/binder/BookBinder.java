/*
 * Binds a Book's six string fields to the statement's 1-based parameters in the order id, title,
 * author, publisher, image, description.
 */
package com.lorlenor.quick.database.binder;

import android.database.sqlite.SQLiteStatement;

import com.lorlenor.quick.database.ParameterBinder;
import com.lorlenor.quick.object.Book;

public class BookBinder implements ParameterBinder {

	@Override
	public void bind(SQLiteStatement sqLiteStatement, Object obj) {
		// The object must be a Book, or the cast throws ClassCastException.
		Book bookObj = (Book)obj;
		// bindString rejects a null value, so every field bound here must be non-null.
		sqLiteStatement.bindString(1, bookObj.getId());
		sqLiteStatement.bindString(2, bookObj.getTitle());
		sqLiteStatement.bindString(3, bookObj.getAuthor());
		sqLiteStatement.bindString(4, bookObj.getPublisher());
		sqLiteStatement.bindString(5, bookObj.getImage());
		sqLiteStatement.bindString(6, bookObj.getDesc());
	}
}
