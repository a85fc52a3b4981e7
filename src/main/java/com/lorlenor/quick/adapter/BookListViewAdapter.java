/*
 * Same book rows as BookGridviewAdapter, bound into the row_book_list layout instead of the grid
 * row.
 */
package com.lorlenor.quick.adapter;

import android.app.Activity;

import com.lorlenor.quick.R;
import com.lorlenor.quick.object.Book;

import java.util.ArrayList;

public class BookListViewAdapter extends BookGridviewAdapter {

	public BookListViewAdapter(Activity act, ArrayList<Book> arrBooks) {
		super(act, arrBooks, R.layout.row_book_list);
	}
}
