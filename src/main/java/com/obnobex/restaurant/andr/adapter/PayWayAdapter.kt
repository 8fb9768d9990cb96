/*
 * Shows payment methods as rows with a name, an optional balance line and a radio indicator for
 * single choice. The public checkedPosition decides which enabled row draws the checked radio.
 * Each bind writes that result into the bean's isSelected, so a bean matches checkedPosition only
 * after its row has been bound again. Disabled rows are greyed, hide the radio and leave
 * isSelected untouched.
 */
package com.obnobex.restaurant.andr.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.StringUtils
import com.handmark.pulltorefresh.library.rv.BaseRecyclerAdapter
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.bean.PayWayBean
import com.obnobex.restaurant.andr.utils.inflate
import com.obnobex.restaurant.andr.utils.visible

import kotlinx.android.synthetic.main.item_pay_way.view.*

import org.jetbrains.anko.textColor

class PayWayAdapter(ctx: Context, listContent: List<PayWayBean>)
    : BaseRecyclerAdapter<PayWayBean, PayWayAdapter.PopViewHolder>(ctx, listContent) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PopViewHolder {
        return PopViewHolder(parent.inflate(R.layout.item_pay_way))
    }

    class PopViewHolder(v: View) : RecyclerView.ViewHolder(v)

    /**
     * A value of -1 checks no row, because adapter positions start at 0; after it changes, rows
     * show the new state only once they are bound again.
     */
    var checkedPosition = -1
    override fun onBindViewHolder(holder: PopViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val bean = itemList[position]
        // When iconRes is 0, the row shows no icon rather than a recycled row's.
        if (bean.iconRes != 0)
            holder.itemView.imvPayIcon.setImageResource(bean.iconRes)
        else
            holder.itemView.imvPayIcon.setImageDrawable(null)
        holder.itemView.tvPayName.text = bean.name
        // StringUtils.isEmpty is true for null or "", so an empty ammount hides the balance line,
        // while a whitespace-only one still shows.
        if (bean.ammount != null && !StringUtils.isEmpty(bean.ammount)) {
            holder.itemView.tvAmount.visible(true)
            holder.itemView.tvAmount.text = String.format(context.getString(R.string.balance_amount), bean.ammount)
        } else {
            holder.itemView.tvAmount.visible(false)
        }
        if (bean.isEnable) {
            holder.itemView.tvPayName.textColor = ContextCompat.getColor(context, R.color.text_main)
            holder.itemView.cbSelected.visible(true)

            // With checkedPosition 2, row 2 gets radio_checked and isSelected true, and every
            // other enabled row gets radio_uncheck and false.
            if (checkedPosition == position) {
                bean.isSelected = true
                holder.itemView.cbSelected.setCompoundDrawablesWithIntrinsicBounds(
                        R.mipmap.radio_checked, 0, 0, 0)
            } else {
                bean.isSelected = false
                holder.itemView.cbSelected.setCompoundDrawablesWithIntrinsicBounds(
                        R.mipmap.radio_uncheck, 0, 0, 0)
            }
        } else {
            holder.itemView.tvPayName.textColor = ContextCompat.getColor(context, R.color.text_secondary_2)
            holder.itemView.cbSelected.visible(false)

        }
    }
}
