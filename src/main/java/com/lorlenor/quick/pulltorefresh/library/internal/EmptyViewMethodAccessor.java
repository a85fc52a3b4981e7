/*
 * Declares a public setter and an internal setter for attaching an empty view.
 */
package com.lorlenor.quick.pulltorefresh.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);

}
