/*
 * Shows the user's consumption records as a paged pull-to-refresh list. Each pull stores the
 * view's page number in the shared paging params, then calls loadData, which requests that page
 * and adds the rows to the list the adapter was built with. Page 1 replaces the list and later
 * pages append to it. Tapping a row opens the detail screen with that row's bean.
 */
package com.obnobex.restaurant.andr.activity

import android.support.v7.widget.RecyclerView
import com.handmark.pulltorefresh.library.divider.ItemDecorations
import com.handmark.pulltorefresh.library.rv.OnRvRefreshListener
import com.evrinex.base.util.showToast
import com.obnobex.restaurant.andr.BaseCheckLoginActivity
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.adapter.ConsumptionDetailListAdapter
import com.obnobex.restaurant.andr.bean.ConsumptionDetailListBean
import com.obnobex.restaurant.andr.carrier.CarrierConsumptionDetailList
import com.obnobex.restaurant.andr.param.ReqParamsPaging
import com.obnobex.restaurant.andr.request.HandleSidInvalidBaseSubscriber
import com.obnobex.restaurant.andr.request.UserInfoInterface
import com.obnobex.restaurant.andr.utils.isPullDown
import kotlinx.android.synthetic.main.activity_consumption_detail_list.*
import org.jetbrains.anko.startActivity

/**
 * 消费记录
 */
class ConsumptionDetailListActivity: BaseCheckLoginActivity() {
    /**
     * Page state shared by both refresh callbacks and the request callbacks, so a response is
     * judged by the page that was asked for.
     */
    private val reqParamsPaging: ReqParamsPaging = ReqParamsPaging()

    /**
     * Never reassigned, only cleared and filled in place, since the adapter and the click handler
     * both read this same object.
     */
    private val list: MutableList<ConsumptionDetailListBean> = mutableListOf()
    private lateinit var adapter: ConsumptionDetailListAdapter

    override fun setRootView() {
        setContentView(R.layout.activity_consumption_detail_list)
    }

    override fun initWidget() {
        super.initWidget()
        adapter = ConsumptionDetailListAdapter(this, list)

        tvTitle.text = getString(R.string.title_consumption_detail_record)

        ptr_recycler.addItemDecoration(ItemDecorations.grid(this)
                .type(0, R.drawable.recycler_item_divider)
                .create())
        ptr_recycler.adapter = adapter
        // The tapped holder's adapter position indexes straight into the list, so the rows must
        // stay in list order.
        ptr_recycler.setOnItemClickListener { holder ->
            startActivity<ConsumptionDetailActivity>("bean" to list[holder.adapterPosition])
        }
        ptr_recycler.setOnRvRefreshListener(object : OnRvRefreshListener(){
            override fun onPullDownToRefresh(refreshView: RecyclerView?, curPageNo: Int) {
                reqParamsPaging.pageNum = curPageNo
                loadData()
            }

            override fun onPullUpToRefresh(refreshView: RecyclerView?, curPageNo: Int) {
                super.onPullUpToRefresh(refreshView, curPageNo)
                reqParamsPaging.pageNum = curPageNo
                loadData()
            }
        })
    }

    override fun loadData() {
        super.loadData()
        UserInfoInterface.record(this, reqParamsPaging, object : HandleSidInvalidBaseSubscriber<CarrierConsumptionDetailList>(this,true) {
            override fun _onNext(t: CarrierConsumptionDetailList?) {
                t?.let {
                    // Page 1 means a fresh pull-down, so old rows are dropped first; otherwise
                    // they would be shown twice.
                    if(reqParamsPaging.pageNum == 1){
                        list.clear()
                    }
                    list.addAll(it.list)
                    ptr_recycler.isPullDown(reqParamsPaging.pageSize, it.count)
                    adapter.notifyDataSetChanged()
                }

            }

            override fun _onError(code: String?, message: String?) {
                super._onError(code, message)
                message?.let { showToast(this@ConsumptionDetailListActivity, it) }
                // For example, if page 3 fails, curPageNo is set to 3 and pageNum then drops to 2.
                // When page 1 fails, the page number is left as it is.
                if(reqParamsPaging.pageNum > 1){
                    ptr_recycler.curPageNo = reqParamsPaging.pageNum--
                }
                // Ends the pull, so the list can be pulled again.
                ptr_recycler.onRefreshComplete()
            }
        })
    }
}
