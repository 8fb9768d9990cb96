/*
 * Edits one field of the signed-in user's profile, chosen by an integer flag from the launching
 * intent: flag 2 edits gender through a radio group, and any other value edits text in a single
 * input, with 4 giving it an email hint. initData reads the flag and, for gender, the current sex;
 * initWidget then builds the form and the submit handler. Submitting sends the flag and new value
 * through UserInfoInterface.editUserInfo. On a non-null reply, the matching field of the cached
 * user info is replaced from the reply, the cache is saved, REFRESH_USER_INFO is posted and the
 * screen closes.
 */
package com.obnobex.restaurant.andr.activity

import com.blankj.utilcode.util.StringUtils
import com.evrinex.base.BaseActivity
import com.evrinex.base.util.showToast
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.RestaurantApplication
import com.obnobex.restaurant.andr.bean.EditUserInfoBean
import com.obnobex.restaurant.andr.event.EventConstant
import com.obnobex.restaurant.andr.param.ReqParamsEditUserInfo
import com.obnobex.restaurant.andr.request.HandleSidInvalidBaseSubscriber
import com.obnobex.restaurant.andr.request.UserInfoInterface
import com.obnobex.restaurant.andr.utils.singleClick
import com.obnobex.restaurant.andr.utils.updateLocalUserInfo
import com.obnobex.restaurant.andr.utils.visible
import kotlinx.android.synthetic.main.activity_edit_nick_name.*
import org.greenrobot.eventbus.EventBus

class EditNickNameActivity : BaseActivity() {
    var reqParam=ReqParamsEditUserInfo()
    /**
     * Stays -1 when the intent or its extras are missing or lack the key; -1 takes the text-input
     * branch.
     */
    var flag=-1
    private var sex=-1
    override fun setRootView() {
        setContentView(R.layout.activity_edit_nick_name)
    }

    override fun initData() {
        super.initData()
        val startIntent=intent
        if(startIntent!=null){
            val extras=startIntent.extras
            if(extras!=null){
                flag=extras.getInt("flag",-1)
                // only the gender editor (flag 2) receives the current sex
                if(flag==2){
                    sex=extras.getInt("sex",-1)
                }
            }
        }
    }

    override fun initWidget() {
        super.initWidget()
        tvTitle.text=getString(R.string.title_personal_info)
        btn_submit.text=getString(R.string.complete)
        // Copied once here, so the request carries the flag from initData only if that ran first;
        // later changes to flag would not reach reqParam.
        reqParam.flag=flag
        if(flag==2){
            etNickName.visible(false)
            radioGroup_gender.visible(true)
            // A sex of 1 checks male, 2 checks female, and -1 or any other value falls back to
            // male.
            when(sex){
                1 -> radioButton_male.isChecked=true
                2 -> radioButton_female.isChecked=true
                else -> radioButton_male.isChecked=true
            }
        }else{
            etNickName.visible(true)
            radioGroup_gender.visible(false)
            when(flag){
                4 -> {
                    etNickName.hint=getString(R.string.hint_input_email)
                }
            }
        }
        btn_submit.singleClick {
            if(flag==2){
                if(radioButton_male.isChecked){
                    // Gender is sent as text: male checked gives "1", otherwise "2".
                    reqParam.newValue="1"
                }else{
                    reqParam.newValue="2"
                }
            }else{
                // Whitespace-only input counts as empty, and the field's hint doubles as the
                // prompt, e.g. the email hint when flag is 4.
                if(StringUtils.isTrimEmpty(etNickName.text.toString())){
                    showToast(etNickName.hint.toString())
                    return@singleClick
                }
                reqParam.newValue=etNickName.text.toString()
            }
            UserInfoInterface.editUserInfo(this,reqParam,
                    object :HandleSidInvalidBaseSubscriber<EditUserInfoBean>(context){
                        override fun _onNext(t: EditUserInfoBean?) {
                            if(t!=null){
                                // t 为最新的用户信息
                                val userInfo=RestaurantApplication.getUserInfo()
                                // Only flags 1, 2 and 4 copy a field from the reply; any other
                                // flag still saves the unchanged cache, posts the refresh event
                                // and closes.
                                when(flag){
                                    1 -> {
                                        userInfo.user_infos.nickname=t.nickname
                                    }
                                    2 -> {
                                        // The reply carries sex as text that is parsed to Int,
                                        // e.g. "2" becomes 2.
                                        userInfo.user_infos.sex=t.sex.toInt()
                                    }
                                    4 -> {
                                        userInfo.user_infos.email=t.email
                                    }
                                }
                                userInfo.updateLocalUserInfo(context)
                                showToast(getString(R.string.success))
                                EventBus.getDefault().post(EventConstant.REFRESH_USER_INFO)
                                finish()
                            }

                        }
                        override fun _onError(code: String?, message: String?) {
                            super._onError(code, message)
                            // On error the screen stays open for another try, and a toast appears
                            // only when a message was supplied.
                            if(message!=null){
                                showToast(message)
                            }
                        }
                    })
        }
    }

}
