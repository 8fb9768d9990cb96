/*
 * Drives a phone-number form that either registers a new account or, when started with a
 * third-party id, binds a phone number to that third-party login. initData reads the intent
 * extras, and initWidget uses the resulting threeId to pick the mode, hide the password rows in
 * bind mode, and wire the area-code picker, the send-code button and the submit button. Submit
 * checks the fields in a fixed order, fills the shared ReqParamsRegister and calls either
 * UserInfoInterface.bind or register. The tvCountryCode2 text is the single source of area_code
 * for both requests, and both the bottom dialog and onActivityResult can set it.
 */
package com.obnobex.restaurant.andr.activity

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.CacheDiskUtils
import com.blankj.utilcode.util.StringUtils
import com.evrinex.base.BaseActivity
import com.evrinex.base.util.showToast
import com.evrinex.base.view.ClearEditText
import com.evrinex.dbhelper.UserInfo
import com.evrinex.plugin.request.rx.BaseSubscriber
import com.evrinex.plugin.request.util.GsonUtils
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.event.EventConstant
import com.obnobex.restaurant.andr.param.ReqParamsAppOauth
import com.obnobex.restaurant.andr.param.ReqParamsRegister
import com.obnobex.restaurant.andr.param.ReqParamsSendVerifyCode
import com.obnobex.restaurant.andr.request.AppInitInterface
import com.obnobex.restaurant.andr.request.UserInfoInterface
import com.obnobex.restaurant.andr.utils.AgreementClickableSpan
import com.obnobex.restaurant.andr.utils.CipherUtils
import com.obnobex.restaurant.andr.utils.handleAreaCode
import com.obnobex.restaurant.andr.utils.initSpanString
import com.obnobex.restaurant.andr.utils.inflate
import com.obnobex.restaurant.andr.utils.loginSuccess
import com.obnobex.restaurant.andr.utils.sendCodeSuccess
import com.obnobex.restaurant.andr.utils.showBottomDialog
import com.obnobex.restaurant.andr.utils.singleClick
import com.obnobex.restaurant.andr.utils.visible
import com.obnobex.restaurant.andr.view.DialogRecycleView

import org.greenrobot.eventbus.EventBus

//注册界面
class RegisterActivity : BaseActivity() {
    /**
     * Created on first use and shared by the picker: the row click shows it through dialogView,
     * and each list choice dismisses it.
     */
    private val dialog: AlertDialog by lazy {
        AlertDialog.Builder(context, R.style.dialog1).create()
    }

    /**
     * Inflated from dialog_recycler_bottom through the inflate helper on rootView when first
     * accessed; initWidget touches it while wiring the list, so it exists before the first tap.
     */
    private val dialogView: View by lazy {
        val rootView = findViewById<LinearLayout>(R.id.rootView)
        rootView.inflate(R.layout.dialog_recycler_bottom)
    }

    /**
     * Set to true only when threeId is not -1; it selects msg_type 3, skips the password checks
     * and sends bind instead of register.
     */
    private var isBind = false

    private var reqParamsAppOauth: ReqParamsAppOauth? = null
    private val reqParams = ReqParamsRegister()
    private val reqParamsSendVerifyCode = ReqParamsSendVerifyCode()

    /**
     * -1 means no third-party id was passed, which keeps the screen in register mode.
     */
    private var threeId = -1

    override fun setRootView() {
        setContentView(R.layout.activity_register)
    }

    override fun initData() {
        super.initData()
        intent?.apply {
            extras?.apply {
                threeId = getInt("threeId", -1)
                // Stays null if the extra is absent; in bind mode the submit step then sends
                // nothing, because the request is built inside reqParamsAppOauth?.let.
                reqParamsAppOauth =
                    getSerializable("reqParamsAppOauth") as ReqParamsAppOauth?
            }
        }
    }

