/*
 * Binds shop entries into store rows: image, name, score, monthly sales, distance from the located
 * city, an open or rest label, area and category, a hot or recommended badge, and a description.
 * Each bind sets every one of these views in every branch, including the fallbacks, so a recycled
 * row does not keep values from another shop. The distance needs both the shop's coordinates and
 * RestaurantApplication.locateCity. The open label needs is_open and the shop's start and end
 * times.
 */
package com.obnobex.restaurant.andr.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.handmark.pulltorefresh.library.rv.BaseRecyclerAdapter
import com.jointem.baidu_lbs.util.BdDistance
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.RestaurantApplication
import com.obnobex.restaurant.andr.bean.ShopListBean
import com.obnobex.restaurant.andr.utils.getDateFormat
import com.obnobex.restaurant.andr.utils.handleScore
import com.obnobex.restaurant.andr.utils.inflate
import com.obnobex.restaurant.andr.utils.loadCircleImage
import com.obnobex.restaurant.andr.utils.visible

import kotlinx.android.synthetic.main.item_food_home_store.view.*

import org.jetbrains.anko.textColor

class SearchShopsAdapter(
    context: Context,
    list: List<ShopListBean>
) : BaseRecyclerAdapter<ShopListBean, SearchShopsAdapter.ItemViewHolder>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(parent.inflate(R.layout.item_food_home_store))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = itemList[position]

        holder.itemView.run {
            // The image is loaded with a Glide RoundedCorners transform of 20 passed as rc.
            rivGoodsImage.loadCircleImage(item.pic, rc = RoundedCorners(20))

            tvShopName.text = item.name
            tvStar.text = item.score.handleScore().toString()
            // The sales string resource is a format pattern that receives month_sale as its
            // argument.
            tvSalesVolume.text = String.format(context.getString(R.string.home_item_sales_volume), item.month_sale)

            if (StringUtils.isTrimEmpty(item.longitude) || StringUtils.isTrimEmpty(item.latitude)) {
                tvDistance.text = context.getString(R.string.unknown)
            } else {
                val locateCity = RestaurantApplication.locateCity
                if (locateCity != null) {
                    tvDistance.text = buildString {
                        // Distance is measured from the located city's longitude and latitude to
                        // the shop's. transUnit then turns the raw value into the displayed text.
                        append(
                            BdDistance.getInstance().transUnit(
                                BdDistance.getInstance().getDistance(
                                    locateCity.longitude,
                                    locateCity.latitude,
                                    item.longitude.toDouble(),
                                    item.latitude.toDouble()
                                )
                            )
                        )
                    }
                } else {
                    // Without a located city there is no origin to measure from, so the row falls
                    // back to the unknown text.
                    tvDistance.text = context.getString(R.string.unknown)
                }
            }

            // Only an is_open of 0 leads to the time check. Any other value shows the rest label
            // in the secondary colour.
            if (item.is_open == 0) {
                // "HH:mm" times are compared as plain integers, e.g. 09:30 -> 930
                val nowTime = TimeUtils.date2String(TimeUtils.getNowDate(), getDateFormat("HH:mm"))
                // Both comparisons are strict. With start 09:00 and end 21:30, a now of 12:15
                // gives 900 < 1215 < 2130 and shows in business. A now of exactly 09:00 or 21:30
                // shows rest.
                if (Integer.parseInt(nowTime.replace(":", "")) > Integer.parseInt(item.start_time.replace(":", ""))
                    && Integer.parseInt(nowTime.replace(":", "")) < Integer.parseInt(item.end_time.replace(":", ""))
                ) {
                    tv_is_bis.textColor = ContextCompat.getColor(context, R.color.green_deep)
                    tv_is_bis.text = context.getText(R.string.in_business)
                } else {
                    tv_is_bis.textColor = ContextCompat.getColor(context, R.color.text_secondary)
                    tv_is_bis.text = context.getText(R.string.rest)
                }
            } else {
                tv_is_bis.textColor = ContextCompat.getColor(context, R.color.text_secondary)
                tv_is_bis.text = context.getText(R.string.rest)
            }

            // A present area is always followed by "|". So area "X" with an empty category gives
            // "X|", and a category alone gives just the category.
            val areaString = StringBuilder()
            if (!StringUtils.isEmpty(item.area_name)) {
                areaString.append(item.area_name)
                areaString.append("|")
            }
            if (!StringUtils.isEmpty(item.cate_name)) {
                areaString.append(item.cate_name)
            }
            tv_area_category.text = areaString.toString()

            // An is_hot of 1 shows the fire icon and 2 shows the recommend icon. Any other value
            // hides the badge, so a recycled row does not keep an earlier shop's icon.
            if (item.is_hot == 1) {
                imv_activity_desc.visible(true)
                imv_activity_desc.setImageResource(R.mipmap.ic_fire)
            } else if (item.is_hot == 2) {
                imv_activity_desc.visible(true)
                imv_activity_desc.setImageResource(R.mipmap.ic_recommend)
            } else {
                imv_activity_desc.visible(false)
            }

            tv_activity_desc.text = item.desc
        }
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
