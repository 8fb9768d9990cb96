/*
 * Hosts the app's bottom-tab navigation in a FragmentTabHost. Each tab comes from parallel arrays
 * of labels, icons, selected icons and fragment classes: three tabs, or four when isTest is set.
 * initWidget needs those arrays, so initTab must already have run, which setRootView does. Tab
 * switches asked for from elsewhere (EventBus strings or a cached push notification) are parked in
 * newestTabTag and applied on the next onResume. The activity also replays a cached notification,
 * refreshes the stored user profile on start, and asks for a second back press within two seconds
 * before exiting.
 */
package com.obnobex.restaurant.andr.activity

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.FragmentTabHost
import android.support.v4.content.ContextCompat
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TabHost
import android.widget.TextView

import com.blankj.utilcode.util.CacheDiskUtils
import com.evrinex.base.BaseActivity
import com.evrinex.base.util.showToast
import com.evrinex.dbhelper.GreenDaoManager
import com.evrinex.dbhelper.UserInfo
import com.evrinex.plugin.request.rx.BaseSubscriber
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.RestaurantApplication
import com.obnobex.restaurant.andr.bean.PushMsgBean
import com.obnobex.restaurant.andr.event.BottomPopWindowEvent
import com.obnobex.restaurant.andr.event.EventConstant
import com.obnobex.restaurant.andr.fragment.FoodHomeFragment
import com.obnobex.restaurant.andr.fragment.HomeFragment
import com.obnobex.restaurant.andr.fragment.MyFragment
import com.obnobex.restaurant.andr.fragment.OrderFragment
import com.obnobex.restaurant.andr.param.ReqParamsCheckToken
import com.obnobex.restaurant.andr.request.UserInfoInterface
import com.obnobex.restaurant.andr.utils.LocationWrap
import com.obnobex.restaurant.andr.utils.createCustomPopWindow
import com.obnobex.restaurant.andr.utils.deleteJGAlias
import com.obnobex.restaurant.andr.utils.notifyTurnTo
import com.obnobex.restaurant.andr.utils.ripple

