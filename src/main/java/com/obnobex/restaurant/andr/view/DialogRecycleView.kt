/*
 * Shows one of three kinds of dialog list in a vertical RecyclerView with a divider between rows.
 * Each setup method builds its adapter from the given list and installs it as the view's adapter,
 * replacing any earlier one. It then attaches a click listener that passes the tapped item and its
 * position to the caller's callback. Only payWay keeps a selection or refuses taps.
 */
package com.obnobex.restaurant.andr.view

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import com.handmark.pulltorefresh.library.rv.BaseRecyclerAdapter
import com.evrinex.base.util.showToast
import com.handmark.pulltorefresh.library.divider.ItemDecorations
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.adapter.DialogBottomAdapter
import com.obnobex.restaurant.andr.adapter.DialogTopRightAdapter
import com.obnobex.restaurant.andr.adapter.PayWayAdapter
import com.obnobex.restaurant.andr.bean.PayWayBean

class DialogRecycleView(context: Context, attributeSet: AttributeSet) :
    RecyclerView(context, attributeSet) {
    /**
     * Assigned only by payWay, so reading it before that call throws
     * UninitializedPropertyAccessException; the other two adapter fields follow the same rule with
     * their own methods.
     */
    private lateinit var payWayAdapter: PayWayAdapter
    private lateinit var dialogBottomAdapter: DialogBottomAdapter
    private lateinit var dialogTopRightAdapter: DialogTopRightAdapter

    init {
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Draws the recycler_item_divider drawable between rows, whichever adapter is active.
        addItemDecoration(
            ItemDecorations.vertical(context)
                .type(0, R.drawable.recycler_item_divider)
                .create()
        )
    }

    /**
     * 支付方式列表
     */
    fun payWay(list: MutableList<PayWayBean>, callBack: (bean: PayWayBean, position: Int) -> Unit) {
        // Calling this again builds a fresh adapter and drops the previous listener along with the
        // old adapter.
        payWayAdapter = PayWayAdapter(context, list)
        adapter = payWayAdapter
        payWayAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun OnItemClick(holder: RecyclerView.ViewHolder) {
                // The item is read from the caller's list at the holder's layout position, so that
                // list must be the one the adapter shows; a disabled method only shows a toast and
                // leaves the selection and callback untouched.
                if (!list[holder.layoutPosition].isEnable) {
                    showToast(context, context.getString(R.string.pmt_pay_un_enable))
                    return
                }
                payWayAdapter.checkedPosition = holder.layoutPosition
                // Redraws every row so the list reflects the new checkedPosition, not just the
                // tapped row.
                payWayAdapter.notifyDataSetChanged()
                // Runs only after the selection is updated, so the callback sees the new checked
                // state.
                callBack.invoke(list[holder.layoutPosition], holder.layoutPosition)
            }
        })

    }

    fun initBottomItems(list: List<String>, callBack: (bean: String, position: Int) -> Unit) {
        dialogBottomAdapter = DialogBottomAdapter(context, list)
        adapter = dialogBottomAdapter
        dialogBottomAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun OnItemClick(holder: RecyclerView.ViewHolder) {
                // Unlike payWay, every tap is forwarded with no enabled check or selection kept.
                callBack.invoke(list[holder.layoutPosition], holder.layoutPosition)
            }
        })
    }

    fun initTopRightItems(list: List<String>, callBack: (bean: String, position: Int) -> Unit) {
        dialogTopRightAdapter = DialogTopRightAdapter(context, list)
        adapter = dialogTopRightAdapter
        dialogTopRightAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun OnItemClick(holder: RecyclerView.ViewHolder) {
               callBack.invoke(list[holder.layoutPosition],holder.layoutPosition)
            }
        })

    }
}
