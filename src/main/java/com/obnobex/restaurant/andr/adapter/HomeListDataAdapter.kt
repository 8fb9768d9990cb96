/*
 * Shows the home list of shops. Each row has a name, score, sales count, distance, area and
 * category, a hot or recommended badge, a description and a nested three-column grid of featured
 * goods. Distance comes from the app's located city and the shop's coordinates, and shows the
 * unknown string when either is missing. Each holder sets up the nested grid once. Every bind then
 * gives the grid a fresh HomeFeaturedItemAdapter or clears it.
 */
package com.obnobex.restaurant.andr.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.StringUtils
import com.handmark.pulltorefresh.library.rv.BaseRecyclerAdapter
import com.handmark.pulltorefresh.library.rv.RecyclerView2
import com.jointem.baidu_lbs.util.BdDistance
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.RestaurantApplication
import com.obnobex.restaurant.andr.bean.HomeDataBean
import com.obnobex.restaurant.andr.utils.handleScore
import com.obnobex.restaurant.andr.utils.inflate
import com.obnobex.restaurant.andr.utils.visible
import com.obnobex.restaurant.andr.view.CustomGridItemDecoration
import kotlinx.android.synthetic.main.item_home_list_data.view.*

class HomeListDataAdapter(context: Context, list: MutableList<HomeDataBean>) :
        BaseRecyclerAdapter<HomeDataBean, HomeListDataAdapter.ItemViewHolder>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(parent.inflate(R.layout.item_home_list_data))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val bean = itemList[position]
        holder.itemView.apply {
            this.tvShopName.text = bean.shop_name
            this.tvStar.text = bean.score.handleScore().toString()
            this.tvSalesVolume.text = String.format(context.getString(R.string.home_item_sales_volume), bean.sale_num)
            if (!StringUtils.isTrimEmpty(bean.longitude) &&  !StringUtils.isTrimEmpty(bean.latitude)) {
                // The elvis branch runs only when locateCity is null, because apply returns its
                // non-null receiver.
                RestaurantApplication.locateCity?.apply {
                    this@apply.also {
                        val aLng = it.longitude
                        val aLt = it.latitude
                        // Both points are passed longitude first, then latitude. The transUnit
                        // result is what the row shows.
                        tvDistance.text = StringBuilder().append(BdDistance.getInstance().transUnit(
                                BdDistance.getInstance().getDistance(aLng, aLt, bean.longitude!!.toDouble()
                                        ,  bean.latitude!!.toDouble())))
                    }
                }?:let{
                    tvDistance.text = this.context.getString(R.string.unknown)
                }
            } else {
                tvDistance.text = this.context.getString(R.string.unknown)
            }

            // With area "A" and category "B" the text is "A|B". An empty area gives "|B", and a
            // null category gives just "A".
            val areaCateStr = StringBuilder()
            if (!StringUtils.isEmpty(bean.area_name))
                areaCateStr.append(bean.area_name)

            bean.cate_name?.apply {
                areaCateStr.run {
                        append("|")
                        append(this@apply)
                }
            }
            this.tv_area_category.text = areaCateStr.toString()

            // Any is_hot value other than 1 or 2 hides the badge, which also clears a badge left
            // visible by a recycled row.
            when {
                bean.is_hot == 1 -> {
                    this.imv_activity_desc.visible(true)
                    this.imv_activity_desc.setImageResource(R.mipmap.ic_fire)
                }
                bean.is_hot == 2 -> {
                    this.imv_activity_desc.visible(true)
                    this.imv_activity_desc.setImageResource(R.mipmap.ic_recommend)
                }
                else -> this.imv_activity_desc.visible(false)
            }
            tv_activity_desc.text = bean.desc

            /* 设置child */
            bean.goods?.forEach { it.shop_id = bean.shop_id }
            val featList = bean.goods
            // Each child already has the parent's shop_id copied in, which the featured adapter
            // sends on click. For null or empty goods the nested list is emptied, so a recycled
            // row shows no other shop's goods.
            if (!featList.isNullOrEmpty()) {
                // A new nested adapter is built on each bind rather than reusing the holder's
                // previous one.
                holder.homeFeaturedItemAdapter =
                        HomeFeaturedItemAdapter(context, featList)

                ptr_home_featured.adapter = holder.homeFeaturedItemAdapter
            } else {
                holder.homeFeaturedItemAdapter = null
                ptr_home_featured.adapter = null
            }

        }

    }

    // The setup lives in init because init runs once per inflated row. Adding the decoration in
    // onBindViewHolder would stack one more on every rebind.
    class ItemViewHolder (view: View) : RecyclerView.ViewHolder (view) {
        var homeFeaturedItemAdapter: HomeFeaturedItemAdapter? = null
        init {
            // Goods fill three columns, so five goods make one row of three and one row of two.
            view.ptr_home_featured.layoutManager = GridLayoutManager(view.context, 3)

            val gridDecoration = CustomGridItemDecoration.Builder(view.context)
                    .setColor(ContextCompat.getColor(view.context,  R.color.white))
                    .setVerticalSpan(10F)
                    .setShowLastLine(false)
                    .build()
            view.ptr_home_featured.addItemDecoration(gridDecoration)
        }
    }

}
