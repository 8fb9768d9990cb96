/*
 * Lists a shop's featured goods as tiles with a picture and a name, and opens NewTabActivity for
 * the tapped one. Binding loads the rounded picture and the name. It then installs an
 * adapter-level click listener, which looks the goods up again by position at click time and
 * passes its shop_id and good_id along.
 */
package com.obnobex.restaurant.andr.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.handmark.pulltorefresh.library.rv.BaseRecyclerAdapter
import com.evrinex.base.BaseActivity
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.activity.NewTabActivity
import com.obnobex.restaurant.andr.bean.HomeDataBean
import com.obnobex.restaurant.andr.utils.inflate
import com.obnobex.restaurant.andr.utils.loadCircleImage
import kotlinx.android.synthetic.main.item_home_featured_item.view.*

import org.jetbrains.anko.startActivity

class HomeFeaturedItemAdapter(context: Context, list: List<HomeDataBean.Goods>) :
        BaseRecyclerAdapter<HomeDataBean.Goods, HomeFeaturedItemAdapter.ItemViewHolder>(context, list) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(parent.inflate(R.layout.item_home_featured_item, parent, false))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val goods = itemList[position]
        goods.pic?.apply {
            holder.itemView.iv_item_goods_pic.loadCircleImage(this, R.mipmap.img_def_goods_detail,RoundedCorners(20))
        }
        holder.itemView.tv_item_goods_name.text = goods.goods_name

        // The listener is replaced on every bind. It reads the list at click time rather than
        // holding this row's goods, so each replacement behaves the same.
        setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun OnItemClick(holder: RecyclerView.ViewHolder?) {
                val goods = itemList[holder!!.adapterPosition]

                val ctx = context
                // Clicks made from any other kind of context do nothing.
                if (ctx is BaseActivity){
                    ctx.startActivity<NewTabActivity>("shopId" to goods.shop_id,"goodId" to goods.good_id)
                }
            }
        })

    }

    class ItemViewHolder (view:View) : RecyclerView.ViewHolder(view) {
        init {
            // MATCH_PARENT is -1, so the integer math below gives -3/2 = -1, and the height is
            // MATCH_PARENT as well.
            val itemWidth = RelativeLayout.LayoutParams.MATCH_PARENT
            val itemHeight = itemWidth *3/2

            val layoutParams = RelativeLayout.LayoutParams(itemWidth, itemHeight)
            view.layoutParams = layoutParams
            // This 20 matches the RoundedCorners(20) used when the picture is loaded.
            view.iv_item_goods_pic.setmBorderRadius(20)
        }
    }

}
