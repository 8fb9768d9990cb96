/*
 * Turns the registration layout into a password-reset screen by hiding its agreement row and
 * relabelling the title, button and password hints. It then handles three actions: picking an area
 * code, requesting a verification code and submitting a new password. Both requests read the area
 * code from tvCountryCode2, which is set either by the bottom-sheet picker or by onActivityResult.
 * The two request objects are fields that are refilled on every click. A successful reset shows a
 * toast and finishes the activity.
 */
package com.obnobex.restaurant.andr.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View

import com.blankj.utilcode.util.StringUtils
import com.evrinex.base.BaseActivity
import com.evrinex.base.util.showToast
import com.evrinex.plugin.request.rx.BaseSubscriber
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.param.ReqParamsFindPw
import com.obnobex.restaurant.andr.param.ReqParamsSendVerifyCode
import com.obnobex.restaurant.andr.request.AppInitInterface
import com.obnobex.restaurant.andr.request.UserInfoInterface
import com.obnobex.restaurant.andr.utils.CipherUtils
import com.obnobex.restaurant.andr.utils.handleAreaCode
import com.obnobex.restaurant.andr.utils.inflate
import com.obnobex.restaurant.andr.utils.sendCodeSuccess
import com.obnobex.restaurant.andr.utils.showBottomDialog
import com.obnobex.restaurant.andr.utils.singleClick
import com.obnobex.restaurant.andr.utils.visible
import kotlinx.android.synthetic.main.activity_register.*
import kotlinx.android.synthetic.main.dialog_recycler_bottom.view.*

class FindPwActivity : BaseActivity() {
    // Every widget reached through the synthetic imports belongs to this registration layout.
    override fun setRootView() {
        setContentView(R.layout.activity_register)
    }


    override fun initWidget() {
        super.initWidget()
        // The agreement row applies only to registration, so it is hidden on this shared layout.
        ll_layout_agreement.visible(false)

        tvTitle.text = getString(R.string.title_find_pw)
        btn_submit.text = getString(R.string.complete)
        etPassword.hint = getString(R.string.hint_input_new_pw)
        etPasswordAgain.hint = getString(R.string.hint_input_new_pw_again)

        // The first click creates the lazy dialog, and showBottomDialog presents dialogView in it.
        rlCountryCode2.singleClick {
            dialogView.showBottomDialog(dialog)
        }

        // Both positions do the same thing: they copy the picked string, such as "+855", into
        // tvCountryCode2 and close the dialog.
        dialogView.rv_dialog_bottom.initBottomItems(listOf("+86", "+855")) { item, position ->
            when (position) {
                0 -> {
                    tvCountryCode2.text = item
                    dialog.dismiss()
                }
                1 -> {
                    tvCountryCode2.text = item
                    dialog.dismiss()
                }
            }
        }

        tvGetVerifyCode.singleClick {
            // Only emptiness is checked here, not the number's format.
            if (StringUtils.isEmpty(etMobile.text)) {
                showToast(getString(R.string.hint_input_phone))
                return@singleClick
            }
            // The shown text, such as "+86", goes through handleAreaCode before it is put in the
            // request.
            reqParamsSendVerifyCode.area_code = tvCountryCode2.text.toString().handleAreaCode()
            reqParamsSendVerifyCode.mobile = etMobile.text.toString()
            reqParamsSendVerifyCode.msg_type = 2
            AppInitInterface.sendVerifyCode(this, reqParamsSendVerifyCode, object : BaseSubscriber<Any>(this, true) {
                // Success is handled in onComplete, and _onNext leaves the response value unused.
                override fun onComplete() {
                    super.onComplete()
                    this@FindPwActivity.showToast(getString(R.string.verify_code_send_success))
                    this@FindPwActivity.sendCodeSuccess(tvGetVerifyCode)
                }

                override fun _onNext(t: Any?) {
                }

                // After the base handling, the server message is shown as a toast only when it is
                // non-null.
                override fun _onError(code: String?, message: String?) {
                    super._onError(code, message)
                    message?.run { this@FindPwActivity.showToast(this) }
                }
            })
        }

        btn_submit.singleClick {
            // The checks run in field order and return at the first failure, so each click shows
            // at most one toast.
            if (StringUtils.isEmpty(etMobile.text)) {
                showToast(getString(R.string.hint_input_phone))
                return@singleClick
            }
            if (StringUtils.isEmpty(etVerificationCode.text)) {
                showToast(getString(R.string.hint_input_verification_code))
                return@singleClick
            }
            if (StringUtils.isEmpty(etPassword.text)) {
                showToast(getString(R.string.hint_input_new_pw))
                return@singleClick
            }
            // The raw text length decides: "12345" is rejected and "123456" passes.
            if (etPassword.text.toString().length < 6) {
                showToast(getString(R.string.pmt_pw_length))
                return@singleClick
            }
            if (StringUtils.isEmpty(etPasswordAgain.text)) {
                showToast(getString(R.string.hint_input_new_pw_again))
                return@singleClick
            }
            // The two entries are compared as plain strings before hashing, so only an exact match
            // passes.
            if (etPasswordAgain.text.toString() != etPassword.text.toString()) {
                showToast(getString(R.string.pmt_pw_is_different))
                return@singleClick
            }
            reqParams.area_code = tvCountryCode2.text.toString().handleAreaCode()
            reqParams.code = etVerificationCode.text.toString()
            reqParams.mobile = etMobile.text.toString()
            // The request carries the MD5 digest of the password, not the typed text.
            reqParams.password = CipherUtils.md5(etPassword.text.toString())
            UserInfoInterface.findPW(this, reqParams, object : BaseSubscriber<Any>(this, true) {
                override fun onComplete() {
                    super.onComplete()
                    this@FindPwActivity.showToast(getString(R.string.success))
                    // Closes this screen once the success toast is shown.
                    finish()
                }

                override fun _onNext(t: Any?) {
                }

                override fun _onError(code: String?, message: String?) {
                    super._onError(code, message)
                    message?.run { this@FindPwActivity.showToast(this) }
                }
            })
        }


    }

    // Each submit overwrites all four of its fields before sending.
    private val reqParams: ReqParamsFindPw = ReqParamsFindPw()
    private val reqParamsSendVerifyCode: ReqParamsSendVerifyCode = ReqParamsSendVerifyCode()

    // Built lazily, so the dialog is only created when the picker is first opened.
    private val dialog: AlertDialog by lazy {
        AlertDialog.Builder(context, R.style.dialog1).create()
    }

    private val dialogView: View by lazy {
        rootView.inflate(R.layout.dialog_recycler_bottom)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results with data are handled, so a cancelled pick keeps the current
        // code.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                when (requestCode) {
                    ChooseAreaCodeActivity.rcCountryCode -> {
                        // Falls back to 86 when the extra is missing, which shows "+86". Other
                        // request codes are ignored.
                        val countryCode = data.getIntExtra("countryCode", 86)
                        tvCountryCode2.text = "+$countryCode"
                    }
                }
            }
        }
    }

}
