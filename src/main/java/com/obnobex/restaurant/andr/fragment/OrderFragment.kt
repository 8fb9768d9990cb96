/*
 * Shows the order screen as three tabs, each an OrderListFragment, in a ViewPager whose tab strip
 * comes from the sliding layout. Titles and fragments are built in step, so tab i holds the list
 * made by newInstance(i). From onCreate to onDestroy it is registered on the default EventBus, and
 * it answers login and logout messages by swapping between the tab content and a go-to-login
 * prompt.
 */
package com.obnobex.restaurant.andr.fragment

import android.os.Bundle
import android.support.v4.app.Fragment

import com.obnobex.restaurant.andr.BaseCheckLoginFragment
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.adapter.store.TabFragmentAdapter
import com.obnobex.restaurant.andr.event.EventConstant
import com.obnobex.restaurant.andr.utils.singleClick
import com.obnobex.restaurant.andr.utils.visible

import kotlinx.android.synthetic.main.fragment_order.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 订单
 */
class OrderFragment : BaseCheckLoginFragment() {

    override fun initRootViewResource(): Int {
        return R.layout.fragment_order
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun initWidget() {
        super.initWidget()

        val fragments = mutableListOf<Fragment>()
        val titles = mutableListOf<String>()

        with(titles) {
            add(getString(R.string.tab_order_all))
            add(getString(R.string.tab_order_ing))
            add(getString(R.string.tab_order_completed))
        }

        with(fragments) {
            // The number of fragments follows the number of titles, and each tab's position
            // becomes its page flag: 0, 1 and 2.
            titles.forEachIndexed { index, element ->
                add(OrderListFragment.newInstance(index))
            }
        }

        rootView.vp.adapter = TabFragmentAdapter(childFragmentManager, fragments, titles)
        rootView.slidingLayout.setupWithViewPager(rootView.vp)
    }

    /**
     * Exactly one of the two is visible, the tab container or the login prompt, and the prompt's
     * click handler is set again each time it is shown.
     */
    override fun showGoToLoginLayout(isShow: Boolean) {
        if (isShow) {
            rootView.ll_layout_1.visible(false)
            rootView.tvGoToLogin.visible(true)
            rootView.tvGoToLogin.singleClick {
                goToLogin()
            }
        } else {

            rootView.tvGoToLogin.visible(false)
            rootView.ll_layout_1.visible(true)

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: String) {
        // A login message runs initialize() again before the tabs are shown.
        if (event == EventConstant.LOGIN_SUCCESS) {
            initialize()
            showGoToLoginLayout(false)
        } else if (event == EventConstant.LOGOUT) {
            showGoToLoginLayout(true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
