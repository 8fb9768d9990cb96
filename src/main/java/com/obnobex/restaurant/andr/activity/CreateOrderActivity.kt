/*
 * Shows a checkout screen for goods passed in by intent, lets the user choose a delivery address
 * and a pay way, and submits the order. initData copies the intent's goods into cartGoodsListShow
 * and starts reqParams on the ALI_PAY pay type. initWidget binds the list, the address picker and
 * the pay-way popup, and loadData fetches the default address and the member balance. Cart totals
 * arrive as CreateOrderEvent on EventBus, registered in setRootView and unregistered in onDestroy,
 * and are kept in num and ammount for submit. submit fills reqParams from the views, checks the
 * address and the distance, posts the order, then either finishes here or hands off to
 * ThreePayUtil.
 */
package com.obnobex.restaurant.andr.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.StringUtils
import com.example.zhouwei.library.CustomPopWindow
import com.handmark.pulltorefresh.library.divider.ItemDecorations
import com.jointem.baidu_lbs.util.BdDistance
import com.evrinex.base.util.showToast
import com.evrinex.plugin.request.rx.BaseSubscriber
import com.evrinex.plugin.request.util.GsonUtils
import com.obnobex.restaurant.andr.BaseCheckLoginActivity
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.RestaurantApplication
import com.obnobex.restaurant.andr.adapter.CartGoodsAdapter
import com.obnobex.restaurant.andr.bean.CartGoodsListBean
import com.obnobex.restaurant.andr.bean.CategoryListBean
import com.obnobex.restaurant.andr.bean.CreateOrderResultBean
import com.obnobex.restaurant.andr.bean.MyAmountBean
import com.obnobex.restaurant.andr.bean.PayWayBean
import com.obnobex.restaurant.andr.bean.ReceivingAddressBean
import com.obnobex.restaurant.andr.event.CreateOrderEvent
import com.obnobex.restaurant.andr.event.EventConstant
import com.obnobex.restaurant.andr.param.ReqParamsCancelOrder
import com.obnobex.restaurant.andr.param.ReqParamsCheckToken
import com.obnobex.restaurant.andr.param.ReqParamsPay
import com.obnobex.restaurant.andr.param.ReqParamsSubmitOrder
import com.obnobex.restaurant.andr.pay.IPayCallbackCustom
import com.obnobex.restaurant.andr.pay.ThreePayUtil
import com.obnobex.restaurant.andr.request.AppInitInterface
import com.obnobex.restaurant.andr.request.HandleSidInvalidBaseSubscriber
import com.obnobex.restaurant.andr.request.OrderInfoInterface
import com.obnobex.restaurant.andr.request.UserInfoInterface
import com.obnobex.restaurant.andr.utils.createCustomPopWindow
import com.obnobex.restaurant.andr.utils.inflate
import com.obnobex.restaurant.andr.utils.initData
import com.obnobex.restaurant.andr.utils.singleClick
import com.obnobex.restaurant.andr.utils.visible

import kotlinx.android.synthetic.main.activity_create_order.*
import kotlinx.android.synthetic.main.dialog_pay_way_bottom.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import java.util.Locale

class CreateOrderActivity : BaseCheckLoginActivity() {
    override fun setRootView() {
        setContentView(R.layout.activity_create_order)
        // Registering here pairs with the unregister in onDestroy; without it onMessageEvent never
        // runs and num and ammount stay 0 when submit reads them.
        EventBus.getDefault().register(this)
    }

    /**
     * Inflated once on first use and reused for every popup, so the pay-way list keeps its adapter
     * and its selection between openings.
     */
    private val payWay: View by lazy {
        rootView.inflate(R.layout.dialog_pay_way_bottom)
    }
    /**
     * Filled in initWidget with four pay flags; loadData later writes the member balance into the
     * MEMBER_PAY entry.
     */
    private val payWayList = ArrayList<PayWayBean>()
    /**
     * Request code for the address chooser; onActivityResult matches the result on this value.
     */
    private val requestCodeGetAddress = 1
    /**
     * Assigned only when the pay-way name is tapped; the pay-way item callback dismisses it, which
     * is safe because the list can only be tapped inside that popup.
     */
    private lateinit var customPopWindow: CustomPopWindow
    private lateinit var cartGoodsAdapter: CartGoodsAdapter
    private val cartGoodsListShow = mutableListOf<CartGoodsListBean>()

