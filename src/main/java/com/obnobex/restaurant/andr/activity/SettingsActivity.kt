/*
 * Settings screen with links to the password, notice, help and language screens, plus a logout
 * button shown only while RestaurantApplication holds a user. The button's state is rebuilt in
 * onResume, so coming back from another screen updates it. Logout sends a server request, then
 * clears the local session at once and opens LoginActivity.
 */
package com.obnobex.restaurant.andr.activity

import com.evrinex.base.BaseActivity
import com.evrinex.base.util.showToast
import com.evrinex.plugin.request.rx.BaseSubscriber
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.RestaurantApplication
import com.obnobex.restaurant.andr.event.EventConstant
import com.obnobex.restaurant.andr.param.ReqParamsCheckToken
import com.obnobex.restaurant.andr.request.UserInfoInterface
import com.obnobex.restaurant.andr.utils.deleteJGAlias
import com.obnobex.restaurant.andr.utils.singleClick
import com.obnobex.restaurant.andr.utils.visible

import kotlinx.android.synthetic.main.activity_settings.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class SettingsActivity : BaseActivity() {

    override fun setRootView() {
        setContentView(R.layout.activity_settings)
    }

    override fun initWidget() {
        super.initWidget()
        tvTitle.text = getString(R.string.title_settings)
        tvEditPw.singleClick {
            startActivity<EditPwActivity>()
        }
        tvNewsNotice.singleClick {
            startActivity<NewsNoticeActivity>()
        }
        tvHelp.singleClick {
            startActivity<WebViewActivity>(WebViewActivity.TITLE to getString(R.string.settings_help)
                    , WebViewActivity.URL to "https://www.baidu.com/")
        }
        tvSetLanguage.singleClick {
            startActivity<LanguageSetActivity>()
        }
    }


    /**
     * This runs on every resume rather than once, so the button follows login changes made on
     * other screens.
     */
    override fun onResume() {
        super.onResume()
        handleLoginStatusView()
    }

    private fun handleLoginStatusView() {
        if (RestaurantApplication.getUserInfo() != null) {
            btn_submit.text = getString(R.string.settings_logout)
            btn_submit.visible(true)
            btn_submit.singleClick {
                RestaurantApplication.getUserInfo()?.apply {
                    // The server call is started without waiting for it; its result only shows up
                    // as a toast on error.
                    UserInfoInterface.logout(this@SettingsActivity, ReqParamsCheckToken(), object : BaseSubscriber<Any>(context) {
                        override fun onComplete() {
                            super.onComplete()
                        }

                        override fun _onError(code: String?, message: String?) {
                            super._onError(code, message)
                            message?.apply { showToast(this) }
                        }

                        override fun _onNext(t: Any?) {

                        }
                    })
                }
                // These local steps run right after the request is sent, whatever the server
                // answers: alias removal, stored-user deletion, a LOGOUT event for listeners, then
                // the login screen.
                deleteJGAlias()
                RestaurantApplication.deleteUserInfo()
                EventBus.getDefault().post(EventConstant.LOGOUT)
                startActivity<LoginActivity>()
            }
        } else {
            // With no stored user the button is hidden instead.
            btn_submit.visible(false)
        }
    }
}
