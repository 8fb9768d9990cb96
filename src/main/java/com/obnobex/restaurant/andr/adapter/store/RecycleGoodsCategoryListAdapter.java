/*
 * Lists a shop's menu categories, one name per row, and marks one row as checked. checkPosition
 * holds that row. onBindViewHolder compares each position with it to choose either a white
 * background with dominant_color text, or a divider_gray background with text_main text. A click
 * only passes the view and position to the listener. The caller must call setCheckPosition to move
 * the mark, which redraws every row.
 */
package com.obnobex.restaurant.andr.adapter.store;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnobex.restaurant.andr.R;
import com.obnobex.restaurant.andr.bean.CategoryListBean;

import java.util.List;

/**
 * The category column of a shop's menu. One row is checked (drawn white with the brand color),
 * the others are grey; a click reports the row but leaves the checking to setCheckPosition.
 */
public class RecycleGoodsCategoryListAdapter extends RecyclerView.Adapter<RecycleGoodsCategoryListAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final List<CategoryListBean> dataList;
    private final Context mContext;
    private OnItemClickListener onItemClickListener;
    /**
     * Starts at 0, so the first row is checked before any call. A value outside the list checks no
     * row, since no position equals it.
     */
    private int checkPosition = 0;

    public RecycleGoodsCategoryListAdapter(List<CategoryListBean> dataList, Context context) {
        this.dataList = dataList;
        this.mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Checks the row at position and redraws the list; the same position again does nothing.
     */
    public void setCheckPosition(int position) {
        if (checkPosition != position) {
            checkPosition = position;
            // All rows are redrawn because both the old and the new row change colours. For
            // example, moving from 2 to 5 recolours rows 2 and 5.
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_goods_category_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.tvName.setText(dataList.get(position).getNames());
        boolean checked = position == checkPosition;
        holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, checked ? R.color.white : R.color.divider_gray));
        holder.tvName.setTextColor(ContextCompat.getColor(mContext, checked ? R.color.dominant_color : R.color.text_main));
        // A new click listener is attached on each bind. With no listener set, the click is
        // ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at click time rather than the bound one, so it stays
                    // right after rows move. It can be RecyclerView.NO_POSITION (-1) while the row
                    // is being removed.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_goods_category_name);
        }
    }
}
