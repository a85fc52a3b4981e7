/*
 * Builds a Chapter from one row of the chapter table, reading every column by name as text. The
 * type column is parsed as an int, so a null or non-numeric value there makes parseInt throw
 * NumberFormatException.
 */
package com.lorlenor.quick.database.mapper;

import android.database.Cursor;

import com.lorlenor.quick.database.CursorParseUtility;
import com.lorlenor.quick.database.IRowMapper;
import com.lorlenor.quick.object.Chapter;

public class ChapterMapper implements IRowMapper<Chapter> {

    @Override
    public Chapter mapRow(Cursor row, int rowNum) {
    	Chapter chapter = new Chapter();
    	chapter.setId(CursorParseUtility.getString(row, "id"));
    	chapter.setBookId(CursorParseUtility.getString(row, "bookId"));
    	chapter.setTitle(CursorParseUtility.getString(row, "title"));
    	chapter.setCurrentBookMarkIndex(CursorParseUtility.getString(row, "bookMarkIndex"));
    	chapter.setType(Integer.parseInt(CursorParseUtility.getString(row, "type")));
    	chapter.setAttachedFile(CursorParseUtility.getString(row, "attachment"));

        return chapter;
    }

}
