/*
 * Lets the user rate one order and submit the score. The order id from the extras and the score
 * chosen on the rating bar are both written into a single request object, and the submit button
 * sends that object. A score below 1 is refused. On completion the screen shows a toast, posts an
 * order-list refresh event and closes.
 */
package com.obnobex.restaurant.andr.activity

import com.hedgehog.ratingbar.RatingBar
import com.evrinex.base.BaseActivity
import com.evrinex.base.util.showToast
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.event.EventConstant
import com.obnobex.restaurant.andr.param.ReqParamsEvaluate
import com.obnobex.restaurant.andr.request.HandleSidInvalidBaseSubscriber
import com.obnobex.restaurant.andr.request.OrderInfoInterface
import com.obnobex.restaurant.andr.utils.singleClick
import kotlinx.android.synthetic.main.activity_order_evaluate.*
import org.greenrobot.eventbus.EventBus

class OrderEvaluateActivity : BaseActivity() {
    private var orderId = 0

    override fun setRootView() {
        setContentView(R.layout.activity_order_evaluate)
    }

    override fun initData() {
        super.initData()

        intent?.extras?.apply {
            orderId = getInt("orderId", 0)
        }
    }

    override fun initWidget() {
        super.initWidget()

        tvTitle.text = getString(R.string.title_evaluate)
        btn_submit.text = getString(R.string.submit)

        // Starting at 0 means the user must move the rating bar before the below-1 check lets a
        // submit through.
        reqParamsEvaluate.score = 0.0f
        reqParamsEvaluate.id = orderId

        rb_comment.setOnRatingChangeListener(object: RatingBar.OnRatingChangeListener {
            override fun onRatingChange(rating: Float) {
                showToast(this@OrderEvaluateActivity, rating.toString())
                // Each change overwrites the score, so only the last rating picked is submitted.
                reqParamsEvaluate.score = rating
            }
        })

        btn_submit.singleClick {
            // A rating of 0 or 0.5 fails this check and shows a hint instead of sending.
            if (reqParamsEvaluate.score < 1) {
                showToast(this@OrderEvaluateActivity, getString(R.string.hint_evaluate_empty))
                return@singleClick
            }
            OrderInfoInterface.submitComment(this@OrderEvaluateActivity, reqParamsEvaluate, object : HandleSidInvalidBaseSubscriber<Any>(this@OrderEvaluateActivity, true) {
                // Success is handled here rather than in `_onNext`, which ignores the response
                // body.
                override fun onComplete() {
                    super.onComplete()
                    showToast(this@OrderEvaluateActivity, getString(R.string.success))
                    EventBus.getDefault().post(EventConstant.REFRESH_ORDER_LIST)
                    finish()
                }

                override fun _onNext(t: Any?) {
                }

                override fun _onError(code: String?, message: String?) {
                    super._onError(code, message)
                    message?.let { showToast(this@OrderEvaluateActivity, it) }
                }
            })
        }
    }

    /**
     * The same instance is updated by the rating listener and sent by the submit button.
     */
    val reqParamsEvaluate = ReqParamsEvaluate()
}
