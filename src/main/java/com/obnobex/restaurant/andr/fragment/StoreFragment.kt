/*
 * Shows a store's phone, business hours, address and a two-column grid of environment images.
 * initData creates the adapter over storeImgList, initWidget attaches it to the RecyclerView2, and
 * fillData later writes the text fields and refills that same list in place.
 */
package com.obnobex.restaurant.andr.fragment

import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.widget.TextView

import com.handmark.pulltorefresh.library.rv.RecyclerView2
import com.evrinex.base.BaseFragment
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.adapter.StoreImgsAdapter
import com.obnobex.restaurant.andr.bean.StoreDetailBean
import com.obnobex.restaurant.andr.view.CustomGridItemDecoration

import org.jetbrains.anko.find

class StoreFragment : BaseFragment() {
    /**
     * Backing list handed to storeImgsAdapter; fillData changes its contents in place so the
     * adapter keeps seeing the same list.
     */
    private val storeImgList: MutableList<String> = ArrayList()

    private lateinit var storeImgsAdapter: StoreImgsAdapter

    /**
     * 加载框架布局资源
     */

    override fun initRootViewResource(): Int {
        return R.layout.fragment_store
    }


    override fun initData() {
        super.initData()
        // Must run before initWidget reads storeImgsAdapter, because reading an unset lateinit
        // property throws.
        storeImgsAdapter = StoreImgsAdapter(cxt, storeImgList)
    }


    override fun initWidget() {
        super.initWidget()
        rootView.find<RecyclerView2>(R.id.recycle_view).layoutManager = GridLayoutManager(cxt, 2)
        rootView.find<RecyclerView2>(R.id.recycle_view).addItemDecoration(CustomGridItemDecoration.Builder(cxt)
                .setColor(ContextCompat.getColor(cxt, R.color.white))
                .setVerticalSpan(10f).setHorizontalSpan(10f)
                .setShowLastLine(false).build())
        rootView.find<RecyclerView2>(R.id.recycle_view).adapter = storeImgsAdapter
    }


    fun fillData(storeDetailBean: StoreDetailBean) {
        // Only the first number in tels is shown; view!! throws if fillData is called while the
        // fragment has no view.
        if (storeDetailBean.tels.isNotEmpty()) {
            view!!.find<TextView>(R.id.tv_phone).text = storeDetailBean.tels[0]
        }
        // Joins the two times with a dash, e.g. 10:00 and 22:00 give 10:00-22:00.
        view!!.find<TextView>(R.id.tv_business_time).text = "${storeDetailBean.start_time}-${storeDetailBean.end_time}"
        view!!.find<TextView>(R.id.tv_address).text = storeDetailBean.address

        // An empty thumbnail list leaves the images already shown in place.
        if (storeDetailBean.environment_thumbs.isNotEmpty()) {
            storeImgList.clear()
            storeImgList.addAll(storeDetailBean.environment_thumbs)
            storeImgsAdapter.notifyDataSetChanged()
        }
    }
}
