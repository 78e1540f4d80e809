package com.drasavia.showcase;

import android.widget.AbsListView;

class ScrollStateListener implements AbsListView.OnScrollListener {
	private final ASC owner;

	public ScrollStateListener(final ASC host) {
		this.owner = host;
	}

	/**
	 * Scroll positions are not used. Only state changes matter.
	 */
	@Override
	public void onScroll(final AbsListView listView, final int arg1, final int arg2, final int arg3) {

	}

	/**
	 * Only a fling pauses loading. Both touch scrolling and idle resume it.
	 */
	@Override
	public void onScrollStateChanged(final AbsListView listView, final int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            // In case the user is quickly scrolling through the list, set the pause flag.
        	owner.contentLoader.setPauseWork(true);
        }
        else {
            // Set pause to false, we want to force load the list items.
        	owner.contentLoader.setPauseWork(false);
        }
	}
}
