package com.lorlenor.quick.pulltorefresh.library.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorlenor.quick.R;
import com.lorlenor.quick.pulltorefresh.library.ILoadingLayout;

/**
 * The row a pull shows: a label that follows the pull and a spinner while refreshing.
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {
	private final ProgressBar mProgress;
	private final TextView mLabel, mSubLabel;
	private CharSequence mPullLabel, mReleaseLabel, mRefreshingLabel;

	public LoadingLayout(Context context, boolean fromBottom) {
		super(context);
		setGravity(Gravity.CENTER);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(mProgress);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setPadding(pad, 0, 0, 0);
		mLabel = new TextView(context);
		mLabel.setTextColor(0xFF212121);
		mSubLabel = new TextView(context);
		mSubLabel.setTextColor(0xFF616161);
		mSubLabel.setVisibility(View.GONE);
		texts.addView(mLabel);
		texts.addView(mSubLabel);
		addView(texts);
		mPullLabel = context.getString(fromBottom ? R.string.pull_to_refresh_from_bottom_pull_label
				: R.string.pull_to_refresh_pull_label);
		mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
		mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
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

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mSubLabel.setText(label);
		mSubLabel.setVisibility(label == null ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		mProgress.setIndeterminateDrawable(drawable);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		mLabel.setTypeface(tf);
		mSubLabel.setTypeface(tf);
	}
}
