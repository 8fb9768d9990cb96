/*
 * Shows one tab of orders as a paged pull-to-refresh list. The tab index from newInstance goes
 * into the arguments, then into pageFlag, then into the request type. reqParams carries the page
 * number between the refresh listener, loadData and the EventBus handler. Results go into
 * orderList, which the adapter shares, so page 1 replaces the list and later pages are added to
 * it. Taps open either the order details or the payment screen, depending on two status fields.
 */
package com.obnobex.restaurant.andr.fragment

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.LinearLayout

import com.handmark.pulltorefresh.library.rv.BaseRecyclerAdapter
import com.handmark.pulltorefresh.library.rv.OnRvRefreshListener
import com.evrinex.base.BaseFragment
import com.evrinex.base.util.showToast
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.activity.OrderDetailActivity
import com.obnobex.restaurant.andr.activity.ToBePaidActivity
import com.obnobex.restaurant.andr.adapter.OrderListAdapter
import com.obnobex.restaurant.andr.bean.OrderListBean
import com.obnobex.restaurant.andr.carrier.CarrierOrderList
import com.obnobex.restaurant.andr.event.EventConstant
import com.obnobex.restaurant.andr.param.ReqParamsGetOrderList
import com.obnobex.restaurant.andr.request.HandleSidInvalidBaseSubscriber
import com.obnobex.restaurant.andr.request.OrderInfoInterface
import com.obnobex.restaurant.andr.utils.isPullDown
import com.obnobex.restaurant.andr.view.CustomGridItemDecoration

import kotlinx.android.synthetic.main.fragment_order_list.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.support.v4.startActivity

/**
 * 订单列表
 */
class OrderListFragment : BaseFragment() {


    /**
     * This list is shared with the adapter and changed in place, never reassigned, so
     * notifyDataSetChanged picks up each change.
     */
    private val orderList = mutableListOf<OrderListBean>()
    /**
     * Assigned only in initWidget, but loadData and the event handler both read it, so initWidget
     * must run before either of them.
     */
    private lateinit var reqParams: ReqParamsGetOrderList

    private lateinit var adapter: OrderListAdapter

    companion object {
        private var PAGE_FLAG = "pageFlag"

        fun newInstance(flag: Int): OrderListFragment {
            val fragment = OrderListFragment()
            val bundle = Bundle()
            with(bundle) {
                putInt(PAGE_FLAG, flag)
            }
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * Read from the arguments in initData and stays 0 when there are none; initWidget reads it, so
     * it must be set before then.
     */
    private var pageFlag: Int = 0

    override fun initRootViewResource(): Int {
        return R.layout.fragment_order_list
    }

    override fun initData() {
        super.initData()
        arguments?.let {
            pageFlag = it.getInt(PAGE_FLAG)
        }
    }


    override fun initWidget() {
        super.initWidget()

        reqParams = ReqParamsGetOrderList()

        // Flags 0, 1 and 2 map to the same request type, and any other flag leaves type at the
        // value ReqParamsGetOrderList gives it.
        when (pageFlag) {
            0 -> {
                reqParams.type = 0
            }
            1 -> {
                reqParams.type = 1
            }
            2 -> {
                reqParams.type = 2
            }
        }

        adapter = OrderListAdapter(cxt, orderList)

        val linearLayoutManager = LinearLayoutManager(cxt)
        linearLayoutManager.orientation = LinearLayout.VERTICAL
        rootView.ptr_recycler.refreshableView.layoutManager = linearLayoutManager

        rootView.ptr_recycler.addItemDecoration(
            CustomGridItemDecoration.Builder(cxt)
                .setVerticalSpan(0f)
                .setHorizontalSpan(20f)
                .setColor(ContextCompat.getColor(cxt, R.color.divider_gray))
                .setShowLastLine(false)
                .build()
        )
        rootView.ptr_recycler.adapter = adapter

        rootView.ptr_recycler.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun OnItemClick(holder: RecyclerView.ViewHolder) {
                // adapterPosition can index orderList directly because the adapter is built over
                // the same list.
                val item = orderList[holder.adapterPosition]

                // A non-zero status opens the details. With status 0, a non-zero pay_status also
                // opens the details. Only status 0 with pay_status 0 opens ToBePaidActivity, which
                // also gets the shop id.
                if (item.status != 0) {
                    startActivity<OrderDetailActivity>("orderId" to item.id)
                } else {
                    if (item.pay_status != 0) {//跳订单详情
                        startActivity<OrderDetailActivity>("orderId" to item.id)
                    } else {
                        startActivity<ToBePaidActivity>(
                            "orderId" to item.id,
                            "shopId" to item.shop_id
                        )
                    }

                }
            }

        })


        rootView.ptr_recycler.setOnRvRefreshListener(object : OnRvRefreshListener() {
            // Both directions request the page number the list widget supplies; when that number
            // is 1, loadData clears the list first.
            override fun onPullDownToRefresh(refreshView: RecyclerView?, curPageNo: Int) {
                reqParams.pageNum = curPageNo
                loadData()
            }

            override fun onPullUpToRefresh(refreshView: RecyclerView?, curPageNo: Int) {
                super.onPullUpToRefresh(refreshView, curPageNo)
                reqParams.pageNum = curPageNo
                loadData()
            }
        })
    }


    override fun loadData() {
        super.loadData()
        OrderInfoInterface.orderList(cxt, reqParams, object : HandleSidInvalidBaseSubscriber<CarrierOrderList>(cxt, true) {
            override fun _onNext(t: CarrierOrderList?) {
                when (t) {
                    null -> {
                        // Page 1 is never stepped back. On a later page the post-decrement passes
                        // the current number to setCurPageNo and then lowers reqParams.pageNum:
                        // page 3 calls setCurPageNo(3) and leaves pageNum at 2.
                        if (reqParams.pageNum > 1) {
                            rootView.ptr_recycler.setCurPageNo(reqParams.pageNum--)
                        }
                        rootView.ptr_recycler.onRefreshComplete()
                    }
                    else -> {
                        if (reqParams.pageNum == 1) {
                            orderList.clear()
                        }
                        orderList.addAll(t.list)

                        // Passes the page size and the total count from the server to the list
                        // widget's isPullDown extension.
                        rootView.ptr_recycler.isPullDown(reqParams.pageSize, t.count)

                        adapter.notifyDataSetChanged()

                    }
                }

            }

            override fun _onError(code: String?, message: String?) {
                super._onError(code, message)
                // A toast appears only when the server sent a message; the rollback below matches
                // the null-result branch.
                message?.let { cxt.showToast(message) }

                if (reqParams.pageNum > 1) {
                    rootView.ptr_recycler.setCurPageNo(reqParams.pageNum--)
                }
                rootView.ptr_recycler.onRefreshComplete()
            }

        })

    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread. Each registered tab instance receives
     * it, so one REFRESH_ORDER_LIST reloads every tab that exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: String) {
        // Both reload from page 1 so the old list is replaced.
        if (event == EventConstant.REFRESH_ORDER_LIST) {
            reqParams.pageNum = 1
            loadData()
        } else if (event == EventConstant.LOGIN_SUCCESS) {
            reqParams.pageNum = 1
            loadData()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
