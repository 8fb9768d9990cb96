// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library with its local paging additions): a pullable ScrollView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.rv.OnSvRefreshListener;

/** A {@link ScrollView} that can be pulled; the single child declared in XML goes into the ScrollView. */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    private OnSvRefreshListener mOnSvRefreshListener;

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scrollView = new ScrollView(context);
        scrollView.setFillViewport(true);
        return scrollView;
    }

    public void setOnSvRefreshListener(OnSvRefreshListener listener) {
        mOnSvRefreshListener = listener;
    }

    @Override
    protected boolean hasRefreshListener() {
        return mOnSvRefreshListener != null;
    }

    @Override
    protected void dispatchPullDownToRefresh(int pageNo) {
        if (mOnSvRefreshListener != null) {
            mOnSvRefreshListener.onPullDownToRefresh(getRefreshableView(), pageNo);
        }
    }

    @Override
    protected void dispatchPullUpToRefresh(int pageNo) {
        if (mOnSvRefreshListener != null) {
            mOnSvRefreshListener.onPullUpToRefresh(getRefreshableView(), pageNo);
        }
    }
}
