/*
 * Binds a list of books to rows showing cover, title, author, latest chapter title and price. The
 * grid row layout is the default; the protected constructor lets a subclass reuse the same binding
 * with another layout. Rows are recycled through convertView, so every view is set on each bind.
 */
package com.lorlenor.quick.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorlenor.quick.R;
import com.lorlenor.quick.object.Book;

import java.util.ArrayList;

public class BookGridviewAdapter extends BaseAdapter {
	private final Activity act;
	private final ArrayList<Book> arrBooks;
	private final int layoutId;

	public BookGridviewAdapter(Activity act, ArrayList<Book> arrBooks) {
		this(act, arrBooks, R.layout.row_book_grid);
	}

	/**
	 * The layout must contain imgBook, lblBookTitle, lblAuthor, lblLastChapter and lblPrice, since
	 * getView looks up each one and sets it without a null check.
	 */
	protected BookGridviewAdapter(Activity act, ArrayList<Book> arrBooks, int layoutId) {
		this.act = act;
		this.arrBooks = arrBooks;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		return arrBooks.size();
	}

	@Override
	public Book getItem(int position) {
		return arrBooks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = act.getLayoutInflater().inflate(layoutId, parent, false);
		}
		Book book = arrBooks.get(position);
		ImageView imgBook = (ImageView) convertView.findViewById(R.id.imgBook);
		TextView lblLastChapter = (TextView) convertView.findViewById(R.id.lblLastChapter);
		// Glide loads the cover into the recycled ImageView, replacing any earlier request on that
		// view.
		Glide.with(act).load(book.getImage()).centerCrop().into(imgBook);
		((TextView) convertView.findViewById(R.id.lblBookTitle)).setText(book.getTitle());
		((TextView) convertView.findViewById(R.id.lblAuthor)).setText(book.getAuthor());
		lblLastChapter.setText(book.getTitleChapter());
		// Hidden when the chapter title is null or empty; set on every bind so a reused row never
		// keeps an old line visible.
		lblLastChapter.setVisibility(TextUtils.isEmpty(book.getTitleChapter()) ? View.GONE : View.VISIBLE);
		((TextView) convertView.findViewById(R.id.lblPrice))
				.setText(book.getPrice() == 0 ? "Free" : book.getPrice() + "$");
		return convertView;
	}
}
