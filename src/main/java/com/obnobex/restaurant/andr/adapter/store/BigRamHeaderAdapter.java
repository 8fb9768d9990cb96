/*
 * Supplies sticky section headers for a goods list. Each goods item's id is its header id, so
 * neighbouring items with the same id share one header, and the header text is the name of the
 * category stored at that id.
 */
package com.obnobex.restaurant.andr.adapter.store;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eowise.recyclerview.stickyheaders.StickyHeadersAdapter;
import com.obnobex.restaurant.andr.R;
import com.obnobex.restaurant.andr.bean.CategoryListBean;

import java.util.List;

public class BigRamHeaderAdapter implements StickyHeadersAdapter<BigRamHeaderAdapter.ViewHolder> {
    private Context mContext;
    private List<CategoryListBean.GoodsListBean> dataList;
    private List<CategoryListBean> goodsCategoryEntities;


    public BigRamHeaderAdapter(Context context, List<CategoryListBean.GoodsListBean> dataList, List<CategoryListBean> goodsCategoryEntities) {
        mContext = context;
        this.dataList = dataList;
        this.goodsCategoryEntities = goodsCategoryEntities;
    }

    @Override
    public BigRamHeaderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.header_goods_list, parent, false);
        return new BigRamHeaderAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BigRamHeaderAdapter.ViewHolder holder, int position) {
        // The goods id is used as an index into goodsCategoryEntities, so every id must be a valid
        // position there; an item with id 2 shows goodsCategoryEntities.get(2).getNames().
        holder.tvGoodsItemTitle.setText(goodsCategoryEntities.get(dataList.get(position).getId()).getNames());
    }

    @Override
    public long getHeaderId(int position) {
        // Rows that return equal values here are grouped under one header.
        return this.dataList.get(position).getId();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvGoodsItemTitle;
        public ViewHolder(View itemView) {
            super(itemView);
            tvGoodsItemTitle = itemView.findViewById(R.id.tvGoodsItemTitle);
        }
    }
}