import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity() {

    /**
     * Labels that also serve as tab tags; index 0 is the tab GO_TO_HOME selects and index 1 the
     * one REFRESH_ORDER_LIST and push type 3 select, and every index lines up with tabImg,
     * tabImgSelected and tabFragment.
     */
    private lateinit var tabText: Array<String>
    private lateinit var tabImg: IntArray
    private lateinit var tabImgSelected: IntArray
    private lateinit var tabFragment: Array<Class<*>>
    private lateinit var fragmentTabHost: FragmentTabHost
    /**
     * Tag of a tab to switch to on the next resume; null means no switch is pending.
     */
    private var newestTabTag: String? = null

    /**
     * Time of the back press that last showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    private var mExitTime: Long = 0
    private var isTest = false
    override fun setRootView() {
        setContentView(R.layout.activity_main)
        initTab()
    }

    override fun onResume() {
        // The pending tag is cleared after use, so each request switches tabs only once.
        newestTabTag?.let {
            fragmentTabHost.setCurrentTabByTag(it)
            updateTab(fragmentTabHost)
            newestTabTag = null
        }
        super.onResume()
    }

    private fun initTab() {
        // With isTest set, a fourth tab shows FoodHomeFragment and reuses the "my" icons.
        if (isTest) {
            tabText = context.resources.getStringArray(R.array.main_tab_gov_test)
            tabImg = intArrayOf(
                R.mipmap.icon_home_page,
                R.mipmap.icon_order_page,
                R.mipmap.icon_my_page,
                R.mipmap.icon_my_page
            )
            tabImgSelected = intArrayOf(
                R.mipmap.icon_home_page_f,
                R.mipmap.icon_order_page_f,
                R.mipmap.icon_my_page_f,
                R.mipmap.icon_my_page_f
            )
            tabFragment =
                arrayOf(HomeFragment::class.java, OrderFragment::class.java, MyFragment::class.java,FoodHomeFragment::class.java)
        } else {
            // The string array must have exactly as many entries as the icon and fragment arrays,
            // because initWidget indexes all of them by label index.
            tabText = context.resources.getStringArray(R.array.main_tab_gov)
            tabImg =
                intArrayOf(R.mipmap.icon_home_page, R.mipmap.icon_order_page, R.mipmap.icon_my_page)
            tabImgSelected = intArrayOf(
                R.mipmap.icon_home_page_f,
                R.mipmap.icon_order_page_f,
                R.mipmap.icon_my_page_f
            )
            tabFragment =
                arrayOf(HomeFragment::class.java, OrderFragment::class.java, MyFragment::class.java)
        }

    }

    override fun initData() {
        super.initData()
        // The READ_PHONE_STATE request runs 100 ms after posting, and phone info is set up only
        // when the permission is granted.
        rootView.postDelayed({
            RxPermissions(activity).request(Manifest.permission.READ_PHONE_STATE)
                    .subscribe {
                        if (it) RestaurantApplication.initPhoneMessage(context)
                    }
        }, 100)
    }

    @SuppressLint("InflateParams")
    override fun initWidget() {
        super.initWidget()
        fragmentTabHost = findViewById(android.R.id.tabhost)
        // setup must run before any addTab, and fragments are shown in realtabcontent.
        fragmentTabHost.setup(this, supportFragmentManager, R.id.realtabcontent)
        fragmentTabHost.setBackgroundColor(ContextCompat.getColor(this, R.color.out_body_bottom_color))
        val tabWidget = fragmentTabHost.tabWidget
        //去掉分割线
        tabWidget.dividerDrawable = null
        //添加选项卡Item
        for (i in tabText.indices) {
            //自定义底部导航Item icon + text
            val rl = layoutInflater.inflate(R.layout.v_main_bottom, null) as RelativeLayout
            rl.ripple()
            // Every indicator starts in the unselected style; updateTab below then highlights the
            // current tab.
            setTabBottom(
                rl, tabText[i], tabImg[i], ContextCompat.getColor(this, R.color.text_secondary)
            )
            //绑定到tabHost上
            fragmentTabHost.addTab(
                fragmentTabHost.newTabSpec(tabText[i]).setIndicator(
                    rl
                ), tabFragment[i], null
            )
        }
        // Highlights whichever tab the host has selected once all tabs are added.
        updateTab(fragmentTabHost)
        fragmentTabHost.setOnTabChangedListener(object : TabHost.OnTabChangeListener {
            override fun onTabChanged(tabId: String) {
                //选中当前item，就将当前item对应的fragment显示
                fragmentTabHost.setCurrentTabByTag(tabId)
                updateTab(fragmentTabHost)
            }
        })
    }

    override fun loadData() {
        super.loadData()
        // A notification cached on disk is handled once and then removed. For example, type 3
        // arriving while the home tab is shown sets newestTabTag to tabText[1], so onResume opens
        // that tab.
        val cachedBean = CacheDiskUtils.getInstance().getSerializable("key_notify_bean")
        if (cachedBean != null) {
            val pushMsg = cachedBean as PushMsgBean
            if (pushMsg.type == 3 && fragmentTabHost.currentTabTag != tabText[1]) {
                newestTabTag = tabText[1]
            }
            notifyTurnTo(
                context, pushMsg.type, pushMsg.id, pushMsg.id2, pushMsg.url, pushMsg.title
            )
            CacheDiskUtils.getInstance().remove("key_notify_bean")
        }
        // Only a logged-in user is refreshed; the result replaces the in-memory user and is
        // written to the GreenDao table with insertOrReplace.
        if (RestaurantApplication.getUserInfo() != null) {
            UserInfoInterface.userCenter(this, ReqParamsCheckToken(), object : BaseSubscriber<UserInfo>(this) {
                override fun _onNext(t: UserInfo?) {
                    if (t != null) {
                        RestaurantApplication.setUserInfo(t)
                        val daoSession = GreenDaoManager.getInstance(RestaurantApplication.getContextFromApplication()).daoSession
                        daoSession.userInfoDao.insertOrReplace(t)
                    }
                }

                override fun _onError(code: String?, message: String?) {
                    super._onError(code, message)
                    // Either code logs the user out, and the LOGOUT post also reaches this
                    // activity's own string handler, which clears the cached login keys.
                    if ("100008" == code || "100007" == code) {
                        //退出了登录
                        deleteJGAlias()
                        RestaurantApplication.deleteUserInfo()
                        EventBus.getDefault().post(EventConstant.LOGOUT)
                    }
                }
            })
        }
    }

    private fun updateTab(tabHost: FragmentTabHost) {
        // Walks every indicator so exactly the current one gets the selected icon and dominant
        // colour while the rest revert.
        for (i in 0 until tabHost.tabWidget.childCount) {
            val rl = tabHost.tabWidget.getChildAt(i) as RelativeLayout
            //更改选中图标和字体颜色
            if (tabHost.currentTab == i) {
                setTabBottom(
                    rl, tabText[i], tabImgSelected[i], ContextCompat.getColor(this, R.color.dominant_color)
                )
            } else {
                setTabBottom(
                    rl, tabText[i], tabImg[i], ContextCompat.getColor(this, R.color.text_secondary)
                )
            }
        }
    }

    /**
     * 根据文字、图片、颜色对底部Item进行设置
     */
    private fun setTabBottom(rl: RelativeLayout, text: String, icRes: Int, textColor: Int) {
        // Assumes the v_main_bottom layout puts the ImageView at child 0 and the TextView at child
        // 1; the icon is set as a background, not as the image source.
        val iv = rl.getChildAt(0) as ImageView
        iv.setBackgroundResource(icRes)
        val tv = rl.getChildAt(1) as TextView
        tv.text = text
        tv.setTextColor(textColor)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // A repeat count of 0 ignores auto-repeats from a held key, and returning true stops the
        // default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            exit()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    //调用exit执行退出逻辑
    private fun exit() {
        //连续点击两次则执行finish()
        if (System.currentTimeMillis() - mExitTime > 2000) {
            // Example: a press at 10000 ms with mExitTime 0 shows the toast and stores 10000; a
            // press at 11500 ms is 1500 ms later, not over 2000, so the activity finishes and the
            // process exits.
            showToast(getString(R.string.pmt_exit))
            mExitTime = System.currentTimeMillis()
        } else {
            finish()
            System.exit(0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so both subscriber methods receive events
        // only while the activity exists.
        EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(bean: BottomPopWindowEvent) {
        // Only the pay-way flag builds a popup, anchored on rootView, and it is stored back on the
        // event object for its sender.
        if (bean.flag == EventConstant.BOTTOM_PAY_WAY) {
            bean.popWindow = createCustomPopWindow(rootView, bean.contentView)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(str: String) {
        when (str) {
            // Only records the target tab; the switch happens in onResume, and nothing is recorded
            // if that tab is already shown.
            EventConstant.REFRESH_ORDER_LIST -> if (fragmentTabHost.currentTabTag != tabText[1]) {
                newestTabTag = tabText[1]
            }
            EventConstant.GO_TO_HOME -> if (fragmentTabHost.currentTabTag != tabText[0]) {
                newestTabTag = tabText[0]
            }
            EventConstant.LOGOUT -> {
                // Clears the cached login keys on logout.
                CacheDiskUtils.getInstance().remove("keyUPhone")
                CacheDiskUtils.getInstance().remove("keyAreaCode")
                CacheDiskUtils.getInstance().remove("keyUPW")
                CacheDiskUtils.getInstance().remove("keyThreeLoginInfo")
                CacheDiskUtils.getInstance().remove("keyLoginWay")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Location updates are stopped when the activity is destroyed.
        LocationWrap.getInstance().stopLocation()
    }
}
