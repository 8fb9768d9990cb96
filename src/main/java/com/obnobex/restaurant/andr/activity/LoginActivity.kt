/*
 * Runs the login screen, which offers a phone-and-password login and WeChat or Facebook logins
 * through ShareSDK. A password login checks the form, fills a ReqParamsLogin, and on success
 * caches the login way and credentials before calling loginSuccess. A third-party login authorizes
 * on the platform, turns the returned user map into a ReqParamsAppOauth in onComplete, and sends
 * it through appOauth. appOauth either opens RegisterActivity to bind an account or finishes
 * through loginSuccess. A THREE_BIND_SUCCESS EventBus event also closes the screen with RESULT_OK,
 * and RestaurantApplication.isShowingLoginPage is true from setRootView until onDestroy.
 */
package com.obnobex.restaurant.andr.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.sharesdk.facebook.Facebook
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat

import com.blankj.utilcode.util.CacheDiskUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.evrinex.base.BaseActivity
import com.evrinex.base.util.showToast
import com.evrinex.dbhelper.UserInfo
import com.evrinex.plugin.request.rx.BaseSubscriber
import com.evrinex.plugin.request.util.GsonUtils
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.RestaurantApplication
import com.obnobex.restaurant.andr.bean.FacebookUserlBean
import com.obnobex.restaurant.andr.bean.WxUserBean
import com.obnobex.restaurant.andr.event.EventConstant
import com.obnobex.restaurant.andr.param.ReqParamsAppOauth
import com.obnobex.restaurant.andr.param.ReqParamsLogin
import com.obnobex.restaurant.andr.request.UserInfoInterface
import com.obnobex.restaurant.andr.utils.AgreementClickableSpan
import com.obnobex.restaurant.andr.utils.CipherUtils
import com.obnobex.restaurant.andr.utils.handleAreaCode
import com.obnobex.restaurant.andr.utils.inflate
import com.obnobex.restaurant.andr.utils.initSpanString
import com.obnobex.restaurant.andr.utils.singleClick
import com.obnobex.restaurant.andr.utils.showBottomDialog
import com.obnobex.restaurant.andr.view.DialogRecycleView
import com.orhanobut.logger.Logger

import kotlinx.android.synthetic.main.activity_login.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * Registers itself as the PlatformActionListener of each platform it authorizes, so ShareSDK
 * reports results to onComplete, onCancel and onError.
 */
class LoginActivity : BaseActivity(), PlatformActionListener {
    /**
     * One dialog is created on first use and reused, so the country-code list and its item handler
     * always show and dismiss the same instance.
     */
    private val dialog: AlertDialog by lazy { AlertDialog.Builder(context, R.style.dialog1).create() }
    /**
     * Inflated into rootView on first access, which is the initBottomItems call in initWidget,
     * before any tap can open the dialog.
     */
    private val dialogView: View by lazy {
        val rootView: LinearLayout = findViewById(R.id.rootView)
        rootView.inflate(R.layout.dialog_recycler_bottom)
    }

    /**
     * isShowingLoginPage is set here and cleared only in onDestroy.
     */
    override fun setRootView() {
        setContentView(R.layout.activity_login)
        RestaurantApplication.isShowingLoginPage = true
    }

    /**
     * The login click handler writes into this object, so initData must create it before the
     * button can be tapped.
     */
    private lateinit var reqParams: ReqParamsLogin
    override fun initData() {
        super.initData()
        reqParams = ReqParamsLogin()
    }

