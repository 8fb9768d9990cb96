/*
 * Binds a list of orders into rows whose status label and up to three action buttons depend on the
 * order's status, pay status, pay type and evaluation flag. Some button clicks open another
 * screen; others record the order's id in operationId and then cancel it after a confirmation
 * dialog, confirm its receipt, or post a bottom pay-way popup through EventBus. Picking a pay way
 * in that popup dismisses it and starts payment for the recorded id. A successful cancel, receipt
 * or payment posts REFRESH_ORDER_LIST. A successful payment also stores the id in
 * RestaurantApplication.orderId, so the next bind of that row can show the order as paid.
 */
package com.obnobex.restaurant.andr.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.handmark.pulltorefresh.library.rv.BaseRecyclerAdapter
import com.evrinex.base.util.AlertDialogHelper
import com.evrinex.base.util.DialogCallBack
import com.evrinex.base.util.showToast
import com.evrinex.plugin.request.rx.BaseSubscriber
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.RestaurantApplication
import com.obnobex.restaurant.andr.activity.NewTabActivity
import com.obnobex.restaurant.andr.activity.OrderDetailActivity
import com.obnobex.restaurant.andr.activity.OrderEvaluateActivity
import com.obnobex.restaurant.andr.bean.OrderListBean
import com.obnobex.restaurant.andr.bean.PayWayBean
import com.obnobex.restaurant.andr.event.BottomPopWindowEvent
import com.obnobex.restaurant.andr.event.EventConstant
import com.obnobex.restaurant.andr.param.ReqParamsCancelOrder
import com.obnobex.restaurant.andr.param.ReqParamsConfirmReceipt
import com.obnobex.restaurant.andr.param.ReqParamsPay
import com.obnobex.restaurant.andr.pay.IPayCallbackCustom
import com.obnobex.restaurant.andr.pay.ThreePayUtil
import com.obnobex.restaurant.andr.request.OrderInfoInterface
import com.obnobex.restaurant.andr.utils.initData
import com.obnobex.restaurant.andr.utils.inflate
import com.obnobex.restaurant.andr.utils.loadCircleImage
import com.obnobex.restaurant.andr.utils.singleClick
import com.obnobex.restaurant.andr.utils.visible

import kotlinx.android.synthetic.main.dialog_pay_way_bottom.view.*
import kotlinx.android.synthetic.main.item_order_list.view.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

/**
 * Adapter over OrderListBean items. The pay-way popup view and its list are built once per adapter
 * and reused by each "go to pay" click.
 */
