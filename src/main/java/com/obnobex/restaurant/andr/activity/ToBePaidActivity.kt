/*
 * Shows an unpaid order with a pull-to-refresh list of recommended shops below it, and lets the
 * user cancel the order, pay it or edit its remark. initData reads the order and shop ids and
 * builds the adapter over hotList. initWidget wires the list, the refresh listener, the three
 * operation buttons and the payment-method list, and loadData fetches a page into hotList.
 * Pull-down and pull-up share reqParamsPaging, so whichever gesture runs last sets the page
 * number. A cancelled order switches the buttons to a cancelled layout. A successful payment, or
 * RESULT_OK for request code 9, opens the order detail, posts REFRESH_ORDER_LIST and closes this
 * screen.
 */
package com.obnobex.restaurant.andr.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ScrollView
import com.blankj.utilcode.util.StringUtils
import com.example.zhouwei.library.CustomPopWindow
import com.handmark.pulltorefresh.library.rv.BaseRecyclerAdapter
import com.handmark.pulltorefresh.library.rv.OnSvRefreshListener
import com.evrinex.base.BaseActivity
import com.evrinex.base.util.AlertDialogHelper
import com.evrinex.base.util.DialogCallBack
import com.evrinex.base.util.showToast
import com.evrinex.plugin.request.rx.BaseSubscriber
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.RestaurantApplication
import com.obnobex.restaurant.andr.adapter.SearchShopsAdapter
import com.obnobex.restaurant.andr.bean.ShopListBean
import com.obnobex.restaurant.andr.bean.PayWayBean
import com.obnobex.restaurant.andr.carrier.CarrierHomeLikeGoodsList
import com.obnobex.restaurant.andr.event.EventConstant
import com.obnobex.restaurant.andr.param.ReqParamsCancelOrder
import com.obnobex.restaurant.andr.param.ReqParamsChangeOrderRemark
import com.obnobex.restaurant.andr.param.ReqParamsPaging
import com.obnobex.restaurant.andr.param.ReqParamsPay
import com.obnobex.restaurant.andr.pay.IPayCallbackCustom
import com.obnobex.restaurant.andr.pay.ThreePayUtil
import com.obnobex.restaurant.andr.request.FoodHomePageInterface
import com.obnobex.restaurant.andr.request.OrderInfoInterface
import com.obnobex.restaurant.andr.utils.CancelOrderClickableSpan
import com.obnobex.restaurant.andr.utils.inflate
import com.obnobex.restaurant.andr.utils.initData
import com.obnobex.restaurant.andr.utils.initSpanString
import com.obnobex.restaurant.andr.utils.isPullDown
import com.obnobex.restaurant.andr.utils.showCenterDialog
import com.obnobex.restaurant.andr.utils.singleClick
import com.obnobex.restaurant.andr.utils.singleClickMoreView
import com.obnobex.restaurant.andr.utils.visible
import com.obnobex.restaurant.andr.utils.createCustomPopWindow
import com.obnobex.restaurant.andr.view.CustomGridItemDecoration
import com.obnobex.restaurant.andr.view.DialogRecycleView
import kotlinx.android.synthetic.main.activity_to_be_paid.*
import kotlinx.android.synthetic.main.dialog_edit_remark.view.*
import kotlinx.android.synthetic.main.dialog_pay_way_bottom.view.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class ToBePaidActivity : BaseActivity() {

    /**
     * Used as order_id in the cancel, status, remark and pay requests, and passed to
     * OrderDetailActivity; it stays 0 if the launching intent omits it.
     */
    private var orderId = 0
    /**
     * Passed to NewTabActivity when the user orders again from the cancelled layout.
     */
    private var shopId = 0
    /**
     * Backing list shared by hotAdapter and both refresh callbacks, which clear or append to it in
     * place and then notify the adapter.
     */
    private val hotList = mutableListOf<ShopListBean>()
    private var hotAdapter: SearchShopsAdapter? = null
    /**
     * Holds the page number that both refresh callbacks overwrite before a request; pageSize is
     * read back to decide whether a response replaces the list.
     */
    private val reqParamsPaging = ReqParamsPaging()
    /**
     * Set on pull-down and cleared in handleRequest once the request counter drops below 1.
     */
    private var isRefreshing = false
    /**
     * Decremented by handleRequest; starting from 0, the first finished request takes it to -1,
     * which ends the refresh.
     */
    private var requestCount = 0

    override fun setRootView() = setContentView(R.layout.activity_to_be_paid)

    override fun initData() {
        super.initData()
        // A null intent or missing extras leave both ids at 0, because getInt falls back to 0.
        intent?.extras?.let {
            orderId = it.getInt("orderId", 0)
            shopId = it.getInt("shopId", 0)
        }
        // Created here so initWidget can attach it; it wraps hotList itself, not a copy, so later
        // changes show up after notifyDataSetChanged.
        hotAdapter = SearchShopsAdapter(this, hotList)
    }

    override fun initWidget() {
        super.initWidget()
        tvTitle.text = getString(R.string.order_waiting_pay)
        ptr_recycler_hot.layoutManager = LinearLayoutManager(this).apply { orientation = LinearLayoutManager.VERTICAL }
        ptr_recycler_hot.addItemDecoration(CustomGridItemDecoration.Builder(this).setColor(ContextCompat.getColor(this, R.color.divider_gray)).setHorizontalSpan(1.0f).setShowLastLine(false).build())
        ptr_recycler_hot.adapter = hotAdapter
        ptr_recycler_hot.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun OnItemClick(holder: RecyclerView.ViewHolder) {
                // The clicked row's adapterPosition indexes hotList directly, so the list and
                // adapter must stay in step.
                val bean = hotList[holder.adapterPosition]
                if (context is BaseActivity) {
                    (context as BaseActivity).startActivity<NewTabActivity>("shopId" to bean.id)
                }
            }
        })
        val refreshListener = object :
            OnSvRefreshListener() {
            // A pull-down only records the page and reuses loadData, whose callbacks end the
            // refresh through handleRequest.
            override fun onPullDownToRefresh(scrollView: ScrollView?, curPageNo: Int) {
                this@ToBePaidActivity.isRefreshing = true
                reqParamsPaging.pageNum = curPageNo
                loadData()
            }

            // A pull-up requests the next page with its own subscriber, which does not go through
            // handleRequest or requestCount.
            override fun onPullUpToRefresh(scrollView: ScrollView?, curPageNo: Int) {
                super.onPullUpToRefresh(scrollView, curPageNo)
                reqParamsPaging.pageNum = curPageNo
                FoodHomePageInterface.recommend(this@ToBePaidActivity, reqParamsPaging, object : BaseSubscriber<CarrierHomeLikeGoodsList>(context) {
                    override fun _onNext(t: CarrierHomeLikeGoodsList?) {
                        t?.let {
                            // When isPullDown reports true for this page size and total count, the
                            // old rows are dropped before the new page is appended; otherwise the
                            // page is added after the existing rows.
                            if (ptrScrollView.isPullDown(reqParamsPaging.pageSize, it.count)) hotList.clear()
                            hotList.addAll(it.list)
                            hotAdapter?.notifyDataSetChanged()
                        }
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }

                    override fun _onError(code: String?, message: String?) {
                        super._onError(code, message)
                        // Page 1 is never rolled back; for a later page the postfix decrement
                        // writes the current number to the view and then lowers the request page,
                        // e.g. pageNum 3 gives curPageNo 3 and pageNum 2.
                        if (reqParamsPaging.pageNum > 1) {
                            with(reqParamsPaging) {
                                ptrScrollView.curPageNo = pageNum--
                            }
                        }
                        ptrScrollView.onRefreshComplete()
                        message?.let { showToast(this@ToBePaidActivity, message) }
                    }
                })
            }
        }
        with(ptrScrollView) { setOnSvRefreshListener(refreshListener) }

        // Binds the buttons for the pending state (code 0, status 0), so cancel, pay and remark
        // are active on first display.
        handleOperationBtn(0, 0)

        // Only mobile pay and Alipay are offered.
        payWayList.initData(this, null, mutableListOf(PayWayBean.Flag.M_PAY, PayWayBean.Flag.ALI_PAY))
        // When a method is chosen the popup is closed first and then payment starts with that
        // method's flag; customPopWindow must already exist, which only the pay button's click
        // ensures.
        payWay.rv_dialog_bottom.payWay(payWayList, { payWay: PayWayBean, _: Int ->
            customPopWindow.dissmiss()
            goToPay(payWay.flag)})
    }

    /**
     * Code 0 with status 0 wires the pending buttons, code -1 rebuilds the screen as cancelled,
     * and every other code or status opens the order detail instead.
     */
    private fun handleOperationBtn(code: Int, status: Int) = when (code) {
        0 -> {
            when (status) {
                0 -> {
                    btnOperation_1.singleClick { showOperationPmt(getString(R.string.pmt_cancel_order)) }
                    btnOperation_2.singleClick {
                        // Each tap builds a new popup from the same lazily inflated payWay view
                        // and keeps it for the dismiss in the payment-method callback.
                        customPopWindow = createCustomPopWindow(rootView, payWay)
                    }
                    btnOperation_3.singleClick { editRemarkDialog() }
                }
                else -> startActivity<OrderDetailActivity>("orderId" to orderId)
            }
        }

        -1 -> {
            // The cancelled layout reuses the same three buttons: the first goes back to browsing,
            // the second is hidden and the third orders again from shopId.
            tv_order_note.text = getString(R.string.order_canceled)
            tv_sub_title.text = getString(R.string.order_canceled_note)
            btnOperation_1.text = getString(R.string.order_look_other)
            btnOperation_1.singleClick { lookOther() }
            btnOperation_2.visible(false)
            btnOperation_3.text = getString(R.string.order_another_order)
            btnOperation_3.singleClick { otherOrder() }
        }

        else -> startActivity<OrderDetailActivity>("orderId" to orderId)
    }

    override fun loadData() {
        super.loadData()
        // Unlike the pull-up path, both completion and error here go through handleRequest, which
        // ends the refresh and dismisses the progress dialog.
        FoodHomePageInterface.recommend(this, reqParamsPaging, object : BaseSubscriber<CarrierHomeLikeGoodsList>(
            context, true
        ) {
            override fun _onNext(t: CarrierHomeLikeGoodsList?) {
                t?.let {
                    // Same replace-or-append rule as the pull-up callback, driven by the page
                    // number the caller set.
                    if (ptrScrollView.isPullDown(reqParamsPaging.pageSize, it.count)) hotList.clear()
                    hotList.addAll(it.list)
                    hotAdapter?.notifyDataSetChanged()
                }
            }

            override fun onComplete() {
                super.onComplete()
                handleRequest()
            }

            override fun _onError(code: String?, message: String?) {
                super._onError(code, message)
                handleRequest()
                message?.let { showToast(this@ToBePaidActivity, message) }
            }
        })
    }

    private fun handleRequest() {
        // The pre-decrement means any counter value of 1 or less ends the refresh on this call.
        if (--requestCount < 1) {
            ptrScrollView.onRefreshComplete()
            dismissProcessDialog()
            isRefreshing = false
        }
    }

    /*取消订单*/
    private fun cancelOrder(orderId: Int) {
        // Cancel and status requests both carry only order_id, so they share the cancel parameter
        // type.
        val params = ReqParamsCancelOrder().apply { order_id = orderId }
        OrderInfoInterface.cancelOrder(context, params, object : BaseSubscriber<Any>(context, true) {
            override fun onComplete() {
                super.onComplete()
                showToast(context, context.getString(R.string.success))
                EventBus.getDefault().post(EventConstant.REFRESH_ORDER_LIST)
                // After the server confirms, the screen is rebuilt in place as cancelled rather
                // than closed, and order lists elsewhere are told to refresh through the event
                // bus.
                handleOperationBtn(-1, 0)
            }

            override fun _onError(code: String?, message: String?) {
                super._onError(code, message)
                message?.let { showToast(context, message) }
            }

            override fun _onNext(t: Any?) {}
        })
    }

    //订单状态
    private fun orderStatus(orderId: Int) {
        val params = ReqParamsCancelOrder().apply { order_id = orderId }
        OrderInfoInterface.orderStatus(context, params, object : BaseSubscriber<Any>(context, true) {
            override fun onComplete() {
                super.onComplete()
                showToast(context, context.getString(R.string.success))
                EventBus.getDefault().post(EventConstant.REFRESH_ORDER_LIST)
            }

            override fun _onError(code: String?, message: String?) {
                super._onError(code, message)
                // A null error code is ignored; 200003 returns the screen to the pending buttons,
                // while 200002 and any other code open the order detail.
                if (code != null) {
                    when (code) {
                        "200002" -> startActivity<OrderDetailActivity>("orderId" to orderId)
                        "200003" -> handleOperationBtn(0, 0)
                        else -> startActivity<OrderDetailActivity>("orderId" to orderId)
                    }
                }
            }

            override fun _onNext(t: Any?) {}
        })
    }

    /*再去看看*/
    private fun lookOther() {
        // Posts GO_TO_HOME before opening MainActivity and then closes this screen, so the stack
        // does not return here.
        EventBus.getDefault().post(EventConstant.GO_TO_HOME)
        context.startActivity<MainActivity>()
        finish()
    }

    /*再来一单*/
    private fun otherOrder() {
        // Opens the shop again by its id, asks listeners to go home, then closes this screen.
        context.startActivity<NewTabActivity>("shopId" to shopId)
        EventBus.getDefault().post(EventConstant.GO_TO_HOME)
        finish()
    }

    /*发起支付*/
    private fun goToPay(payType: PayWayBean.Flag) {
        // pay_type takes the flag's v value, so the request uses whatever code that flag defines.
        val params = ReqParamsPay().apply {
            order_id = orderId
            pay_type = payType.v
        }

        // Failure and cancel only show a toast and leave the user on this screen to try again.
        ThreePayUtil.payRoute(context, params, callback = object : IPayCallbackCustom {
            override fun fail(message: String) {
                showToast(context, message)
            }

            override fun cancel() {
                showToast(context, context.getString(R.string.cancel))
            }

            override fun success() {
                // Stores the paid order id in the application object before this activity
                // finishes, so it outlives the screen.
                RestaurantApplication.orderId = orderId
                showToast(context, context.getString(R.string.success))
                startActivity<OrderDetailActivity>("orderId" to orderId) //注意：此处不要添加startActivityForResult()
                EventBus.getDefault().post(EventConstant.REFRESH_ORDER_LIST)
                finish()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only request code 9 is handled; RESULT_OK repeats the payment-success flow, and any
            // other result asks the server for the order status, which decides the next screen.
            9 -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        startActivity<OrderDetailActivity>("orderId" to orderId)
                        EventBus.getDefault().post(EventConstant.REFRESH_ORDER_LIST)
                        this@ToBePaidActivity.finish()
                    }

                    else -> orderStatus(orderId)
                }
            }
        }
    }

    /**
     * dlgFlag is passed to the dialog builder and returned as the tag in the callbacks; confirming
     * always cancels the current orderId, whatever pmtStr says.
     */
    private fun showOperationPmt(pmtStr: String, dlgFlag: String = "") {
        AlertDialogHelper.getInstance()
            .buildSimpleDialog(context, pmtStr, dlgFlag, object : DialogCallBack() {
                override fun onSure(tag: String) {
                    cancelOrder(orderId)
                }

                override fun onCancel(tag: String) {
                    super.onCancel(tag)
                }
            })
            .setCancelBackground(ContextCompat.getDrawable(this@ToBePaidActivity, R.drawable.btn_order_operation_white))
            .setCancelTextColor(ContextCompat.getColor(this@ToBePaidActivity, R.color.text_secondary))
            .setCancelText(context.getString(R.string.look_again))
            .setSureBackGround(ContextCompat.getDrawable(this, R.drawable.btn_order_operation_yellow))
            .setSureTextColor(ContextCompat.getColor(this, R.color.white))
            .setSureText(context.getString(R.string.sure_cancel))
            .showNoteTip().initSpanString(context.getString(R.string.pmt_cancel_order_note_1), context.getString(R.string.pmt_cancel_order_note_2), CancelOrderClickableSpan(this, R.color.yellow_deep))
    }

    /*编辑备注Dialog*/
    private val replyView: View by lazy { rootView.inflate(R.layout.dialog_edit_remark) }
    /**
     * One dialog instance is created on first use and reused each time the remark editor opens.
     */
    private val replyViewDialog: AlertDialog by lazy { AlertDialog.Builder(context, R.style.dialog1).create() }

    /**
     * Inflated once and shared by every popup the pay button builds and by the payment-method list
     * bound in initWidget.
     */
    private val payWay: View by lazy { rootView.inflate(R.layout.dialog_pay_way_bottom) }
    private val payWayList = mutableListOf<PayWayBean>()
    /**
     * Assigned only in the pay button handler; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var customPopWindow: CustomPopWindow

    private fun editRemarkDialog() {
        replyView.let {
            it.showCenterDialog(replyViewDialog, false)
            // The close icon and cancel button both just dismiss the dialog without sending
            // anything.
            singleClickMoreView({ replyViewDialog.dismiss() }, it.imv_close, it.btn_cancel)

            it.btn_sure.singleClick {
                // An empty or whitespace-only remark is rejected with a hint, and the dialog stays
                // open.
                if (StringUtils.isTrimEmpty(replyView.et_reply_content.text.toString()) || StringUtils.isSpace(replyView.et_reply_content.text.toString())) {
                    showToast(this@ToBePaidActivity, getString(R.string.hint_remark))
                } else {
                    // The text is sent as typed, without trimming.
                    val params = ReqParamsChangeOrderRemark().apply {
                        order_id = orderId
                        remark = replyView.et_reply_content.text.toString()
                    }
                    OrderInfoInterface.changeRemark(context, params, object : BaseSubscriber<Any>(context) {
                        override fun onComplete() {
                            super.onComplete()
                            showToast(this@ToBePaidActivity, context.getString(R.string.success))
                            // The dialog is closed only after the server confirms; on error it
                            // stays open with the entered text and a toast shows the message.
                            replyViewDialog.dismiss()
                        }

                        override fun _onNext(t: Any?) {
                        }

                        override fun _onError(code: String?, message: String?) {
                            super._onError(code, message)
                            message?.let { showToast(this@ToBePaidActivity, message) }
                        }
                    })
                }
            }
        }
    }

}
