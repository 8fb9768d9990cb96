/*
 * Fills list rows for consumption history records with shop name, time, a signed amount and a
 * payment-method label. The record's type chooses the sign and the text colours, while pay_type
 * chooses the label, which gets a refund suffix when the type marks a refund. Each bind looks its
 * views up by id, and the holder keeps no view references.
 */
package com.obnobex.restaurant.andr.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.handmark.pulltorefresh.library.rv.BaseRecyclerAdapter
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.bean.ConsumptionDetailListBean
import com.obnobex.restaurant.andr.utils.inflate

class ConsumptionDetailListAdapter(context: Context, list: MutableList<ConsumptionDetailListBean>) : BaseRecyclerAdapter<ConsumptionDetailListBean, ConsumptionDetailListAdapter.ItemViewHolder>(context, list) {

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val bean = itemList[position]

        holder.itemView.let { itemView ->
            itemView.findViewById<TextView>(R.id.tvName).text = bean.shop_name
            itemView.findViewById<TextView>(R.id.tvTime).text = bean.create_time

            // Despite its name this builds plain text: a sign chosen by type, then the symbol and
            // the amount.
            val spannable = StringBuilder()
            // Types 0 and 2 both give "+" with deep green price and name; type 1 gives "-" with an
            // orange price and the main text colour on the name; any other type adds no sign and
            // sets no colours.
            when (bean.type) {
                0 -> { //replenish
                    itemView.findViewById<TextView>(R.id.tvPrice).setTextColor(ContextCompat.getColor(itemView.context,R.color.green_deep))
                    itemView.findViewById<TextView>(R.id.tvName).setTextColor(ContextCompat.getColor(itemView.context,R.color.green_deep))
                    spannable.append("+")
                }
                1 -> { //consumption
                    itemView.findViewById<TextView>(R.id.tvPrice).setTextColor(ContextCompat.getColor(itemView.context,R.color.orange_deep))
                    itemView.findViewById<TextView>(R.id.tvName).setTextColor(ContextCompat.getColor(itemView.context,R.color.text_main))
                    spannable.append("-")
                }
                2 -> { //refund
                    itemView.findViewById<TextView>(R.id.tvPrice).setTextColor(ContextCompat.getColor(itemView.context,R.color.green_deep))
                    itemView.findViewById<TextView>(R.id.tvName).setTextColor(ContextCompat.getColor(itemView.context,R.color.green_deep))
                    spannable.append("+")
                }
            }
            // Example: a type 1 record with symbol "$" and amount 12.5 shows "-$12.5".
            spannable.append(bean.symbol).append(bean.amount)
            itemView.findViewById<TextView>(R.id.tvPrice).text = spannable.toString()

            // pay_type -1 uses the pay_type_11 string and 0 through 5 use pay_type_00 to
            // pay_type_05. A type 2 record appends "-" and the refund string, so pay_type 0 shows
            // the pay_type_00 text, a dash, then the refund text. Any other pay_type shows the
            // unknown string with no refund suffix.
            when (bean.pay_type) {
                -1 -> itemView.findViewById<TextView>(R.id.tvPayWay).text = if (bean.type == 2) itemView.context.getString(R.string.pay_type_11) + "-" + itemView.context.getString(R.string.refund)
                else itemView.context.getString(R.string.pay_type_11)
                0 -> itemView.findViewById<TextView>(R.id.tvPayWay).text = if (bean.type == 2) itemView.context.getString(R.string.pay_type_00) + "-" + itemView.context.getString(R.string.refund)
                else itemView.context.getString(R.string.pay_type_00)
                1 -> itemView.findViewById<TextView>(R.id.tvPayWay).text = if (bean.type == 2) itemView.context.getString(R.string.pay_type_01) + "-" + itemView.context.getString(R.string.refund)
                else itemView.context.getString(R.string.pay_type_01)
                2 -> itemView.findViewById<TextView>(R.id.tvPayWay).text = if (bean.type == 2) itemView.context.getString(R.string.pay_type_02) + "-" + itemView.context.getString(R.string.refund)
                else itemView.context.getString(R.string.pay_type_02)
                3 -> itemView.findViewById<TextView>(R.id.tvPayWay).text = if (bean.type == 2) itemView.context.getString(R.string.pay_type_03) + "-" + itemView.context.getString(R.string.refund)
                else itemView.context.getString(R.string.pay_type_03)
                4 -> itemView.findViewById<TextView>(R.id.tvPayWay).text = if (bean.type == 2) itemView.context.getString(R.string.pay_type_04) + "-" + itemView.context.getString(R.string.refund)
                else itemView.context.getString(R.string.pay_type_04)
                5 -> itemView.findViewById<TextView>(R.id.tvPayWay).text = if (bean.type == 2) itemView.context.getString(R.string.pay_type_05) + "-" + itemView.context.getString(R.string.refund)
                else itemView.context.getString(R.string.pay_type_05)
                else -> itemView.findViewById<TextView>(R.id.tvPayWay).text = itemView.context.getString(R.string.unknown)
            }

        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ItemViewHolder {
        // The row is inflated without attaching, because RecyclerView attaches it itself.
        val rootView = viewGroup.inflate(R.layout.item_consumption_detail_list, attachToRoot = false)
        return ItemViewHolder(rootView)
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
