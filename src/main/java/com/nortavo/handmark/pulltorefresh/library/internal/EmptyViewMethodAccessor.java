package com.nortavo.handmark.pulltorefresh.library.internal;

import android.view.View;

/**
 * Interface that allows access to some of the View methods from Adapter Views
 */
public interface EmptyViewMethodAccessor {

    /**
     * Calls {@link android.widget.AdapterView#setEmptyView(android.view.View)} on the Adapter
     * View.
	 * 
	 * @param emptyView - Empty View to be used.
	 */
	public void setEmptyView(View emptyView);

	/**
	 * This is a convenience method which calls
	 * {@link EmptyViewMethodAccessor#setEmptyView(View)}. It can be used to
	 * notify that it's time for PullToRefreshBase to check if the empty view
	 * should be used. It is also used in Subclasses such as
	 * {@link com.nortavo.handmark.pulltorefresh.library.PullToRefreshListView
	 * PullToRefreshListView} where an empty view should be used, but as a Header
	 * View.
	 * 
	 * @param emptyView
	 */
	public void setEmptyViewInternal(View emptyView);
}
