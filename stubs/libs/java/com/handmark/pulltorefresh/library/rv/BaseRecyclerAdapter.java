// Stand-in for the pull-to-refresh library's local additions (com.handmark.pulltorefresh.library.rv): list adapter base with row clicks.
package com.handmark.pulltorefresh.library.rv;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * An adapter over a list the caller owns ({@code itemList}, shown as it is; the caller changes it
 * and calls notify…). Binding a row makes a click on the row tell the item click listener that is
 * set at the time of the click.
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context context;
    protected List<T> itemList;
    private OnItemClickListener mOnItemClickListener;

    public BaseRecyclerAdapter(Context context, List<T> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnItemClickListener listener = mOnItemClickListener;
                if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.OnItemClick(holder);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList == null ? 0 : itemList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /** Told when a row is clicked; the holder's adapter position is the item's index. */
    public interface OnItemClickListener {
        void OnItemClick(RecyclerView.ViewHolder holder);
    }
}
