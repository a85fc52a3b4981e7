/*
 * Builds one Book from the cursor's current row by reading columns by name, so column order in the
 * query does not matter.
 */
package com.lorlenor.quick.database.mapper;

import android.database.Cursor;

import com.lorlenor.quick.database.CursorParseUtility;
import com.lorlenor.quick.database.IRowMapper;
import com.lorlenor.quick.object.Book;

public class BookMapper implements IRowMapper<Book> {

    /**
     * Constructs a BookMapper
     */
    public BookMapper() {
        // No state is held, so one instance can map any number of rows.
        super();      
    }

    /**
     * Get a Book object
     * 
     * @param row
     * @param rowNum
     * @return A book object
     */
    @Override
    public Book mapRow(Cursor row, int rowNum) {
    	// The rowNum argument is not read; only the cursor's current position is used.
    	Book bookObj = new Book();
    	// Each column is looked up by its name through CursorParseUtility, and the query must
    	// select every one of these names.
    	bookObj.setId(CursorParseUtility.getString(row, "id"));
    	bookObj.setTitle(CursorParseUtility.getString(row, "title"));
    	bookObj.setAuthor(CursorParseUtility.getString(row, "author"));
    	bookObj.setPublisher(CursorParseUtility.getString(row, "publisher"));
    	bookObj.setImage(CursorParseUtility.getString(row, "image"));
    	// The database column is "description", while the Book field is desc.
    	bookObj.setDesc(CursorParseUtility.getString(row, "description"));

        return bookObj;
    }

}