    /**
     * Collects every order field: pay_type from the popup, coordinates from the address callbacks,
     * and the rest in submit.
     */
    private lateinit var reqParams: ReqParamsSubmitOrder
    private var mOrderId: Int = -1
    /**
     * Filled in initData from the "beanList" extra and given to the adapter next to the converted
     * display list.
     */
    private lateinit var goodsItemEntities: MutableList<CategoryListBean.GoodsListBean>
    var shopId: Int = 0
    private lateinit var shopName: String
    /**
     * Item count from the latest CreateOrderEvent; 0 until the first event.
     */
    private var num: Int = 0
    /**
     * Total price from the latest CreateOrderEvent, sent as the order amount.
     */
    private var ammount: Double = 0.0
    /**
     * Read from the "distance" extra; submit multiplies it by 1000 before comparing it with the
     * computed shop distance.
     */
    private var distance = 0f
    override fun initData() {
        super.initData()
        val startIntent = intent
        if (startIntent != null) {
            startIntent.extras?.let {
                // The parcelable list is cast straight to a mutable list so the adapter can be
                // given the same list object.
                goodsItemEntities = it.getParcelableArrayList<CategoryListBean.GoodsListBean>(
                    "beanList"
                ) as MutableList<CategoryListBean.GoodsListBean>
                shopId = it.getInt("shopId", 0)
                shopName = it.getString("shopName", "")
                distance = it.getFloat("distance", 0f)

            }
        }

        // ALI_PAY is the pay type sent when the user never opens the pay-way popup.
        reqParams = ReqParamsSubmitOrder()
        reqParams.pay_type = PayWayBean.Flag.ALI_PAY.v
        // Each goods entry becomes a CartGoodsListBean with id, name, price and selected count;
        // submit serialises this list to JSON as goodsList.
        goodsItemEntities.forEach {
            CartGoodsListBean().apply {
                id = it.good_id
                name = it.name
                price = it.price
                count = it.selectCount
            }.also { bean ->
                cartGoodsListShow.add(bean)
            }
        }
    }

    override fun initWidget() {
        super.initWidget()
        cartGoodsAdapter = CartGoodsAdapter(this, cartGoodsListShow, goodsItemEntities)
        cartGoodsAdapter.setmActivity(this)
        tvTitle.text = getString(R.string.title_create_order)


        // A plain vertical list; the grid decoration below draws only the divider drawable between
        // rows.
        ptr_recycler.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        ptr_recycler.addItemDecoration(
            ItemDecorations.grid(this).type(0, R.drawable.recycler_item_divider).create()
        )
        // Nested scrolling is turned off so the list leaves scrolling to its parent layout.
        ptr_recycler.isNestedScrollingEnabled = false
        ptr_recycler.adapter = cartGoodsAdapter


        // The chooser is started with isChoose=true; the chosen address comes back in
        // onActivityResult under requestCodeGetAddress.
        rl_create_order_1.singleClick {
            activity.startActivityForResult(Intent(context, MyReceivingAddressActivity::class.java).putExtra("isChoose", true), requestCodeGetAddress)
        }

        // Tableware and delivery fees are shown as 0, matching the zero fees that submit sends.
        tv_fee_tableware.text = String.format(getString(R.string.monetary_unit_dollar_format), "0")
        tv_fee_delivery.text = String.format(getString(R.string.monetary_unit_dollar_format), "0")
        //结算
        goTOCheckOut.text = getString(R.string.title_create_order)
        goTOCheckOut.singleClick {
            // Without a logged-in user the tap opens LoginActivity and shows a prompt instead of
            // submitting.
            if (RestaurantApplication.getUserInfo() == null) {
                activity.startActivity(Intent(context, LoginActivity::class.java))
                showToast(getString(R.string.prompt_login))
            } else {
                submit()
            }
        }


        payWayList.initData(this, null, mutableListOf(PayWayBean.Flag.M_PAY, PayWayBean.Flag.MEMBER_PAY, PayWayBean.Flag.ALI_PAY, PayWayBean.Flag.OFF_LINE))
        // Choosing a pay way closes the popup, shows its name and sets the pay_type that submit
        // and the result handler branch on.
        payWay.rv_dialog_bottom.payWay(payWayList) { dataBean, _ ->
            customPopWindow.dissmiss()
            tv_pay_way_name.text = dataBean.name
            reqParams.pay_type = dataBean.flag.v
        }
        tv_pay_way_name.singleClick {
            customPopWindow = createCustomPopWindow(rootView, payWay)
        }
    }

