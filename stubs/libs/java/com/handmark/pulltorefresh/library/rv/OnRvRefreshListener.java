// Stand-in for the pull-to-refresh library's local additions (com.handmark.pulltorefresh.library.rv): listener of PullToRefreshRecyclerView.
package com.handmark.pulltorefresh.library.rv;

import android.support.v7.widget.RecyclerView;

/** Told when a {@link PullToRefreshRecyclerView} is pulled past its indicator. */
public abstract class OnRvRefreshListener {

    /** Pulled down at the top: reload from page {@code curPageNo} (always 1). */
    public abstract void onPullDownToRefresh(RecyclerView refreshView, int curPageNo);

    /** Pulled up at the bottom: load page {@code curPageNo} (the page after the last one loaded). */
    public void onPullUpToRefresh(RecyclerView refreshView, int curPageNo) {
    }
}
