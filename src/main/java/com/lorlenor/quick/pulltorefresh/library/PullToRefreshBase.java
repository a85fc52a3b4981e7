/*
 * Stacks header, wrapped view and footer vertically, and the wrapped view takes the remaining
 * height. Touch events drive a small state machine: IDLE to PULL_DOWN or PULL_UP, then REFRESHING,
 * then back to IDLE. onInterceptTouchEvent takes the gesture once a drag at an edge passes the
 * touch slop. onTouchEvent updates the label, and on release it either starts a refresh or resets.
 * A pull can start only when the wrapped view is an AbsListView, and onRefreshComplete must be
 * called when the listener's work ends, because no new pull starts while REFRESHING.
 */
package com.lorlenor.quick.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.lorlenor.quick.pulltorefresh.library.internal.LoadingLayout;

/**
 * Wraps a scrolling view: a drag down past a threshold at its top, or up at its bottom, shows a
 * loading row and calls the listener until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * PULL_DOWN and PULL_UP mean a drag is in progress; REFRESHING lasts from a release past the
	 * threshold until onRefreshComplete.
	 */
	private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESHING = 3;

	private final T mRefreshableView;
	private final LoadingLayout mHeader, mFooter;
	private final int mTouchSlop, mThreshold;
	private OnRefreshListener2<T> mListener;
	private int mState = IDLE;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp in pixels: at density 2 the threshold is 120 px.
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new LoadingLayout(context, false);
		mFooter = new LoadingLayout(context, true);
		mHeader.setVisibility(GONE);
		mFooter.setVisibility(GONE);
		// Runs inside the base constructor, before any subclass field initializers, so overrides
		// must not rely on subclass fields.
		mRefreshableView = createRefreshableView(context, attrs);
		// The wrapped view is built from the same attributes, so without this it would carry this
		// layout's id as well.
		mRefreshableView.setId(NO_ID);
		// Can be overridden; the list subclass puts the header inside the list instead of above
		// it.
		addHeader(mHeader);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected void addHeader(LoadingLayout header) {
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public void onRefreshComplete() {
		mState = IDLE;
		mHeader.reset();
		mFooter.reset();
		mHeader.setVisibility(GONE);
		mFooter.setVisibility(GONE);
	}

	/**
	 * start selects the top edge (true) or the bottom edge (false).
	 */
	private boolean isReadyForPull(boolean start) {
		if (!(mRefreshableView instanceof AbsListView)) {
			return false;
		}
		AbsListView v = (AbsListView) mRefreshableView;
		View child = v.getChildAt(start ? 0 : v.getChildCount() - 1);
		// An empty list, or one with no child laid out yet, counts as ready at either edge.
		if (v.getCount() == 0 || child == null) {
			return true;
		}
		// The top edge is ready when position 0 is visible and its top is not above the top
		// padding. The bottom edge is ready when the last item is visible and its bottom is inside
		// the bottom padding.
		return start ? v.getFirstVisiblePosition() == 0 && child.getTop() >= v.getPaddingTop()
				: v.getLastVisiblePosition() >= v.getCount() - 1
						&& child.getBottom() <= v.getHeight() - v.getPaddingBottom();
	}

	private void startPull(float dy) {
		// A positive dy is a downward drag. Both edges need more than the touch slop, so small
		// jitters stay IDLE.
		if (dy > mTouchSlop && isReadyForPull(true)) {
			mState = PULL_DOWN;
			mHeader.setVisibility(VISIBLE);
		} else if (dy < -mTouchSlop && isReadyForPull(false)) {
			mState = PULL_UP;
			mFooter.setVisibility(VISIBLE);
		}
	}

	private boolean isPulling() {
		return mState == PULL_DOWN || mState == PULL_UP;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mState == IDLE) {
			startPull(ev.getY() - mDownY);
		}
		// Returns true once a pull state is entered. The child then gets a cancel, and the rest of
		// the gesture comes to onTouchEvent.
		return isPulling();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// mDownY was set at ACTION_DOWN, either in onInterceptTouchEvent or below.
		float dy = ev.getY() - mDownY;
		// Turns the drag into a positive distance for either direction. Dragging up 150 px in
		// PULL_UP gives dy -150 and pulled 150.
		float pulled = mState == PULL_UP ? -dy : dy;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// While idle, a move may start a pull. While pulling, the label switches to the
			// release text once the pull passes mThreshold.
			if (mState == IDLE) {
				startPull(dy);
			} else if (isPulling()) {
				(mState == PULL_DOWN ? mHeader : mFooter).releaseToRefresh(pulled > mThreshold);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isPulling()) {
				// Only ACTION_UP past the threshold refreshes; a cancel or a short pull resets. In
				// REFRESHING this block does nothing, so the loading row stays.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled > mThreshold) {
					refresh(mState == PULL_DOWN);
				} else {
					onRefreshComplete();
				}
			}
			return true;
		default:
			return false;
		}
	}

	private void refresh(boolean down) {
		// The state is set before the listener runs, so a listener that calls onRefreshComplete
		// right away returns to IDLE. With no listener, the row stays in REFRESHING until
		// onRefreshComplete is called.
		mState = REFRESHING;
		(down ? mHeader : mFooter).refreshing();
		if (mListener != null) {
			if (down) {
				mListener.onPullDownToRefresh(this);
			} else {
				mListener.onPullUpToRefresh(this);
			}
		}
	}
}
