/*
 * Binds each receiving-address bean to an item_my_receiving_address row showing receiver name,
 * phone and one combined address line, and wires the row's edit and delete icons. Editing starts
 * AddReceivingAddressActivity with the whole bean under the "bean" extra, while deleting hands
 * only the bean's id to delAddress on the hosting MyReceivingAddressActivity. Both clicks check
 * the context's type first, so with any other context they do nothing.
 */
package com.obnobex.restaurant.andr.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.handmark.pulltorefresh.library.rv.BaseRecyclerAdapter
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.activity.AddReceivingAddressActivity
import com.obnobex.restaurant.andr.activity.MyReceivingAddressActivity
import com.obnobex.restaurant.andr.bean.ReceivingAddressBean
import com.obnobex.restaurant.andr.utils.inflate
import com.obnobex.restaurant.andr.utils.singleClick

import com.evrinex.base.BaseActivity

import kotlinx.android.synthetic.main.item_my_receiving_address.view.*

import org.jetbrains.anko.startActivity

class MyReceivingAddressAdapter(context: Context, list: List<ReceivingAddressBean>) : BaseRecyclerAdapter<ReceivingAddressBean, MyReceivingAddressAdapter.ItemViewHolder>(context, list) {
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(parent.inflate(R.layout.item_my_receiving_address))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val bean = itemList[position]
        holder.itemView.apply {
            tvReceiverName.text = bean.username
            tvReceiverPhone.text = bean.phone
            // Joins the address and detail address with a full-width comma, e.g. "Main St" and
            // "Room 5" give "Main St，Room 5".
            tvDetailAddress.text = StringBuilder().apply {
                append(bean.address)
                append("，")
                append(bean.detail_address)
            }
            imvEdit.singleClick {
                if (context is BaseActivity)
                    (context as BaseActivity).startActivity<AddReceivingAddressActivity>(
                            "bean" to bean
                    )
            }
            // Delete needs a MyReceivingAddressActivity context, a narrower check than the
            // BaseActivity check used for edit.
            imvDelete.singleClick {
                if (context is MyReceivingAddressActivity)
                    (context as MyReceivingAddressActivity).delAddress(bean.id)
            }
        }
    }
}
