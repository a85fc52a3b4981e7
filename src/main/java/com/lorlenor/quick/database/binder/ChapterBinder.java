/*
 * Binds a Chapter's fields to the statement's 1-based parameters: id, book id, title, bookmark
 * index, type and attached file.
 */
package com.lorlenor.quick.database.binder;

import android.database.sqlite.SQLiteStatement;

import com.lorlenor.quick.database.ParameterBinder;
import com.lorlenor.quick.object.Chapter;

public class ChapterBinder implements ParameterBinder {

	@Override
	public void bind(SQLiteStatement sqLiteStatement, Object obj) {
		Chapter chapterObj = (Chapter)obj;
		sqLiteStatement.bindString(1, chapterObj.getId());
		sqLiteStatement.bindString(2, chapterObj.getBookId());
		sqLiteStatement.bindString(3, chapterObj.getTitle());
		// The bookmark index is bound as a string, not as a number.
		sqLiteStatement.bindString(4, chapterObj.getCurrentBookMarkIndex());
		// Type is the only field bound as a long, so its column receives an integer.
		sqLiteStatement.bindLong(5, chapterObj.getType());
		sqLiteStatement.bindString(6, chapterObj.getAttachedFile());
	}
}
