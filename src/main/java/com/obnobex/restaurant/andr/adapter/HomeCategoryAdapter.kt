/*
 * Shows home-screen category entries, each an icon with a name below it, from a mutable list of
 * CategoryBean. Each bean picks its icon source: a local one through iconSrc, or a remote pic with
 * a default goods image as fallback. The holder fixes the icon size once when it is created, so
 * binding only swaps the image and the text.
 */
package com.obnobex.restaurant.andr.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.ScreenUtils
import com.handmark.pulltorefresh.library.rv.BaseRecyclerAdapter
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.bean.CategoryBean
import com.obnobex.restaurant.andr.utils.inflate
import com.obnobex.restaurant.andr.utils.loadImage
import kotlinx.android.synthetic.main.item_home_function.view.*

class HomeCategoryAdapter (context: Context, list: MutableList<CategoryBean>) :
        BaseRecyclerAdapter<CategoryBean, HomeCategoryAdapter.ItemViewHolder>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(parent.inflate(R.layout.item_home_function, parent, false))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val bean = itemList[position]

        // Local entries pass an empty path and put iconSrc in the argument slot that the remote
        // branch fills with the default image resource.
        if (bean.isLocalSrc) {
            holder.itemView.iv_item_home_function.loadImage("", bean.iconSrc)
        } else {
            // A null pic skips the load call for this row entirely.
            bean.pic?.apply {
                holder.itemView.iv_item_home_function.loadImage(this,R.mipmap.img_def_goods_detail)
            }
        }

        holder.itemView.tv_item_home_function.text = bean.category_name
    }

    class ItemViewHolder (view: View) : RecyclerView.ViewHolder(view) {
        init {
            // icon is a square one seventh of the screen width
            val iconWidth = ScreenUtils.getScreenWidth()/7
            // On a 1080-pixel-wide screen, integer division gives 154 pixels for both the width
            // and the height.
            val layoutParams = view.iv_item_home_function.layoutParams
            layoutParams.width = iconWidth
            layoutParams.height = iconWidth
            view.iv_item_home_function.layoutParams = layoutParams
        }
    }

}
