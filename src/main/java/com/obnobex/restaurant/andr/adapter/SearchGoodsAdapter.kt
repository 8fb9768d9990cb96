/*
 * Binds goods search results to item_home_goods rows: image, name, score, price, monthly sales,
 * description and a distance from the located city. The distance reads the shared
 * RestaurantApplication.locateCity at bind time, measures with BdDistance and formats the result
 * with its transUnit. If either goods coordinate is blank or locateCity is null, the row shows the
 * unknown string instead.
 */
package com.obnobex.restaurant.andr.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.handmark.pulltorefresh.library.rv.BaseRecyclerAdapter
import com.jointem.baidu_lbs.util.BdDistance
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.RestaurantApplication
import com.obnobex.restaurant.andr.bean.GoodsListBean
import com.obnobex.restaurant.andr.utils.handleScore
import com.obnobex.restaurant.andr.utils.inflate
import com.obnobex.restaurant.andr.utils.loadCircleImage

import kotlinx.android.synthetic.main.item_home_goods.view.*

class SearchGoodsAdapter(context: Context, list: List<GoodsListBean>) : BaseRecyclerAdapter<GoodsListBean, SearchGoodsAdapter.ItemViewHolder>(context, list) {
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(parent.inflate(R.layout.item_home_goods))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val bean = itemList[position]
        holder.itemView.apply {
            rivGoodsImage.loadCircleImage(bean.pic, rc = RoundedCorners(20))
            tvShopName.text = bean.name
            // The score passes through handleScore, and the row shows the toString of its result.
            tvStar.text = bean.score.handleScore().toString()
            // The price fills the dollar format string as given, with no rounding in this adapter.
            tvPrice.text = String.format(context.getString(R.string.monetary_unit_dollar_format), bean.price)
            tvSalesVolume.text = String.format(context.getString(R.string.home_item_sales_volume), bean.month_sale)
            // isTrimEmpty also treats whitespace-only strings as missing, so a longitude of " "
            // shows unknown.
            if (StringUtils.isTrimEmpty(bean.longitude) || StringUtils.isTrimEmpty(bean.latitude)) {
                tvDistance.text = context.getString(R.string.unknown)
            } else {
                if (RestaurantApplication.locateCity == null)
                    tvDistance.text = context.getString(R.string.unknown)
                else
                    tvDistance.text = BdDistance.getInstance().transUnit(
                            BdDistance.getInstance().getDistance(RestaurantApplication.locateCity!!.longitude,
                                                                 RestaurantApplication.locateCity!!.latitude,
                                                                 bean.longitude.toDouble(),
                                                                 bean.latitude.toDouble()
                                                                )
                    )
            }
            tvDesc.text = bean.desc
        }
    }
}