    override fun initWidget() {
        super.initWidget()
        // Register mode keeps every field; bind mode relabels the button and hides both password
        // rows and their divider lines, because no password is collected there.
        if (threeId == -1) {
            tvTitle.text = getString(R.string.register)
            val btnSubmit = findViewById<Button>(R.id.btn_submit)
            btnSubmit.text = getString(R.string.register)
        } else {
            isBind = true
            tvTitle.text = getString(R.string.title_bind_phone)
            val btnSubmit = findViewById<Button>(R.id.btn_submit)
            btnSubmit.text = getString(R.string.sure)
            val llPasswordLayout =
                findViewById<LinearLayout>(R.id.ll_password_layout)
            llPasswordLayout.visible(false)
            val tvPasswordLine = findViewById<View>(R.id.i_password_line)
            tvPasswordLine.visible(false)
            val llPasswordAgainLayout =
                findViewById<LinearLayout>(R.id.ll_password_again_layout)
            llPasswordAgainLayout.visible(false)
            val tvPasswordAgainLine =
                findViewById<View>(R.id.i_password_again_line)
            tvPasswordAgainLine.visible(false)
        }
        val layout: RelativeLayout = findViewById(R.id.rlCountryCode2)
        layout.singleClick {

            dialogView.showBottomDialog(dialog)

        }

        // Position 0 writes "+86" and position 1 writes "+855" into tvCountryCode2, then the
        // dialog closes; any other position is ignored.
        dialogView.findViewById<DialogRecycleView>(R.id.rv_dialog_bottom)
            .initBottomItems(listOf("+86", "+855")) { str, position ->
                when (position) {
                    0 -> {
                        val tvCountryCode2: TextView = findViewById(R.id.tvCountryCode2)
                        tvCountryCode2.text = str
                        dialog.dismiss()

                    }
                    1 -> {
                        val tvCountryCode2: TextView = findViewById(R.id.tvCountryCode2)
                        tvCountryCode2.text = str
                        dialog.dismiss()

                    }
                    else -> {
                    }

                }
            }

        val tvGetVerificationCode = findViewById<TextView>(R.id.tvGetVerifyCode)
        tvGetVerificationCode.singleClick {
            // Only the phone field is required before a code is requested.
            if (StringUtils.isEmpty(findViewById<ClearEditText>(R.id.etMobile).text)) {
                showToast(this, getString(R.string.hint_input_phone))
            } else {
                // The displayed code, for example "+855", goes through handleAreaCode before it is
                // sent.
                reqParamsSendVerifyCode.area_code =
                    findViewById<TextView>(R.id.tvCountryCode2).text.toString().handleAreaCode()
                reqParamsSendVerifyCode.mobile =
                    findViewById<ClearEditText>(R.id.etMobile).text.toString()
                // msg_type is 3 for binding and 1 for registering, so the same endpoint serves
                // both modes.
                if (isBind) {
                    reqParamsSendVerifyCode.msg_type = 3
                } else {
                    reqParamsSendVerifyCode.msg_type = 1
                }
                AppInitInterface.sendVerifyCode(
                    this,
                    reqParamsSendVerifyCode,
                    object : BaseSubscriber<Any>(this, true) {
                        // Success is reported in onComplete rather than _onNext, whose body is
                        // empty; sendCodeSuccess receives the send-code TextView.
                        override fun onComplete() {
                            super.onComplete()
                            showToast(this@RegisterActivity, getString(R.string.verify_code_send_success))
                            this@RegisterActivity.sendCodeSuccess(findViewById(R.id.tvGetVerifyCode))
                        }

                        override fun _onNext(t: Any?) {
                        }

                        // A toast appears only when the error carries a message; a null message
                        // shows nothing beyond the base handling.
                        override fun _onError(code: String?, message: String?) {
                            super._onError(code, message)
                            if (message != null) {
                                showToast(this@RegisterActivity, message)
                            }
                        }
                    })
            }
        }
        val btnSubmit = findViewById<Button>(R.id.btn_submit)
        // Checks run top to bottom, and the first one that fails shows its hint and returns. For
        // example, a filled phone number with an empty code shows only the verification-code hint.
        btnSubmit.singleClick {
            if (StringUtils.isEmpty(findViewById<ClearEditText>(R.id.etMobile).text)) {
                showToast(this, getString(R.string.hint_input_phone))
                return@singleClick
            }
            if (StringUtils.isEmpty(findViewById<ClearEditText>(R.id.etVerificationCode).text)) {
                showToast(this, getString(R.string.hint_input_verification_code))
                return@singleClick
            }
            // The password rules apply only when registering. The password needs at least 6
            // characters, so "12345" is rejected and "123456" passes, and the confirmation field
            // must match it exactly.
            if (!isBind) {
                if (StringUtils.isEmpty(findViewById<ClearEditText>(R.id.etPassword).text)) {
                    showToast(this, getString(R.string.hint_input_pw))
                    return@singleClick
                }
                if (findViewById<ClearEditText>(R.id.etPassword).text.toString().length < 6) {
                    showToast(this, getString(R.string.pmt_pw_length))
                    return@singleClick
                }
                if (StringUtils.isEmpty(findViewById<ClearEditText>(R.id.etPasswordAgain).text)) {
                    showToast(this, getString(R.string.hint_input_pw_again))
                    return@singleClick
                }
                if (findViewById<ClearEditText>(R.id.etPasswordAgain).text.toString() != findViewById<ClearEditText>(
                        R.id.etPassword
                    ).text.toString()
                ) {
                    showToast(this, getString(R.string.pmt_pw_is_different))
                    return@singleClick
                }
            }
            // The agreement box must be ticked in both modes.
            if (!findViewById<CheckBox>(R.id.cbAgreement).isChecked) {
                showToast(this, getString(R.string.pmt_user_agreement))
                return@singleClick
            }

            // reqParams is one instance reused across taps, so each submit overwrites area_code,
            // code and mobile with the current field values.
            reqParams.area_code = findViewById<TextView>(R.id.tvCountryCode2).text.toString().handleAreaCode()
            reqParams.code = findViewById<ClearEditText>(R.id.etVerificationCode).text.toString()
            reqParams.mobile = findViewById<ClearEditText>(R.id.etMobile).text.toString()
            if (isBind) {
                // The bind request uses the oauth type and threeId as id; the password field is
                // left unset.
                reqParamsAppOauth?.let { oauth ->
                    reqParams.type = oauth.type
                    reqParams.id = threeId
                    UserInfoInterface.bind(this, reqParams, object : BaseSubscriber<UserInfo>(this, true) {
                        override fun _onNext(t: UserInfo?) {
                            // keyLoginWay records "1" or "2" to match oauth.type; for any other
                            // type, nothing is written under that key.
                            when (oauth.type) {
                                1 -> {
                                    CacheDiskUtils.getInstance().put("keyLoginWay", "1")
                                }
                                2 -> {
                                    CacheDiskUtils.getInstance().put("keyLoginWay", "2")
                                }
                                else -> {
                                }
                            }
                            // The full oauth parameters are cached as JSON under keyThreeLoginInfo
                            // before the returned user is checked.
                            CacheDiskUtils.getInstance().put(
                                "keyThreeLoginInfo",
                                GsonUtils.getInstance().toJsonString(reqParamsAppOauth)
                            )
                            // Only a non-null user completes the flow: loginSuccess, the
                            // THREE_BIND_SUCCESS event, a toast and finish. A null user leaves the
                            // screen open, although the cache writes above have already happened.
                            t?.apply {
                                loginSuccess(this@RegisterActivity, this)
                                EventBus.getDefault().post(EventConstant.THREE_BIND_SUCCESS)
                                showToast(this@RegisterActivity, getString(R.string.success))
                                finish()
                            }
                        }

                        override fun _onError(code: String?, message: String?) {
                            super._onError(code, message)
                            if (message != null) {
                                showToast(this@RegisterActivity, message)
                            }
                        }
                    })
                }
            } else {
                // Only the md5 digest from CipherUtils is sent; the confirmation field is used
                // only for the local comparison.
                reqParams.password = CipherUtils.md5(findViewById<ClearEditText>(R.id.etPassword).text.toString())
                UserInfoInterface.register(this, reqParams, object : BaseSubscriber<Any>(this, true) {
                    // Registration success closes the screen without calling loginSuccess, unlike
                    // the bind path.
                    override fun onComplete() {
                        super.onComplete()
                        showToast(this@RegisterActivity, getString(R.string.success))
                        finish()
                    }

                    override fun _onNext(t: Any?) {
                    }

                    override fun _onError(code: String?, message: String?) {
                        super._onError(code, message)
                        if (message != null) {
                            showToast(this@RegisterActivity, message)
                        }
                    }
                })
            }
        }

        //下面的两个文本
        val given = this.context.getString(R.string.user_agreement)
        val str = this.context.getString(R.string.agreement)
        // Builds the agreement line from the two strings, with AgreementClickableSpan handling
        // taps on the agreement text.
        findViewById<TextView>(R.id.tvAgreement).initSpanString(
            given,
            str,
            AgreementClickableSpan(this.context)
        )

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK reply to ChooseAreaCodeActivity.rcCountryCode updates the code. A
        // missing countryCode extra falls back to 86, and a returned 855 is shown as "+855".
        if (resultCode == RESULT_OK && requestCode == ChooseAreaCodeActivity.rcCountryCode) {
            data?.apply {
                findViewById<TextView>(R.id.tvCountryCode2).text =
                    "+" + getIntExtra("countryCode", 86).toString()
            }
        }
    }
}
