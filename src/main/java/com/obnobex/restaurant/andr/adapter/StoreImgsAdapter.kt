/*
 * Shows each string in the list as an image tile by passing it to loadImage. Every tile's height
 * is fixed once, when its holder is created, from the screen width, so tiles keep the same height
 * whatever image they later show.
 */
package com.obnobex.restaurant.andr.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.blankj.utilcode.util.ScreenUtils
import com.handmark.pulltorefresh.library.rv.BaseRecyclerAdapter
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.utils.inflate
import com.obnobex.restaurant.andr.utils.loadImage

import kotlinx.android.synthetic.main.item_store_imgs.view.*

class StoreImgsAdapter constructor(context: Context, list: List<String>) :
    BaseRecyclerAdapter<String, StoreImgsAdapter.ItemViewHolder>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(parent.inflate(R.layout.item_store_imgs, parent, false))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        // A null entry returns before loading, so the tile's image view is left as it was.
        val item = itemList[position] ?: return

        holder.itemView.run {
            imv_explosive_goods.loadImage(item)
        }
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            // two images per row, so the height is half the screen width minus spacing
            view.layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                ).apply {

                    // Thirty pixels of spacing are taken from the screen width before halving. A
                    // 1080-wide screen gives (1080 - 30) / 2 = 525.
                    this.height = (ScreenUtils.getScreenWidth() - 10 * 3) / 2
                }
        }
    }
}