    /**
     * 提交下单
     */
    private fun submit() {
        // the session may be newer than initData: the checkout button asks for a login when it has ended
        RestaurantApplication.getUserInfo().uidAndTokens.let { reqParams.user_id = it.user_id; reqParams.tokens = it.tokens }
        // Receiver name, phone and address are read from the views, which loadData and
        // onActivityResult fill together with the coordinates.
        reqParams.receiverName = tv_receiver_name.text.toString()
        reqParams.receiverPhone = tv_receiver_phone.text.toString()
        reqParams.receivingAddress = tv_address_detail.text.toString()

        // Any empty receiver field stops the submit with the address prompt, before any distance
        // check or request.
        if (StringUtils.isEmpty(reqParams.receiverName) || StringUtils.isEmpty(reqParams.receiverPhone) || StringUtils.isEmpty(reqParams.receivingAddress)) {
            showToast(getString(R.string.title_def_address_location))
            return
        }

        reqParams.table_fee = 0f
        reqParams.distributionFee = 0f
        reqParams.ammount = ammount

        // A blank or whitespace-only remark is sent as a single space, not as empty text.
        reqParams.remark = if (!StringUtils.isTrimEmpty(et_remark.text.toString())) et_remark.text.toString() else " "
        reqParams.shop_id = shopId
        reqParams.shop_name = shopName
        reqParams.num = num

        // The goods go to the server as one JSON string built from cartGoodsListShow.
        reqParams.goodsList = GsonUtils.getInstance().toJsonString(cartGoodsListShow)

        // The distance is measured from the located city's coordinates to the coordinates held in
        // reqParams, which come from the chosen or default address.
        val shopDistance =
            BdDistance.getInstance().getDistance(RestaurantApplication.locateCity.longitude, RestaurantApplication.locateCity.latitude, reqParams.longitude.toDouble(), reqParams.latitude.toDouble())
        // The order goes ahead only when the scaled limit is strictly greater: with a distance
        // extra of 3 the limit is 3000, so a computed distance of 2999 passes and 3000 or more
        // shows the out-of-range prompt.
        if (!(distance * 1000 > shopDistance)) {
            showToast(getString(R.string.pmt_beyond_the_distance))
            return
        }

        OrderInfoInterface.submitOrder(this, reqParams, object : HandleSidInvalidBaseSubscriber<CreateOrderResultBean>(this@CreateOrderActivity, true) {
            override fun _onNext(t: CreateOrderResultBean?) {
                t?.let { bean ->
                    if (reqParams.pay_type == PayWayBean.Flag.MEMBER_PAY.v || reqParams.pay_type == PayWayBean.Flag.OFF_LINE.v) {
                        EventBus.getDefault().post(EventConstant.REFRESH_ORDER_LIST)
                        this@CreateOrderActivity.showToast(R.string.success)
                        startActivity<OrderDetailActivity>("orderId" to bean.order_id)
                        finish()
                    } else {
                        goToThreePay(this@CreateOrderActivity.context, reqParams.pay_type, bean.order_id)
                    }
                }
            }

            override fun _onError(code: String?, message: String?) {
                super._onError(code, message)
                message?.let {
                    this@CreateOrderActivity.showToast(it)
                }

            }
        })
    }

    override fun loadData() {
        super.loadData()
        // A non-null result shows the address block and fills the receiver views and the
        // coordinates; a null result or an error shows the empty-address view instead.
        AppInitInterface.getDefaultAddress(this, ReqParamsCheckToken(), object : HandleSidInvalidBaseSubscriber<ReceivingAddressBean>(context, true) {
            override fun _onNext(t: ReceivingAddressBean?) {
                if (t != null) {
                    setAddressView(true)
                    tv_address_detail.text = "${t.address} ${t.detail_address}"
                    tv_receiver_name.text = t.username
                    tv_receiver_phone.text = t.phone
                    reqParams.apply {
                        longitude = t.longitude
                        latitude = t.latitude
                    }
                } else {
                    setAddressView(false)
                }
            }

            override fun _onError(code: String?, message: String?) {
                super._onError(code, message)
                setAddressView(false)
                message?.let {
                    this@CreateOrderActivity.showToast(it)
                }

            }
        })

        // Only the MEMBER_PAY entry gets the balance, so the pay-way dialog can show what the
        // member account holds.
        UserInfoInterface.myAmount(this, ReqParamsCheckToken(), object : HandleSidInvalidBaseSubscriber<MyAmountBean>(this@CreateOrderActivity, true) {
            override fun _onNext(t: MyAmountBean?) {

                t?.let { myAmount ->
                    payWayList.forEach {
                        if (it.flag == PayWayBean.Flag.MEMBER_PAY) {
                            it.ammount = myAmount.ammount
                        }
                    }
                }
            }

            override fun _onError(code: String?, message: String?) {
                super._onError(code, message)
                message?.let { this@CreateOrderActivity.showToast(it) }

            }
        })

    }

