/*
 * Shows the message notification screen with one toggle, and changing the toggle only shows a
 * toast with its new state.
 */
package com.obnobex.restaurant.andr.activity

import com.evrinex.base.BaseActivity
import com.evrinex.base.util.showToast
import com.evrinex.base.view.tooglebutton.ToggleButton
import com.obnobex.restaurant.andr.R

/**
 * 消息通知界面
 */
class NewsNoticeActivity : BaseActivity(){
    override fun setRootView() {
        setContentView(R.layout.activity_news_notice)
    }

    override fun initWidget() {
        super.initWidget()

        tvTitle.text = getString(R.string.title_news_notice)

        val tbNewsSwitch: ToggleButton = findViewById(R.id.tb_news_switch)
        // The toast shows the state as "true" or "false".
        tbNewsSwitch.setOnToggleChanged { on -> showToast(this@NewsNoticeActivity, on.toString()) }
    }
}
