/*
 * Shows each string of the given list as one text row of the top-right drop-down.
 * onCreateViewHolder inflates item_dialog_top_right, and onBindViewHolder puts itemList[position]
 * into that row's text view.
 */
package com.obnobex.restaurant.andr.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.handmark.pulltorefresh.library.rv.BaseRecyclerAdapter
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.utils.inflate

import kotlinx.android.synthetic.main.item_dialog_top_right.view.*

/**
 * Rows of text in the drop-down menu at the top right of the home page.
 */
class DialogTopRightAdapter(context: Context, list: List<String>) :
        BaseRecyclerAdapter<String, DialogTopRightAdapter.ItemViewHolder>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(parent.inflate(R.layout.item_dialog_top_right))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The position indexes itemList directly, so it must be below the list's size. An index
        // out of range throws.
        holder.itemView.tv_item_dialog_top_right.text = itemList[position]
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