    override fun initWidget() {
        super.initWidget()
        tvTitle.text = getText(R.string.title_login)
        val btnLogin: Button = findViewById(R.id.btn_submit)
        btnLogin.text = getString(R.string.login)

        val rl: RelativeLayout = findViewById(R.id.rlCountryCode2)
        rl.singleClick {
            dialogView.showBottomDialog(dialog)
        }
        dialogView.findViewById<DialogRecycleView>(R.id.rv_dialog_bottom).initBottomItems(
            listOf("+86", "+855")
        ) { item, position ->
            when (position) {
                0 -> {
                    findViewById<TextView>(R.id.tvCountryCode2).text = item
                    dialog.dismiss()
                }
                1 -> {
                    findViewById<TextView>(R.id.tvCountryCode2).text = item
                    dialog.dismiss()
                }
            }

        }

        // The checks run in order and the first failure shows its toast and stops; for example, a
        // filled mobile with the 5-character password "12345" stops at the length check, before
        // the agreement box is looked at.
        btnLogin.singleClick {
            if (StringUtils.isEmpty(etMobile.text)) {
                showToast(this, getString(R.string.hint_input_phone))
                return@singleClick
            }
            if (StringUtils.isEmpty(etPassword.text)) {
                showToast(this, getString(R.string.hint_input_pw))
                return@singleClick
            }
            if (etPassword.text.toString().length < 6) {
                showToast(this, getString(R.string.pmt_pw_length))
                return@singleClick
            }
            if (!cbAgreement.isChecked) {
                showToast(this, getString(R.string.pmt_user_agreement))
                return@singleClick
            }

            reqParams.area_code = tvCountryCode2.text.toString().handleAreaCode()
            reqParams.mobile = etMobile.text.toString()
            // The password is stored in the request as its MD5 hex string, so the server receives
            // and the cache seals the hash, never the typed text.
            reqParams.password = CipherUtils.md5(etPassword.text.toString())

            UserInfoInterface.login(this, reqParams, object : BaseSubscriber<UserInfo>(this, true) {
                override fun _onNext(t: UserInfo?) {
                    // "0" marks a phone login; appOauth writes "1" for WeChat and "2" for Facebook
                    // under the same key.
                    CacheDiskUtils.getInstance().put("keyLoginWay", "0")
                    CacheDiskUtils.getInstance().put("keyUPhone", reqParams.mobile)
                    CacheDiskUtils.getInstance().put("keyAreaCode", reqParams.area_code)
                    // Kept sealed by the Android Keystore, so the cache holds no usable password.
                    CipherUtils.seal(reqParams.password)?.let { CacheDiskUtils.getInstance().put("keyUPW", it) }
                    // A null user still leaves the cache entries above written, but the screen
                    // then stays open.
                    t?.let { loginSuccess(it) }
                }

                override fun _onError(code: String?, message: String?) {
                    super._onError(code, message)
                    message?.let { showToast(this@LoginActivity, it) }
                }
            })


        }


        tvRegister.singleClick {
            startActivity<RegisterActivity>()
        }
        tvForgetPwd.singleClick {
            startActivity<FindPwActivity>()
        }

        // Both agreement texts use AgreementClickableSpan on their agreement substring, so tapping
        // it is handled by that span.
        tvAgreement.initSpanString(
            context.getString(R.string.user_agreement),
            context.getString(R.string.agreement), AgreementClickableSpan
                (this)
        )
        tvAgreement_1.initSpanString(
            context.getString(R.string.user_agreement_1),
            context.getString(R.string.agreement_1), AgreementClickableSpan
                (this)
        )
        // Both third-party buttons go through threeLogin, which applies the same agreement check
        // as the password login.
        tvWeChat.singleClick {
            threeLogin(Wechat.NAME)
        }

        tvFacebook.singleClick {
            threeLogin(Facebook.NAME)
        }


    }

    /**
     * Shared by the password login and a bound third-party login: runs the app-wide loginSuccess,
     * returns RESULT_OK to the caller, hides the keyboard and closes the screen.
     */
    fun loginSuccess(userInfo: UserInfo) {
        com.obnobex.restaurant.andr.utils.loginSuccess(this, userInfo)
        setResult(RESULT_OK)
        KeyboardUtils.hideSoftInput(this)
        finish()

    }


    // 三方登录
    private fun threeLogin(platformName: String) {
        if (!cbAgreement.isChecked) {
            showToast(this, getString(R.string.pmt_user_agreement))
            return
        }

        val platform = ShareSDK.getPlatform(platformName)
        platform.removeAccount(true)
        platform.SSOSetting(false) //设置false表示使用SSO授权方式
        platform.setPlatformActionListener(this) // 设置分享事件回调
        platform.isClientValid //判断是否存在授权凭条的客户端,true是有客户端,false是无客户端
        if (platform.isAuthValid) {
            showToast(this, "已经授权过了")
        } else {
            ShareSDK.setActivity(this) //给回调的dialog方法
            platform.showUser(null)    //授权并获取用户信息
        }


    }


