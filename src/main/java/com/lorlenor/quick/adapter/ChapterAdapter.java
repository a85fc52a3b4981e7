/*
 * Lists chapters as numbered titles and marks the one at currentIndex with bold text and the
 * selected-row background.
 */
package com.lorlenor.quick.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlenor.quick.R;
import com.lorlenor.quick.object.Chapter;

import java.util.ArrayList;

public class ChapterAdapter extends BaseAdapter {
	private final Activity act;
	private final ArrayList<Chapter> arrChapters;
	/**
	 * -1 matches no position, so no row is marked until setCurrentIndex is called.
	 */
	private int currentIndex = -1;

	public ChapterAdapter(Activity act, ArrayList<Chapter> arrChapters) {
		this.act = act;
		this.arrChapters = arrChapters;
	}

	/**
	 * Does not refresh the list; notifyDataSetChanged must follow for the new mark to show.
	 */
	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	@Override
	public int getCount() {
		return arrChapters.size();
	}

	@Override
	public Chapter getItem(int position) {
		return arrChapters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = act.getLayoutInflater().inflate(R.layout.row_chapter, parent, false);
		}
		TextView lblTitle = (TextView) convertView.findViewById(R.id.lblChapterTitle);
		// Numbers come from the position, starting at 1: position 0 shows "1. " before its title.
		lblTitle.setText((position + 1) + ". " + arrChapters.get(position).getTitle());
		boolean current = position == currentIndex;
		// Typeface and background are set for every row, marked or not, so a recycled view never
		// keeps another row's highlight.
		lblTitle.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
		convertView.setBackgroundColor(current ? act.getResources().getColor(R.color.selected_row)
				: Color.TRANSPARENT);
		return convertView;
	}
}
