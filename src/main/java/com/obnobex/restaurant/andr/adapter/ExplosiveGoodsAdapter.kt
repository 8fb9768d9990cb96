/*
 * Binds each popular goods to a row holding its picture, name and price. onCreateViewHolder
 * inflates item_explosive_goods, and onBindViewHolder reads the bean at the position and fills the
 * three views inside one run block on the item view.
 */
package com.obnobex.restaurant.andr.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.handmark.pulltorefresh.library.rv.BaseRecyclerAdapter
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.bean.ExplosiveGoodsBean
import com.obnobex.restaurant.andr.utils.inflate
import com.obnobex.restaurant.andr.utils.loadCircleImage

import kotlinx.android.synthetic.main.item_explosive_goods.view.*

/**
 * The horizontal row of popular goods on the food home page: picture, name and price.
 */
class ExplosiveGoodsAdapter(context: Context, list: MutableList<ExplosiveGoodsBean>) :
        BaseRecyclerAdapter<ExplosiveGoodsBean, ExplosiveGoodsAdapter.ItemViewHolder>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(parent.inflate(R.layout.item_explosive_goods))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val bean = itemList[position]
        holder.itemView.run {
            // A goods without a picture shows the default image.
            iv_explosive_goods.loadCircleImage(bean.pic ?: "", rc = RoundedCorners(20))
            // A null name leaves the text view empty.
            tv_explosive_goods_name.text = bean.name
            // The price fills the placeholder of the monetary_unit_dollar_format string resource.
            // For example, "12.5" goes into that slot. A null price becomes empty text, so the
            // format string shows with nothing in its slot.
            tv_explosive_goods_price.text = String.format(context.getString(R.string.monetary_unit_dollar_format), bean.price ?: "")
        }
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