    /**
     * The address block and the empty-address hint are switched together, so exactly one of them
     * is visible.
     */
    private fun setAddressView(isHasAddress: Boolean) {
        rl_create_order_3.visible(isHasAddress)
        tvDefAddressEmpty.visible(!isHasAddress)

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CreateOrderEvent?) {
        event?.let {
            num = it.num
            // A positive count shows the badge, total, fee row and checkout button with the
            // full-cart images; zero or less hides them and shows the empty-cart state.
            if (it.num > 0) {
                shopCartNum.text = it.num.toString()
                shopCartNum.visibility = View.VISIBLE
                totalPrice.visibility = View.VISIBLE
                noShop.visibility = View.GONE
                ll_total_fee.visibility = View.VISIBLE
                goTOCheckOut.visibility = View.VISIBLE
                image.background = ContextCompat.getDrawable(this, R.mipmap.icon_cart)
                shopCartMain.background = ContextCompat.getDrawable(this, R.drawable.bg_shop_cart_circle)
            } else {
                shopCartNum.visibility = View.GONE
                totalPrice.visibility = View.GONE
                noShop.visibility = View.VISIBLE
                ll_total_fee.visibility = View.GONE
                goTOCheckOut.visibility = View.GONE
                image.background = ContextCompat.getDrawable(this, R.mipmap.icon_cart_white)
                shopCartMain.background = ContextCompat.getDrawable(this, R.drawable.bg_shop_cart_null_circle)
            }

            // Locale.US keeps a dot as the decimal mark: a price of 35.5 is shown as "35.50"
            // inside the currency format, while ammount keeps the raw 35.5 for submit.
            ammount = it.price
            totalPrice.text = String.format(getString(R.string.monetary_unit_dollar_format), String.format(Locale.US, "%.2f", it.price))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            requestCodeGetAddress -> {
                // Only a successful result carrying data changes the address; a cancelled chooser
                // leaves the current address and coordinates as they were.
                if (resultCode == Activity.RESULT_OK) {
                    data?.let {
                        (it.getSerializableExtra("address") as ReceivingAddressBean).let { address ->
                            setAddressView(true)
                            tv_address_detail.text = "${address.address}${address.detail_address}"
                            tv_receiver_name.text = address.username
                            tv_receiver_phone.text = address.phone
                            reqParams.apply {
                                longitude = address.longitude
                                latitude = address.latitude
                            }
                        }
                    }
                }
            }

        }
    }


    /**
     * 查询订单状态
     */
    private fun orderStatus(orderId: Int) {
        OrderInfoInterface.orderStatus(context, ReqParamsCancelOrder().apply { order_id = orderId }, object : BaseSubscriber<Any>(context, true) {
            override fun onComplete() {
                super.onComplete()
                this@CreateOrderActivity.context.showToast(this@CreateOrderActivity.context.getString(R.string.success))
            }

            override fun _onNext(t: Any?) {

            }

            override fun _onError(code: String?, message: String?) {
                super._onError(code, message)
                if (code != null) {
                    when (code) {
                        "200002" -> startActivity<OrderDetailActivity>("orderId" to orderId)
                        "200003" -> startActivity<ToBePaidActivity>("orderId" to orderId, "shopId" to shopId)
                        else -> startActivity<OrderDetailActivity>("orderId" to orderId)
                    }
                }

                EventBus.getDefault().post(EventConstant.REFRESH_ORDER_LIST)
            }
        })

    }