    /**
     * The raw map is serialized to JSON and read back as a platform bean, so field names in the
     * bean must match the keys in the logged JSON.
     */
    override fun onComplete(platform: Platform?, action: Int, res: HashMap<String, Any>?) {
        res?.let {
            val reqParamsAppOauth = ReqParamsAppOauth()
            val resJson = GsonUtils.getInstance().toJsonString(it)
            Logger.i("onComplete：$resJson")
            // Platforms are matched against ShareSDK.getPlatform; a platform that matches neither
            // branch still reaches appOauth, with only an empty ReqParamsAppOauth.
            when (platform) {
                ShareSDK.getPlatform(Wechat.NAME) -> {
                    val wxUserBean =
                        GsonUtils.getInstance().changeGsonToBean(resJson, WxUserBean::class.java)
                    reqParamsAppOauth.type = 1
                    wxUserBean?.let { bean ->
                        reqParamsAppOauth.openid = bean.openid
                        reqParamsAppOauth.nickname = bean.nickname
                        bean.headimgurl?.let { url -> reqParamsAppOauth.avatar = url }
                        // WeChat reports sex as a number: 1 stays 1, 2 stays 2, and any other
                        // value, such as 0, becomes 0.
                        reqParamsAppOauth.sex = when (bean.sex) {
                            1 -> 1
                            2 -> 2
                            else -> 0 //未知
                        }
                        reqParamsAppOauth.country = bean.country
                        reqParamsAppOauth.province = bean.province
                        reqParamsAppOauth.city = bean.city
                    }
                }

                // 注:以下key id 等的取值方法可以到 resJson中寻找, 日志里对比更准确
                ShareSDK.getPlatform(Facebook.NAME) -> {
                    val fbUserBean =
                        GsonUtils.getInstance()
                            .changeGsonToBean(resJson, FacebookUserlBean::class.java)
                    reqParamsAppOauth.type = 2
                    fbUserBean?.let { bean ->
                        reqParamsAppOauth.openid = bean.id
                        reqParamsAppOauth.nickname = bean.name
                        bean.picture?.data?.let { data -> reqParamsAppOauth.avatar = data.url }
                        val gender = bean.gender
                        // A Facebook gender of "male" gives 1 and "female" gives 2; without one,
                        // the platform database value "m" or "f" is used, and if that is also
                        // null, sex is not set here.
                        if (gender != null) {
                            reqParamsAppOauth.sex = when (gender) {
                                "male" -> 1
                                "female" -> 2
                                else -> 0 //未知
                            }
                        } else {
                            // 回调里没有性别时取平台数据库中的性别
                            platform?.db?.userGender?.let { userGender ->
                                reqParamsAppOauth.sex = when (userGender) {
                                    "m" -> 1
                                    "f" -> 2
                                    else -> 0 //未知
                                }
                            }
                        }
                    }


                }
                else -> {

                }
            }
            // The request is started on the UI thread because its subscriber opens UI such as
            // RegisterActivity and toasts.
            runOnUiThread {
                appOauth(platform, reqParamsAppOauth)

            }
        }

        // Runs even when res is null, closing the progress dialog without a toast.
        handleResult(null)
    }

    override fun onCancel(platform: Platform?, action: Int) {
        Logger.i("onCancel")
        // The toast shows the literal tag, so a cancelled login shows "onCancel".
        handleResult("onCancel")
    }

    override fun onError(platform: Platform?, action: Int, throwable: Throwable?) {
        Logger.i("onError")
        handleResult("onError")
        throwable?.let {
            Logger.i(it.message.toString())
            Logger.i(it.localizedMessage)
        }
    }


    /**
     * The progress dialog is closed on the UI thread for every result; a null tag means success,
     * and no toast is shown.
     */
    private fun handleResult(resultTag: String?) {
        runOnUiThread {
            dismissProcessDialog()
            resultTag?.run {
                showToast(this@LoginActivity, this)
            }
        }
    }

    /**
     * is_bind 0 means the third-party account has no local account yet, so RegisterActivity gets
     * the oauth params and insert_id as "threeId" to bind one; otherwise the login way and the
     * params JSON are cached and loginSuccess closes the screen.
     */
    fun appOauth(platform: Platform?, reqParams: ReqParamsAppOauth) {
        UserInfoInterface.appOauth(context, reqParams,
            object : BaseSubscriber<UserInfo>(context, true) {
                override fun _onNext(t: UserInfo?) {
                    t?.let {
                        if (it.is_bind == 0) {
                            startActivity<RegisterActivity>("reqParamsAppOauth" to reqParams,
                                "threeId" to it.insert_id)
                        } else {

                            // For a platform other than WeChat or Facebook nothing is cached, but
                            // loginSuccess still runs.
                            when (platform) {
                                ShareSDK.getPlatform(Wechat.NAME) -> {
                                    CacheDiskUtils.getInstance().put("keyLoginWay", "1")
                                    CacheDiskUtils.getInstance().put("keyThreeLoginInfo",
                                        GsonUtils.getInstance().toJsonString(reqParams))
                                }
                                ShareSDK.getPlatform(Facebook.NAME) -> {
                                    CacheDiskUtils.getInstance().put("keyLoginWay", "2")
                                    CacheDiskUtils.getInstance().put("keyThreeLoginInfo",
                                        GsonUtils.getInstance().toJsonString(reqParams))
                                }
                            }
                            loginSuccess(it)
                        }
                    }
                }
            })
    }

    /**
     * Receives string events only while registered, between onCreate and onDestroy; only
     * THREE_BIND_SUCCESS closes the screen, in the same way as loginSuccess but without caching
     * anything.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: String) {
        when (event) {
            EventConstant.THREE_BIND_SUCCESS -> {
                setResult(RESULT_OK)
                KeyboardUtils.hideSoftInput(this)
                finish()
            }
        }
    }

    /**
     * Only a RESULT_OK reply to the ChooseAreaCodeActivity request changes the code; the int extra
     * is shown with a plus sign, so 855 becomes "+855", and a missing extra gives "+86".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) run {
            if (ChooseAreaCodeActivity.rcCountryCode == requestCode) {
                if (data == null) {
                    return
                }
                findViewById<TextView>(R.id.tvCountryCode2).text = "+" + (data.getIntExtra("countryCode", 86).toString())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration is paired with the unregister in onDestroy, so events posted after the
        // screen is gone do not reach it.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Clearing the flag here pairs it with setRootView, so the app sees the login page as
        // showing for as long as this activity exists.
        RestaurantApplication.isShowingLoginPage = false
    }


}
