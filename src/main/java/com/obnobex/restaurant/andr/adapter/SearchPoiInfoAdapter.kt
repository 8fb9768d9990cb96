/*
 * Shows Baidu map place search results as a list, one row per PoiInfo, with its name and address.
 * Each row is inflated from item_poi_info, then filled by position from the list held by the base
 * adapter.
 */
package com.obnobex.restaurant.andr.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.baidu.mapapi.search.core.PoiInfo
import com.handmark.pulltorefresh.library.rv.BaseRecyclerAdapter
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.utils.inflate

import kotlinx.android.synthetic.main.item_poi_info.view.*

class SearchPoiInfoAdapter(context: Context, list: List<PoiInfo>) : BaseRecyclerAdapter<PoiInfo, SearchPoiInfoAdapter.ItemViewHolder>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(parent.inflate(R.layout.item_poi_info))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The row reads its entry from the base adapter's itemList, so the position must be valid
        // for the list given to the constructor.
        val item = itemList[position]
        holder.itemView.run {
            tvPoiName.text = item.name
            tvPoiAddress.text = item.address
        }
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
