/*
 * Binds the goods lines of an order detail to item_order_detail_goods rows, each showing the goods
 * image, name, bought quantity and price text built from the bean's fields; no clicks are wired.
 */
package com.obnobex.restaurant.andr.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.handmark.pulltorefresh.library.rv.BaseRecyclerAdapter
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.bean.OrderDetailBean
import com.obnobex.restaurant.andr.utils.inflate
import com.obnobex.restaurant.andr.utils.loadCircleImage

import kotlinx.android.synthetic.main.item_order_detail_goods.view.*

class OrderDetailGoodsAdapter(context: Context, list: List<OrderDetailBean.Goods>) : BaseRecyclerAdapter<OrderDetailBean.Goods, OrderDetailGoodsAdapter.ItemViewHolder>(context, list) {
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(parent.inflate(R.layout.item_order_detail_goods))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val bean = itemList[position]
        holder.itemView.apply {
            // Passes Glide's RoundedCorners with a 20-pixel radius as the rc argument.
            rivGoodsImage.loadCircleImage(bean.img, rc = RoundedCorners(20))
            tvShopName.text = bean.name
            // Quantity shows with an "x " prefix, e.g. num 3 gives "x 3".
            tvBuyNum.text = StringBuilder().apply {
                append("x ")
                append(bean.num)
            }
            // Symbol and price are joined with no space, e.g. "$" and 12.5 give "$12.5".
            tvTotalPrice.text = StringBuilder().apply {
                append(bean.symbol)
                append(bean.price)
            }
        }
    }
}
