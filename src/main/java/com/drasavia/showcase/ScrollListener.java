/*
 * Switches the owning ContestActivity's grid image loading on or off depending on how the list is
 * scrolling.
 */
package com.drasavia.showcase;

import android.widget.AbsListView;

class ScrollListener implements AbsListView.OnScrollListener
{
    final ContestActivity activity;
    
    ScrollListener(ContestActivity contestActivity)
    {
        this.activity = contestActivity;
    }
  
    public void onScroll(AbsListView view, int first, int vcount, int total)
    {
    }
  
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Image loading is paused while the list is flinging
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
        {
            activity.gridImageLoader.setPauseWork(true);
            return;
        }
        // Every other state, idle or touch scrolling, resumes loading.
        activity.gridImageLoader.setPauseWork(false);
    }
}
