// Stand-in for the pull-to-refresh library's local additions (com.handmark.pulltorefresh.library.rv): listener of PullToRefreshScrollView.
package com.handmark.pulltorefresh.library.rv;

import android.widget.ScrollView;

/** Told when a {@code PullToRefreshScrollView} is pulled past its indicator. */
public abstract class OnSvRefreshListener {

    /** Pulled down at the top: reload from page {@code curPageNo} (always 1). */
    public abstract void onPullDownToRefresh(ScrollView refreshView, int curPageNo);

    /** Pulled up at the bottom: load page {@code curPageNo} (the page after the last one loaded). */
    public void onPullUpToRefresh(ScrollView refreshView, int curPageNo) {
    }
}
