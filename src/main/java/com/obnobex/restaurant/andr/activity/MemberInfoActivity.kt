/*
 * Shows the member screen: the membership rules text, the balance, the monthly record, the card
 * number and a card background picked from the member level. The rules and the balance come from
 * two separate requests that loadData starts together. Neither waits for the other, so each
 * section fills in or fails on its own. On failure each one shows the server message as a toast.
 * The rules view is made scrollable in initWidget so that long rule text, set later by the rules
 * request, can still be read inside the view.
 */
package com.obnobex.restaurant.andr.activity

import android.support.v4.content.ContextCompat
import android.text.method.ScrollingMovementMethod
import android.widget.RelativeLayout
import android.widget.TextView
import com.evrinex.base.util.showToast
import com.evrinex.plugin.request.rx.BaseSubscriber
import com.obnobex.restaurant.andr.BaseCheckLoginActivity
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.bean.MemberRuleBean
import com.obnobex.restaurant.andr.bean.MyAmountBean
import com.obnobex.restaurant.andr.param.ReqParamsCheckToken
import com.obnobex.restaurant.andr.param.ReqParamsSpecial
import com.obnobex.restaurant.andr.request.HandleSidInvalidBaseSubscriber
import com.obnobex.restaurant.andr.request.UserInfoInterface
import com.obnobex.restaurant.andr.utils.singleClick
import org.jetbrains.anko.startActivity

/**
 * 会员信息界面
 */
class MemberInfoActivity : BaseCheckLoginActivity(){

    override fun setRootView() {
        setContentView(R.layout.activity_member_info)
    }

    override fun initWidget() {
        super.initWidget()

        tvTitle.text = getString(R.string.title_member_info)

        val view: TextView = findViewById(R.id.tvMemberDesc)
        // ScrollingMovementMethod lets the TextView scroll its own text, so a long rule text stays
        // readable within the view's fixed size.
        view.movementMethod = ScrollingMovementMethod.getInstance()
        val consumptionDetail: TextView = findViewById(R.id.tvConsumptionDetail)
        consumptionDetail.singleClick {
            // Opens the consumption detail list with no extras.
            startActivity<ConsumptionDetailListActivity>()
        }
    }

    override fun loadData() {
        super.loadData()
        //获取会员规则
        UserInfoInterface.rules(this, ReqParamsSpecial(), object : BaseSubscriber<MemberRuleBean>(this, true) {
            override fun _onNext(t: MemberRuleBean?) {
                //会员规则
                t?.apply {
                    val textView: TextView = findViewById(R.id.tvMemberDesc)
                    textView.text = rule
                }
            }

            override fun _onError(code: String?, message: String?) {
                super._onError(code, message)
                // The base handler runs first; a toast appears only when the server sent a
                // non-null message.
                message?.let { showToast(this@MemberInfoActivity, it) }
            }
        })
        //我的余额
        UserInfoInterface.myAmount(this, ReqParamsCheckToken(), object : HandleSidInvalidBaseSubscriber<MyAmountBean>(this, true) {
            override fun _onNext(t: MyAmountBean?) {
                t?.apply {
                    val integral: TextView = findViewById(R.id.tvMemberIntegral)
                    integral.text = month_ammount_record
                    val amount: TextView = findViewById(R.id.tvAmount)
                    // The amount is the only argument to the string resource format, so the
                    // currency layout comes from that resource.
                    amount.text = String.format(getString(R.string.monetary_unit_dollar_format), this.ammount)
                    val cardNo: TextView = findViewById(R.id.tvCardNo)
                    cardNo.text = vip_card
                    // Maps the level to a card background: 4 gives bg_card_1, 3 gives bg_card_2, 2
                    // gives bg_card_3, and 0, 1 or any other value gives bg_card_4. For example,
                    // vip_type 3 paints rl_layout_1 with bg_card_2.
                    when (vip_type) {
                        0 -> {
                            val bg: RelativeLayout = findViewById(R.id.rl_layout_1)
                            bg.background = ContextCompat.getDrawable(this@MemberInfoActivity,R.mipmap.bg_card_4)
                        }
                        1 -> {
                            val bg: RelativeLayout = findViewById(R.id.rl_layout_1)
                            bg.background = ContextCompat.getDrawable(this@MemberInfoActivity,R.mipmap.bg_card_4)
                        }
                        2 -> {
                            val bg: RelativeLayout = findViewById(R.id.rl_layout_1)
                            bg.background = ContextCompat.getDrawable(this@MemberInfoActivity,R.mipmap.bg_card_3)
                        }
                        3 -> {
                            val bg: RelativeLayout = findViewById(R.id.rl_layout_1)
                            bg.background = ContextCompat.getDrawable(this@MemberInfoActivity,R.mipmap.bg_card_2)
                        }
                        4 -> {
                            val bg: RelativeLayout = findViewById(R.id.rl_layout_1)
                            bg.background = ContextCompat.getDrawable(this@MemberInfoActivity,R.mipmap.bg_card_1)
                        }
                        else->{
                            val bg: RelativeLayout = findViewById(R.id.rl_layout_1)
                            bg.background = ContextCompat.getDrawable(this@MemberInfoActivity,R.mipmap.bg_card_4)
                        }
                    }
                }
            }

            override fun _onError(code: String?, message: String?) {
                super._onError(code, message)
                message?.let { showToast(this@MemberInfoActivity, it) }
            }
        })
    }
}
