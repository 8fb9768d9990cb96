// Stand-in for the pull-to-refresh library's local additions (com.handmark.pulltorefresh.library.rv): RecyclerView taking a row click listener.
package com.handmark.pulltorefresh.library.rv;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView whose item click listener is handed to its {@link BaseRecyclerAdapter}, whether
 * the adapter is set before or after the listener.
 */
public class RecyclerView2 extends RecyclerView {

    private BaseRecyclerAdapter.OnItemClickListener mOnItemClickListener;

    public RecyclerView2(Context context) {
        super(context);
    }

    public RecyclerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnItemClickListener(BaseRecyclerAdapter.OnItemClickListener listener) {
        mOnItemClickListener = listener;
        handOnListener(getAdapter());
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        handOnListener(adapter);
    }

    @Override
    public void swapAdapter(Adapter adapter, boolean removeAndRecycleExistingViews) {
        super.swapAdapter(adapter, removeAndRecycleExistingViews);
        handOnListener(adapter);
    }

    private void handOnListener(Adapter adapter) {
        if (mOnItemClickListener != null && adapter instanceof BaseRecyclerAdapter) {
            ((BaseRecyclerAdapter<?, ?>) adapter).setOnItemClickListener(mOnItemClickListener);
        }
    }
}
