/*
 * Supplies a ListView as the wrapped view. By overriding addHeader it puts the pull-down row
 * inside the list as a non-selectable header instead of above it, so the row scrolls with the
 * items.
 */
package com.lorlenor.quick.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lorlenor.quick.pulltorefresh.library.internal.LoadingLayout;

/**
 * A ListView whose top loading row is its header, so its items start at position 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context, attrs);
	}

	@Override
	protected void addHeader(LoadingLayout header) {
		FrameLayout row = new FrameLayout(getContext());
		row.addView(header, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		// Runs during the base constructor, so it comes before any setAdapter call, which older
		// ListView versions require for header views.
		getRefreshableView().addHeaderView(row, null, false);
	}
}