    /**-----------------------------------------------添加动画begin-----------------------------------------*/
    private var animMaskLayout: ViewGroup? = null//动画层
    /**
     * @Description: 设置动画
     * @param v
     * @param startLocation
     */
    fun setAnim(v: View, startLocation: IntArray) {
        // Each call adds a fresh full-screen transparent layer to the decor view, removed again
        // when the animation ends. The moving view is placed in it at its start position.
        animMaskLayout = null
        animMaskLayout = createAnimLayout()
        animMaskLayout?.addView(v)//把动画小球添加到动画层
        // The view now has margins equal to its start position, so inside the full-screen layer it
        // starts where the tapped item was.
        val view = addViewToAnimLayout(animMaskLayout!!, v, startLocation)
        val endLocation = IntArray(2)//存储动画结束位置的X、Y坐标
        val shopCarIcon: TextView = shopCartNum
        shopCarIcon.getLocationInWindow(endLocation)//shopCarIcon是购物车

        // With a start x of 300, endX is -260, so the view ends 40 pixels from the left edge of
        // the window.
        val endX = 0 - startLocation[0] + 40//表示动画最终位置为x = （0，shopCarIcon的y）
        // The vertical travel ends at the cart badge's window y, whatever the start height.
        val endY = endLocation[1] - startLocation[1]
        val translateAnimationX = TranslateAnimation(0f, endX.toFloat(), 0f, 0f)
        translateAnimationX.interpolator = LinearInterpolator()
        translateAnimationX.repeatCount = 0
        translateAnimationX.fillAfter = true

        // Linear horizontal motion combined with accelerating vertical motion makes the view
        // follow a curve instead of a straight line.
        val translateAnimationY = TranslateAnimation(0f, 0f, 0f, endY.toFloat())
        translateAnimationY.interpolator = AccelerateInterpolator()
        translateAnimationY.repeatCount = 0
        translateAnimationY.fillAfter = true

        // False lets each translation keep its own interpolator instead of sharing one from the
        // set.
        val set = AnimationSet(false)
        set.fillAfter = false
        set.addAnimation(translateAnimationY)
        set.addAnimation(translateAnimationX)
        val duration = 400L

        set.duration = duration
        view.startAnimation(set)
        // The layer is kept in a local so the end callback removes this call's layer even if a
        // later call has already replaced animMaskLayout.
        val layer = animMaskLayout
        set.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                v.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {
                //还原小球
                v.visibility = View.GONE
                // Removed after this frame, so the layers do not pile up.
                layer?.post { (window.decorView as ViewGroup).removeView(layer) }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })

    }

    //创建动画层
    private fun createAnimLayout(): ViewGroup {
        val rootView = window.decorView as ViewGroup
        // A transparent full-screen LinearLayout added to the decor view, so the moving view can
        // be placed anywhere over the activity's content.
        val animLayout = LinearLayout(this)
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,

            LinearLayout.LayoutParams.MATCH_PARENT)

        animLayout.layoutParams = lp
        animLayout.id = Integer.MAX_VALUE - 1
        animLayout.setBackgroundResource(android.R.color.transparent)
        rootView.addView(animLayout)
        return animLayout
    }

    //将小球添加到动画层
    private fun addViewToAnimLayout(vg: ViewGroup, view: View, location: IntArray): View {
        val x = location[0]
        val y = location[1]
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,

            LinearLayout.LayoutParams.WRAP_CONTENT)

        lp.leftMargin = x
        lp.topMargin = y
        view.layoutParams = lp
        return view
    }
    /**-----------------------------------------------添加动画end-----------------------------------------*/

    private var mPayType: PayWayBean.Flag? = null
    private fun goToThreePay(context: Context, payType: Int, orderId: Int) {

        // The order id is kept in the activity before the payment route starts.
        mPayType = PayWayBean.Flag.getName(payType)
        mOrderId = orderId
        val pay = ReqParamsPay()
        pay.pay_type = payType
        pay.order_id = orderId
        // Success, cancel and failure each refresh the order list and close this screen; success
        // opens the order detail, while cancel and failure open the to-be-paid screen for the same
        // order and shop.
        ThreePayUtil.payRoute(context, pay, object : IPayCallbackCustom {
            override fun success() {
                RestaurantApplication.orderId = orderId
                startActivity<OrderDetailActivity>("orderId" to orderId)
                EventBus.getDefault().post(EventConstant.REFRESH_ORDER_LIST)
                finish()
            }

            override fun cancel() {
                this@CreateOrderActivity.showToast(getString(R.string.cancel))
                startActivity<ToBePaidActivity>("orderId" to orderId, "shopId" to shopId)
                EventBus.getDefault().post(EventConstant.REFRESH_ORDER_LIST)
                finish()

            }

            override fun fail(message: String) {
                this@CreateOrderActivity.showToast(message)
                startActivity<ToBePaidActivity>("orderId" to orderId, "shopId" to shopId)
                EventBus.getDefault().post(EventConstant.REFRESH_ORDER_LIST)
                finish()


            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering after super.onDestroy stops EventBus from delivering events to the
        // destroyed activity.
        EventBus.getDefault().unregister(this)
    }
}
