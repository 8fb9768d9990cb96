/*
 * Shows one order's details: the order id and an optional pay type come from the intent extras,
 * and the order is fetched by id. The response fills the header views and replaces the goods list
 * that the recycler adapter displays. `initWidget` must create the adapter before any response
 * arrives, because the response handler calls `notifyDataSetChanged` on it. After a successful
 * payment through `goToThreePay`, the detail is loaded again and a list-refresh event is posted.
 */
package com.obnobex.restaurant.andr.activity

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import com.blankj.utilcode.util.StringUtils
import com.handmark.pulltorefresh.library.divider.ItemDecorations
import com.evrinex.base.util.showToast
import com.obnobex.restaurant.andr.BaseCheckLoginActivity
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.RestaurantApplication
import com.obnobex.restaurant.andr.adapter.OrderDetailGoodsAdapter
import com.obnobex.restaurant.andr.bean.OrderDetailBean
import com.obnobex.restaurant.andr.bean.PayWayBean
import com.obnobex.restaurant.andr.event.EventConstant
import com.obnobex.restaurant.andr.param.ReqParamsGetOrderDetail
import com.obnobex.restaurant.andr.param.ReqParamsPay
import com.obnobex.restaurant.andr.pay.IPayCallbackCustom
import com.obnobex.restaurant.andr.pay.ThreePayUtil
import com.obnobex.restaurant.andr.request.HandleSidInvalidBaseSubscriber
import com.obnobex.restaurant.andr.request.OrderInfoInterface
import com.obnobex.restaurant.andr.utils.call
import com.obnobex.restaurant.andr.utils.copyText
import com.obnobex.restaurant.andr.utils.singleClick
import com.obnobex.restaurant.andr.utils.visible
import kotlinx.android.synthetic.main.activity_order_detail.*
import org.greenrobot.eventbus.EventBus

class OrderDetailActivity : BaseCheckLoginActivity() {
    /**
     * Stays 0 when the "orderId" extra is missing, and 0 is then sent as the order id in the
     * request.
     */
    private var orderId = 0
    private var threePayType: PayWayBean.Flag = PayWayBean.Flag.MEMBER_PAY

    private val reqParamsGetOrderDetail = ReqParamsGetOrderDetail()

    override fun setRootView() {
        setContentView(R.layout.activity_order_detail)
    }

    override fun initData() {
        super.initData()

        intent?.extras?.apply {
            orderId = getInt("orderId", 0)
            // The cast throws ClassCastException if the extra holds a Serializable of some other
            // type.
            getSerializable("threePayType")?.let { threePayType = it as PayWayBean.Flag }
        }
    }

    override fun initWidget() {
        super.initWidget()
        // Wraps the same `list` instance that `loadData` later clears and refills, so the adapter
        // sees updates without being rebuilt.
        adapter = OrderDetailGoodsAdapter(this, list)
        tvTitle.text = getString(R.string.title_order_detail)

        ptr_recycler.layoutManager = LinearLayoutManager(context).apply { orientation = LinearLayoutManager.VERTICAL }
        ptr_recycler.addItemDecoration(ItemDecorations.vertical(context).type(0, R.drawable.recycler_item_divider).create())
        ptr_recycler.isNestedScrollingEnabled = false
        ptr_recycler.adapter = adapter
    }

    override fun loadData() {
        super.loadData()
        // Set on each call so that a reload after payment queries the same order.
        reqParamsGetOrderDetail.order_id = orderId

        OrderInfoInterface.orderDetail(this, reqParamsGetOrderDetail, object : HandleSidInvalidBaseSubscriber<OrderDetailBean>(this, true) {
            override fun _onNext(t: OrderDetailBean?) {
                t?.apply {
                    tvShopName.text = shop_name
                    // Resets the colour before the branch so a view recoloured by status 2 in an
                    // earlier load does not keep that colour.
                    tvStatus.setTextColor(ContextCompat.getColor(context, R.color.text_secondary_2))
                    // For example, status 3 or 4 shows "completed", and -1 or any unlisted value
                    // such as 5 shows "cancelled".
                    when (status) {
                        -1 -> {
                            tvStatus.text = context.getText(R.string.order_status_cancelled)
                        }
                        0 -> {
                            tvStatus.text = context.getText(R.string.order_status_pending)
                        }
                        1 -> {
                            tvStatus.text = context.getText(R.string.order_status_receipted)
                        }
                        2 -> {
                            tvStatus.setTextColor(ContextCompat.getColor(context, R.color.dominant_color))
                            tvStatus.text = context.getText(R.string.order_status_dispatching)
                        }
                        3, 4 -> {
                            tvStatus.text = context.getText(R.string.order_status_completed)
                        }
                        else -> {
                            tvStatus.text = context.getText(R.string.order_status_cancelled)
                        }
                    }

                    tvOrderTime.text = create_time
                    // With no shop phone numbers, both the number and the contact button are
                    // hidden, so there is no call action to bind.
                    if (shop_tels.isNotEmpty()) {
                        tvOrderDetailRider.text = shop_tels[0]

                        // the first call parameter keeps its default value
                        tvContactRider.singleClick { call(phoneNumber = shop_tels[0]) }
                    } else {
                        tvOrderDetailRider.visible(false)
                        tvContactRider.visible(false)
                    }
                    tvOrderDetailAddress.text = address.receivingAddress
                    tvOrderDetailNo.text = order_number
                    tvCopy.singleClick {
                        // Copies the displayed text, which is the order number set just above.
                        context.copyText(tvOrderDetailNo.text.toString())
                        showToast(this@OrderDetailActivity, getString(R.string.success))
                    }

                    // Treats both null and "" as no remark and hides the whole remark row.
                    if (StringUtils.isEmpty(remark)) {
                        ll_remark.visible(false)
                    } else {
                        ll_remark.visible(true)
                        tvOrderDetailRemark.text = remark
                    }
                    // Clearing before adding makes a reload replace the goods instead of appending
                    // duplicates.
                    list.clear()
                    list.addAll(goods)
                    adapter.notifyDataSetChanged()
                }
            }

            override fun _onError(code: String?, message: String?) {
                super._onError(code, message)
                message?.let { showToast(this@OrderDetailActivity, it) }
            }
        })
    }

    /**
     * Builds a pay request from the given type and order id and hands it to
     * `ThreePayUtil.payRoute`, which reports back through the callbacks below.
     */
    private fun goToThreePay(context: Context, payType: Int, payOrderId: Int) {
        val pay = ReqParamsPay().apply {
            pay_type = payType
            order_id = payOrderId
        }
        ThreePayUtil.payRoute(context, pay, object : IPayCallbackCustom {
            override fun fail() {
                super.fail()
            }

            override fun fail(message: String) {
                showToast(this@OrderDetailActivity, message)
            }

            override fun cancel() {
                showToast(this@OrderDetailActivity, getString(R.string.cancel))
            }

            override fun success() {
                // Stores the paid order id on the application object, then reloads this screen so
                // the new status shows.
                RestaurantApplication.orderId = payOrderId
                loadData()
                // Other screens listening on the default EventBus receive this constant and can
                // refresh their order lists.
                EventBus.getDefault().post(EventConstant.REFRESH_ORDER_LIST)
            }
        })
    }

    /**
     * A lateinit property, so any access before `initWidget` assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: OrderDetailGoodsAdapter
    val list: MutableList<OrderDetailBean.Goods> = mutableListOf()
}