class OrderListAdapter(context: Context, list: List<OrderListBean>) :
        BaseRecyclerAdapter<OrderListBean, OrderListAdapter.ItemViewHolder>(context, list) {

    /**
     * Pay-way choices shown in the popup: M_PAY and ALI_PAY. They are filled only when the adapter
     * is given an Activity.
     */
    private val payWayList: MutableList<PayWayBean> = arrayListOf()
    /**
     * Id of the order targeted by the last cancel or pay click, or -1 before any such click. It is
     * read later by goToPay and by the cancel dialog's confirm. A click on another row before
     * confirming therefore changes which order is acted on.
     */
    private var operationId: Int = -1
    /**
     * Popup event for the current pay flow. It is assigned on each pay button click and read when
     * a pay way is picked, so the popup can be dismissed.
     */
    private lateinit var bpwe: BottomPopWindowEvent

    /**
     * Pay-way popup content, inflated once and set as the content view of each
     * BottomPopWindowEvent.
     */
    private lateinit var payWay: View

    init {
        // Inflation uses the Activity's layoutInflater, so the pay-way list and popup view are set
        // up only for an Activity context.
        if (context is Activity) {
            payWayList.initData(context, null,
                    mutableListOf<PayWayBean.Flag>(PayWayBean.Flag.M_PAY, PayWayBean.Flag.ALI_PAY))
            payWay = context.layoutInflater.inflate(R.layout.dialog_pay_way_bottom, null)
            // The pick callback relies on bpwe having been assigned by the pay button click that
            // posted the popup. It closes that popup before starting payment with the chosen flag.
            payWay.rv_dialog_bottom.payWay(payWayList) { payWay, pos ->
                bpwe.popWindow.dissmiss()
                goToPay(payWay.flag)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val bean = itemList[position]
        // Shows a just-paid order as paid even if the refreshed data still reports it unpaid. For
        // example, paying order 42 sets orderId to 42 in goToPay; on the refresh, a bean with id
        // 42, status 0 and pay_status 0 gets pay_status 1 and so shows the cancel button.
        if (bean.status == 0 && bean.pay_status == 0) {
            if (RestaurantApplication.orderId == bean.id) {
                bean.pay_status = 1
                // Resetting to -1 lets only one bind consume the stored id.
                RestaurantApplication.orderId = -1
            }
        }
        holder.itemView.apply {
            rivGoodsImage.loadCircleImage(bean.good_pic, rc = RoundedCorners(20))
            tvShopName.text = bean.shop_name
            // Status -1 is cancelled, 0 pending, 1 receipted, 2 dispatching, 3 and 4 completed.
            // Any other value is labelled cancelled with no buttons. Rows are recycled, so each
            // branch sets the visibility of the buttons it uses.
            when (bean.status) {
                -1 -> {
                    ll_operation_layout.visible(true)
                    btnOperation_1.visible(false)
                    btnOperation_3.visible(false)
                    btnOperation_2.visible(true)
                    btnOperation_2.text = this.context.getString(R.string.order_another_order)
                    btnOperation_2.singleClick {
                        context.startActivity<NewTabActivity>("shopId" to bean.shop_id)
                    }
                    tvStatus.setTextColor(ContextCompat.getColor(context, R.color.text_secondary_2))
                    tvStatus.text = context.getText(R.string.order_status_cancelled)
                }
                0 -> {
                    ll_operation_layout.visible(true)
                    btnOperation_3.visible(false)
                    tvStatus.setTextColor(ContextCompat.getColor(context, R.color.text_secondary_2))
                    tvStatus.text = context.getText(R.string.order_status_pending)
                    when (bean.pay_status) {
                        0 -> {
                            // An unpaid pending order with pay type 0 or 3 only offers cancelling.
                            // Other pay types get a red unpaid label and a pay button instead.
                            if (bean.pay_type == 0 || bean.pay_type == 3) {
                                btnOperation_2.visible(false)
                                btnOperation_1.visible(true)
                                btnOperation_1.text = context.getString(R.string.order_cancel_order)
                                btnOperation_1.singleClick {
                                    // The id is recorded before the dialog opens, because the
                                    // dialog's confirm cancels operationId, not this bean.
                                    operationId = bean.id
                                    showOperationPmt(context.getString(R.string.pmt_cancel_order))
                                }
                            } else {
                                tvStatus.setTextColor(ContextCompat.getColor(context,
                                        R.color.red_deep))
                                tvStatus.text = context.getText(R.string.order_status_unpaid)
                                btnOperation_1.visible(false)
                                btnOperation_2.visible(true)
                                btnOperation_2.text = context.getString(R.string.go_to_pay)
                                btnOperation_2.singleClick {
                                    operationId = bean.id
                                    // A fresh event is built per click and kept in bpwe, so the
                                    // pay-way pick can dismiss this same popup.
                                    bpwe = BottomPopWindowEvent().apply {
                                        setContentView(payWay)
                                        setFlag(EventConstant.BOTTOM_PAY_WAY)
                                    }
                                    EventBus.getDefault().post(bpwe)
                                }
                            }
                        }
                        // Pay status 1 on a pending order, including the local override above,
                        // allows only cancelling.
                        1 -> {
                            btnOperation_2.visible(false)
                            btnOperation_1.visible(true)
                            btnOperation_1.text = context.getString(R.string.order_cancel_order)
                            btnOperation_1.singleClick {
                                operationId = bean.id
                                showOperationPmt(context.getString(R.string.pmt_cancel_order))
                            }
                        }
                        // These pay statuses only offer reordering, which opens NewTabActivity
                        // with the order's shop id.
                        2, 3, 4 -> {
                            btnOperation_1.visible(false)
                            btnOperation_2.visible(true)
                            btnOperation_2.text = context.getString(R.string.order_another_order)
                            btnOperation_2.singleClick {
                                context.startActivity<NewTabActivity>("shopId" to bean.shop_id)
                            }
                        }
                    }
                }
                1 -> {
                    ll_operation_layout.visible(false)
                    tvStatus.setTextColor(ContextCompat.getColor(context, R.color.text_secondary_2))
                    tvStatus.text = context.getText(R.string.order_status_receipted)
                }
                2 -> {
                    ll_operation_layout.visible(true)
                    btnOperation_1.visible(false)
                    btnOperation_2.visible(false)
                    tvStatus.setTextColor(ContextCompat.getColor(context, R.color.dominant_color))
                    tvStatus.text = context.getText(R.string.order_status_dispatching)
                    btnOperation_3.visible(true)
                    btnOperation_3.text = context.getText(R.string.order_confirm_receipt)
                    // Receipt is confirmed straight away, without a confirmation dialog.
                    btnOperation_3.singleClick {
                        confirmReceipt(bean.id)
                    }
                }
                3, 4 -> {
                    ll_operation_layout.visible(true)
                    btnOperation_1.visible(true)
                    btnOperation_3.visible(false)
                    // An unevaluated order opens the evaluation screen. An evaluated one is
                    // labelled as such and opens the order detail instead.
                    when (bean.is_evaluate) {
                        0 -> {
                            btnOperation_1.text = context.getString(R.string.order_evaluate)
                            btnOperation_1.singleClick {
                                context.startActivity<OrderEvaluateActivity>("orderId" to bean.id)
                            }
                        }
                        1 -> {
                            btnOperation_1.text = context.getString(R.string.order_status_evaluated)
                            btnOperation_1.singleClick {
                                context.startActivity<OrderDetailActivity>("orderId" to bean.id)
                            }
                        }
                    }
                    tvStatus.setTextColor(ContextCompat.getColor(context, R.color.text_secondary_2))
                    tvStatus.text = context.getText(R.string.order_status_completed)
                    btnOperation_2.visible(true)
                    btnOperation_2.text = context.getString(R.string.order_another_order)
                    btnOperation_2.singleClick {
                        context.startActivity<NewTabActivity>("shopId" to bean.shop_id)
                    }
                }
                else -> {
                    ll_operation_layout.visible(false)
                    tvStatus.setTextColor(ContextCompat.getColor(context, R.color.text_secondary_2))
                    tvStatus.text = context.getText(R.string.order_status_cancelled)
                }
            }
            tvOrderTime.text = bean.create_time
            // The total is formatted with the monetary format string and the order's ammount.
            tvTotalPrice.text =
                    String.format(context.getString(R.string.monetary_unit_dollar_format), bean.ammount)
        }
    }

    /**
     * Pays for operationId with the chosen way's flag value. ThreePayUtil.payRoute reports the
     * outcome through the callback, and each outcome shows a toast.
     */
    private fun goToPay(payType: PayWayBean.Flag) {
        val reqParam = ReqParamsPay().apply {
            order_id = operationId
            pay_type = payType.v
        }
        ThreePayUtil.payRoute(context, reqParam, object : IPayCallbackCustom {
            override fun fail(message: String) {
                context.showToast(message)
            }

            override fun cancel() {
                context.showToast(context.getString(R.string.cancel))
            }

            override fun success() {
                context.showToast(context.getString(R.string.success))
                // The id is stored before the refresh is posted, so the rebinding in
                // onBindViewHolder can mark the order paid.
                RestaurantApplication.orderId = operationId
                EventBus.getDefault().post(EventConstant.REFRESH_ORDER_LIST)
            }
        })
    }

    /**
     * Sends a cancel request for the given order. On completion it shows a success toast and posts
     * a list refresh; on error it shows the server message when one is present.
     */
    private fun cancelOrder(orderId: Int) {
        val orderReqParam = ReqParamsCancelOrder()
        orderReqParam.order_id = orderId
        OrderInfoInterface.cancelOrder(context, orderReqParam,
                object : BaseSubscriber<Any>(context, true) {
                    // Success feedback comes from onComplete; the response body delivered to
                    // _onNext is ignored.
                    override fun onComplete() {
                        super.onComplete()
                        context.showToast(context.getString(R.string.success))
                        EventBus.getDefault().post(EventConstant.REFRESH_ORDER_LIST)
                    }

                    override fun _onError(code: String?, message: String?) {
                        super._onError(code, message)
                        message?.let { context.showToast(it) }
                    }

                    override fun _onNext(t: Any?) {
                    }
                })
    }

    /**
     * Sends a receipt confirmation for the given order, with the same success, refresh and error
     * handling as cancelOrder.
     */
    private fun confirmReceipt(orderId: Int) {
        val confirmParam = ReqParamsConfirmReceipt()
        confirmParam.order_id = orderId
        OrderInfoInterface.confirmReceipt(context, confirmParam,
                object : BaseSubscriber<Any>(context) {
                    override fun onComplete() {
                        super.onComplete()
                        context.showToast(context.getString(R.string.success))
                        EventBus.getDefault().post(EventConstant.REFRESH_ORDER_LIST)
                    }

                    override fun _onError(code: String?, message: String?) {
                        super._onError(code, message)
                        message?.let { context.showToast(it) }
                    }

                    override fun _onNext(t: Any?) {
                    }
                })
    }

    /**
     * Shows a confirm/cancel dialog with the given prompt. Its confirm always cancels the order in
     * operationId, whatever the prompt says, and its cancel only closes the dialog.
     */
    private fun showOperationPmt(pmtStr: String, dlgFlag: String = "") {
        val alertDialogHelper = AlertDialogHelper.getInstance()
        alertDialogHelper.buildSimpleDialog(context, pmtStr, dlgFlag,
                object : DialogCallBack() {
                    override fun onSure(tag: String) {
                        cancelOrder(operationId)
                    }

                    override fun onCancel(tag: String) {
                        super.onCancel(tag)
                    }
                })
        // The cancel and sure buttons are styled and labelled through the shared helper after the
        // dialog is built.
        alertDialogHelper.setCancelBackground(ContextCompat.getDrawable(context,
                R.drawable.btn_order_operation_white))
        alertDialogHelper.setCancelTextColor(ContextCompat.getColor(context,
                R.color.text_secondary))
        alertDialogHelper.setCancelText(context.getString(R.string.cancel))
        alertDialogHelper.setSureBackGround(ContextCompat.getDrawable(context,
                R.drawable.btn_order_operation_yellow))
        alertDialogHelper.setSureTextColor(ContextCompat.getColor(context, R.color.white))
        alertDialogHelper.setSureText(context.getString(R.string.sure))
    }

    /**
     * Each row inflates item_order_list. Its child views are reached through synthetic properties
     * on itemView in onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(parent.inflate(R.layout.item_order_list))
    }

    /**
     * Plain holder with no fields of its own; binding works on itemView directly.
     */
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
