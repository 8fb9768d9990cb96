/*
 * Lists country area codes, naming each entry in Chinese or English by the app language with its
 * dialling code prefixed by "+", and hands the tapped code back to the calling screen.
 */
package com.obnobex.restaurant.andr.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.evrinex.base.util.language.SPUtilLanguage
import com.handmark.pulltorefresh.library.rv.BaseRecyclerAdapter
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.RestaurantApplication
import com.obnobex.restaurant.andr.bean.AreaCode
import com.obnobex.restaurant.andr.utils.inflate
import kotlinx.android.synthetic.main.item_choose_area_code.view.*

class AreaCodeAdapter(context: Context, list: List<AreaCode>) : BaseRecyclerAdapter<AreaCode, AreaCodeAdapter.ItemViewHolder>(context, list) {

    // Chinese shows the zh name; any other language shows the en name.
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val bean = itemList[position]

        holder.itemView.let { itemView ->
            if (RestaurantApplication.language == SPUtilLanguage.LANGUAGE_CHINESE)
                itemView.tvName.text = bean.zh
            else itemView.tvName.text = bean.en
            // A code of 86 is shown as "+86".
            itemView.tvNum.text = "+${bean.code}"

            itemView.llRoot.setOnClickListener {
                // The item view's context is cast to an Activity, so the adapter must live inside
                // one; the code goes out under the "countryCode" extra with RESULT_OK, and reaches
                // a caller only if this activity was started for a result.
                val activity: Activity = itemView.context as Activity
                activity.setResult(Activity.RESULT_OK,Intent().putExtra("countryCode",bean.code))
                activity.finish()
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ItemViewHolder {
        val rootView = viewGroup.inflate(R.layout.item_choose_area_code, viewGroup, false)
        return ItemViewHolder(rootView)
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
