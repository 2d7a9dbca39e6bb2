/*
 * Small working replacement for the SwipeListView library's
 * com.fortysevendeg.swipelistview.BaseSwipeListViewListener (no registry serves it): the listener
 * whose calls the app overrides, each doing nothing by default.
 */
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {

	/** A row starts opening; right tells whether it swipes to the right. */
	public void onStartOpen(int position, int action, boolean right) {
	}

	/** The front view of a closed row was tapped. */
	public void onClickFrontView(int position) {
	}
}
