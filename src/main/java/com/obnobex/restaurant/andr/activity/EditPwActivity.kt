/*
 * Lets a logged-in user change their password and then forces a fresh login. Tapping submit
 * validates the three inputs in order, MD5-hashes the old and new passwords into reqParams and
 * calls UserInfoInterface.editPw. Success is handled in onComplete rather than _onNext: it clears
 * the push alias and stored user info, posts LOGOUT, opens LoginActivity and closes this screen.
 */
package com.obnobex.restaurant.andr.activity

import com.blankj.utilcode.util.StringUtils
import com.obnobex.restaurant.andr.BaseCheckLoginActivity
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.RestaurantApplication
import com.obnobex.restaurant.andr.event.EventConstant
import com.obnobex.restaurant.andr.param.ReqParamsEditPw
import com.obnobex.restaurant.andr.request.HandleSidInvalidBaseSubscriber
import com.obnobex.restaurant.andr.request.UserInfoInterface
import com.obnobex.restaurant.andr.utils.CipherUtils
import com.obnobex.restaurant.andr.utils.deleteJGAlias
import com.obnobex.restaurant.andr.utils.singleClick
import com.evrinex.base.util.showToast
import kotlinx.android.synthetic.main.activity_edit_pw.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class EditPwActivity : BaseCheckLoginActivity() {
    /**
     * One request object is reused across taps, and each submit overwrites both of its fields.
     */
    val reqParams=ReqParamsEditPw()
    override fun setRootView() {
        setContentView(R.layout.activity_edit_pw)
    }

    override fun initWidget() {
        super.initWidget()
        tvTitle.text=getString(R.string.title_edit_pw)
        btn_submit.text=getString(R.string.complete)
        btn_submit.singleClick {
            // The checks run in this order, and the first one that fails shows its prompt and
            // stops the submit.
            if(StringUtils.isEmpty(etOldPw.text)){
                showToast(R.string.hint_input_old_pw)
                return@singleClick
            }
            if(StringUtils.isEmpty(etNewPw.text)){
                showToast(R.string.hint_input_new_pw)
                return@singleClick
            }
            // The minimum of 6 counts raw characters, e.g. "abc12" (5) is rejected; this runs
            // before the confirmation field is checked.
            if(etNewPw.text.toString().length<6){
                showToast(getString(R.string.pmt_pw_length))
                return@singleClick
            }
            if(StringUtils.isEmpty(etNewPwAgain.text)){
                showToast(R.string.hint_input_new_pw_again)
                return@singleClick
            }
            if(etNewPwAgain.text.toString() != etNewPw.text.toString()){
                showToast(getString(R.string.pmt_pw_is_different))
                return@singleClick
            }
            // Only MD5 digests go into the request, never the typed text.
            reqParams.old_password=CipherUtils.md5(etOldPw.text.toString())
            reqParams.new_password=CipherUtils.md5(etNewPw.text.toString())
            UserInfoInterface.editPw(this,reqParams,object : HandleSidInvalidBaseSubscriber<Any>(this,true){
                override fun onComplete() {
                    super.onComplete()
                    showToast(getString(R.string.success))
                    // the password changed, so the user has to log in again
                    deleteJGAlias()
                    RestaurantApplication.deleteUserInfo()
                    EventBus.getDefault().post(EventConstant.LOGOUT)
                    startActivity<LoginActivity>()
                    finish()
                }
                // On failure the user stays logged in on this screen, and a message is shown only
                // if one is present.
                override fun _onError(code: String?, message: String?) {
                    super._onError(code, message)
                    if(message!=null){
                        showToast(message)
                    }
                }
                // The response body is unused; all success handling happens in onComplete.
                override fun _onNext(t: Any?) {

                }
            })
        }
    }
}
