/*
 * Builds the profile tab. initWidget attaches click handlers to views found through rootView,
 * which open the profile, address, member, consumption, settings and web pages. It then shows
 * either a login prompt or the user panel, depending on whether RestaurantApplication holds user
 * info. The fragment is registered with the default EventBus from onCreate to onDestroy. Its two
 * main-thread subscribers re-run the same panel logic when a login, refresh or logout string
 * arrives, and swap the avatar when an AvatarEvent arrives.
 */
package com.obnobex.restaurant.andr.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.evrinex.base.BaseFragment
import com.evrinex.base.util.showToast
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.RestaurantApplication
import com.obnobex.restaurant.andr.activity.ConsumptionDetailListActivity
import com.obnobex.restaurant.andr.activity.GuideActivity
import com.obnobex.restaurant.andr.activity.LoginActivity
import com.obnobex.restaurant.andr.activity.MemberInfoActivity
import com.obnobex.restaurant.andr.activity.MyReceivingAddressActivity
import com.obnobex.restaurant.andr.activity.PersonalInfoActivity
import com.obnobex.restaurant.andr.activity.SettingsActivity
import com.obnobex.restaurant.andr.activity.WebViewActivity
import com.obnobex.restaurant.andr.event.AvatarEvent
import com.obnobex.restaurant.andr.event.EventConstant
import com.obnobex.restaurant.andr.utils.loadHeadPortrait
import com.obnobex.restaurant.andr.utils.longClick
import com.obnobex.restaurant.andr.utils.singleClick
import com.obnobex.restaurant.andr.utils.singleClickMoreView
import com.obnobex.restaurant.andr.utils.visible
import com.obnobex.restaurant.andr.view.CircleImageView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.support.v4.startActivity

/**
 * @categroy 我的页面
 */
class MyFragment : BaseFragment(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here, not with the view, keeps the subscribers active for the whole fragment
        // lifetime, so login and logout broadcasts update the panel even while the fragment is not
        // resumed.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register in onCreate so no events reach a destroyed fragment.
        EventBus.getDefault().unregister(this)
    }
    override fun initWidget() {
        super.initWidget()
        //更新用户信息
        singleClickMoreView({
            startActivity<PersonalInfoActivity>()
        },
                rootView.findViewById<ImageView>(R.id.imvEdit),
                rootView.findViewById<RelativeLayout>(R.id.rl_layout_2)
        )

        //我的地址
        rootView.findViewById<TextView>(R.id.tvReceivingAddress).singleClick {
            startActivity<MyReceivingAddressActivity>()
        }
        //关于我们
        rootView.findViewById<TextView>(R.id.tvAboutUs).singleClick {
            startActivity<WebViewActivity>(
                    WebViewActivity.TITLE to getString(R.string.my_about_us),
                    WebViewActivity.URL to "https://www.about-page.example/home/about/xcx.html"
            )
        }
        // A long press on About Us opens the guide screen instead of the web page. Returning true
        // marks the long press as consumed.
        rootView.findViewById<TextView>(R.id.tvAboutUs).longClick(View.OnLongClickListener {
            startActivity<GuideActivity>()
            true
        })
        //我的会员
        rootView.findViewById<TextView>(R.id.tvMyMember).singleClick {
            startActivity<MemberInfoActivity>()
        }

        //消费信息
        rootView.findViewById<TextView>(R.id.tvConsumptionDetail).singleClick {
            startActivity<ConsumptionDetailListActivity>()
        }
        //清除缓存
        rootView.findViewById<TextView>(R.id.tvClearCache).singleClick{
            cxt.showToast(getString(R.string.success))
        }
        //当前版本
        rootView.findViewById<TextView>(R.id.tvCurrentVersion).also {
            // The label shows the app version name, and tapping it shows the same string in a
            // toast.
            it.text = AppUtils.getAppVersionName()
        }.run {
            singleClick {
                cxt.showToast(AppUtils.getAppVersionName())
            }
        }
        //设置
        rootView.findViewById<TextView>(R.id.tvSetting).singleClick {
            startActivity<SettingsActivity>()
        }

        // Picks the first layout. Later changes come from the EventBus subscribers below.
        if(RestaurantApplication.getUserInfo() != null){
            showGoToLoginLayout(false)
            fillUserInfo()
        }else{
            showGoToLoginLayout(true)
        }
    }

    /**
     * Does nothing when no user info is stored, so the caller decides the layout in that case. If
     * user_infos is null, the panel is shown but its text views keep whatever they held before.
     */
    private fun fillUserInfo(){
        RestaurantApplication.getUserInfo()?.let {
            showGoToLoginLayout(false)
            it.user_infos?.run {
                rootView.findViewById<CircleImageView>(R.id.imv_avatar).loadHeadPortrait(avatar)
                rootView.findViewById<TextView>(R.id.tvUserName).run {
                    // Falls back to the mobile number only when nickname is null. An empty
                    // nickname is still shown as it is.
                    if(nickname == null){
                        text = mobile
                    }else{
                        text = nickname
                    }
                }
                rootView.findViewById<TextView>(R.id.tvUserNo).text = mobile

                rootView.findViewById<TextView>(R.id.tvMemberType).run {
                    // vip_type values 1 to 4 each have their own label. Both 0 and any other
                    // value, for example 7, show the member_type_ label.
                    when(vip_type){
                        0 -> text = "(${getString(R.string.member_type_)})"
                        1 -> text = "(${getString(R.string.member_type_1)})"
                        2 -> text = "(${getString(R.string.member_type_2)})"
                        3 -> text = "(${getString(R.string.member_type_3)})"
                        4 -> text = "(${getString(R.string.member_type_4)})"
                        else -> text = "(${getString(R.string.member_type_)})"
                    }
                }

            }
        }
    }

    /**
     * Exactly one of the login prompt and the user panel ends up visible after each call.
     */
    private fun showGoToLoginLayout(isShow: Boolean){
        if(isShow){
            rootView.findViewById<RelativeLayout>(R.id.rl_layout_2).visible(false)
            rootView.findViewById<TextView>(R.id.tvGoToLogin).run {
                visible(true)
                singleClick {
                    startActivity<LoginActivity>()
                }
            }
        }else{
            rootView.findViewById<TextView>(R.id.tvGoToLogin).visible(false)
            rootView.findViewById<RelativeLayout>(R.id.rl_layout_2).visible(true)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: String) {
        when (event) {
            // LOGIN_SUCCESS switches the layout and fills the data. REFRESH_USER_INFO only refills
            // the data. LOGOUT only hides the panel and leaves the old text in its hidden views.
            // Any other string is ignored.
            EventConstant.LOGIN_SUCCESS -> {
                showGoToLoginLayout(false)
                fillUserInfo()
            }
            EventConstant.REFRESH_USER_INFO -> {
                fillUserInfo()
            }
            EventConstant.LOGOUT -> {
                showGoToLoginLayout(true)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AvatarEvent?) {
        event?.path?.let {
            rootView.findViewById<CircleImageView>(R.id.imv_avatar).loadHeadPortrait(it)
        }
    }

    /**
     * BaseFragment uses this layout resource for rootView, and every findViewById call above
     * depends on it.
     */
    override fun initRootViewResource(): Int = R.layout.fragment_my
}
