// Stand-in for the pull-to-refresh library's local additions (com.handmark.pulltorefresh.library.rv): a pullable RecyclerView with paging.
package com.handmark.pulltorefresh.library.rv;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * A {@link RecyclerView2} (vertical list unless another layout manager is set on
 * {@link #getRefreshableView()}) that can be pulled down to reload and up to load the next page.
 */
public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {

    private OnRvRefreshListener mOnRvRefreshListener;

    public PullToRefreshRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        RecyclerView2 recyclerView = new RecyclerView2(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        return recyclerView;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public RecyclerView.Adapter getAdapter() {
        return getRefreshableView().getAdapter();
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        getRefreshableView().addItemDecoration(decoration);
    }

    public void setOnItemClickListener(BaseRecyclerAdapter.OnItemClickListener listener) {
        ((RecyclerView2) getRefreshableView()).setOnItemClickListener(listener);
    }

    public void setOnRvRefreshListener(OnRvRefreshListener listener) {
        mOnRvRefreshListener = listener;
    }

    @Override
    protected boolean hasRefreshListener() {
        return mOnRvRefreshListener != null;
    }

    @Override
    protected void dispatchPullDownToRefresh(int pageNo) {
        if (mOnRvRefreshListener != null) {
            mOnRvRefreshListener.onPullDownToRefresh(getRefreshableView(), pageNo);
        }
    }

    @Override
    protected void dispatchPullUpToRefresh(int pageNo) {
        if (mOnRvRefreshListener != null) {
            mOnRvRefreshListener.onPullUpToRefresh(getRefreshableView(), pageNo);
        }
    }
}
