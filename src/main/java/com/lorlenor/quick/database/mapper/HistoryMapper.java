package com.lorlenor.quick.database.mapper;

import android.database.Cursor;

import com.lorlenor.quick.database.CursorParseUtility;
import com.lorlenor.quick.database.IRowMapper;
import com.lorlenor.quick.object.Book;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One history row as a Book: the book's id, title and image, and the chapter read (chapterId,
 * titleChapter, chapterIndex) with the time it was read.
 */
public class HistoryMapper implements IRowMapper<Book> {

    @Override
    public Book mapRow(Cursor row, int rowNum) {
    	Book book = new Book();
    	book.setId(CursorParseUtility.getString(row, "bookId"));
    	book.setTitle(CursorParseUtility.getString(row, "bookTitle"));
    	book.setImage(CursorParseUtility.getString(row, "bookImage"));
    	book.setChapterId(Integer.parseInt(CursorParseUtility.getString(row, "chapterId")));
    	book.setTitleChapter(CursorParseUtility.getString(row, "chapterTitle"));
    	book.setChapterIndex(Integer.parseInt(CursorParseUtility.getString(row, "chapterIndex")));
    	book.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(
    			new Date(Long.parseLong(CursorParseUtility.getString(row, "time")))));

        return book;
    }

}
