/*
 * Places a small spinner and a label side by side, centered, with 10 dp padding. Three methods set
 * its look. reset hides the spinner and shows the pull label; releaseToRefresh switches between
 * the pull and release labels; refreshing shows the spinner with the refreshing label. The pull
 * label depends on whether the row sits at the bottom, and the other two labels are shared.
 */
package com.lorlenor.quick.pulltorefresh.library.internal;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorlenor.quick.R;

/**
 * The row a pull shows: a label that follows the pull and a spinner while refreshing.
 */
public class LoadingLayout extends LinearLayout {
	private final ProgressBar mProgress;
	private final TextView mLabel;
	private final CharSequence mPullLabel, mReleaseLabel, mRefreshingLabel;

	public LoadingLayout(Context context, boolean fromBottom) {
		super(context);
		setGravity(Gravity.CENTER);
		// 10 dp in pixels: at density 3 that is 30 px.
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(mProgress);
		mLabel = new TextView(context);
		mLabel.setTextColor(0xFF212121);
		mLabel.setPadding(pad, 0, 0, 0);
		addView(mLabel);
		mPullLabel = context.getString(fromBottom ? R.string.pull_to_refresh_from_bottom_pull_label
				: R.string.pull_to_refresh_pull_label);
		mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
		mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
		// Starts in the pull look with the spinner hidden.
		reset();
	}

	public void reset() {
		mProgress.setVisibility(View.GONE);
		mLabel.setText(mPullLabel);
	}

	public void releaseToRefresh(boolean release) {
		mLabel.setText(release ? mReleaseLabel : mPullLabel);
	}

	public void refreshing() {
		mProgress.setVisibility(View.VISIBLE);
		mLabel.setText(mRefreshingLabel);
	}
}
