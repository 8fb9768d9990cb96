/*
 * Shows a single consumption record passed as a serialized ConsumptionDetailListBean under the key
 * "bean". The sign and colour of the amount come from type. The payment-way label comes from
 * pay_type and gets a refund suffix when type is 2. Time, order number and shop name are shown as
 * given.
 */
package com.obnobex.restaurant.andr.activity

import android.support.v4.content.ContextCompat
import com.evrinex.base.BaseActivity
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.bean.ConsumptionDetailListBean
import kotlinx.android.synthetic.main.activity_consumption_detail.*

class ConsumptionDetailActivity : BaseActivity() {
    // initWidget reads this with no check, so the screen must be started with a "bean" extra of
    // this type.
    private lateinit var consumptionDetailListBean: ConsumptionDetailListBean
    override fun setRootView() {
        setContentView(R.layout.activity_consumption_detail)
    }

    override fun initData() {
        super.initData()
        intent?.extras?.let {
            // The cast fails if the extra is missing or holds another type.
            consumptionDetailListBean = it.getSerializable("bean") as ConsumptionDetailListBean

        }
    }

    override fun initWidget() {
        super.initWidget()
        tvTitle.text = getString(R.string.title_consumption_detail)
        val sb = StringBuilder()
        // type 2 is a refund
        when (consumptionDetailListBean.type) {
            // Type 1 is shown as outgoing in deep orange, and types 0 and 2 as incoming in deep
            // green. Any other type gets no sign and keeps the layout's default colour.
            1 -> {
                sb.append("-")
                tvConsumptionAmount.setTextColor(ContextCompat.getColor(context, R.color.orange_deep))
            }
            0, 2 -> {
                sb.append("+")
                tvConsumptionAmount.setTextColor(ContextCompat.getColor(context, R.color.green_deep))
            }
        }
        // The result is sign, then symbol, then amount with no formatting. For example, type 1
        // with symbol "$" and amount 12.5 gives "-$12.5".
        sb.append(consumptionDetailListBean.symbol).append(consumptionDetailListBean.amount)
        tvConsumptionAmount.text = sb.toString()

        // Each of pay_type 0 to 5 and -1 has its own string, and -1 uses pay_type_11. When type is
        // 2, the label becomes that string, a hyphen and the refund string, for example
        // pay_type_01's text + "-" + refund's text.
        when(consumptionDetailListBean.pay_type){
            0 ->{
                tvPayWay.text = if(consumptionDetailListBean.type == 2)
                    getString(R.string.pay_type_00) + "-" + getString(R.string.refund)
                else getString(R.string.pay_type_00)
            }
            1 ->{
                tvPayWay.text = if(consumptionDetailListBean.type == 2)
                    getString(R.string.pay_type_01) + "-" + getString(R.string.refund)
                else getString(R.string.pay_type_01)
            }
            2 ->{
                tvPayWay.text = if(consumptionDetailListBean.type == 2)
                    getString(R.string.pay_type_02) + "-" + getString(R.string.refund)
                else getString(R.string.pay_type_02)
            }
            3 ->{
                tvPayWay.text = if(consumptionDetailListBean.type == 2)
                    getString(R.string.pay_type_03) + "-" + getString(R.string.refund)
                else getString(R.string.pay_type_03)
            }
            4 ->{
                tvPayWay.text = if(consumptionDetailListBean.type == 2)
                    getString(R.string.pay_type_04) + "-" + getString(R.string.refund)
                else getString(R.string.pay_type_04)
            }
            5 ->{
                tvPayWay.text = if(consumptionDetailListBean.type == 2)
                    getString(R.string.pay_type_05) + "-" + getString(R.string.refund)
                else getString(R.string.pay_type_05)
            }
            -1 ->{
                tvPayWay.text = if(consumptionDetailListBean.type == 2)
                    getString(R.string.pay_type_11) + "-" + getString(R.string.refund)
                else getString(R.string.pay_type_11)
            }
            else ->{
                tvPayWay.text = getString(R.string.unknown)
            }
        }
        // These three fields are copied into the views as they are, with no formatting or null
        // handling.
        tvTime.text = consumptionDetailListBean.create_time
        tvOrderNumber.text = consumptionDetailListBean.order_number
        tvTransactionBusiness.text = consumptionDetailListBean.shop_name
    }
}
