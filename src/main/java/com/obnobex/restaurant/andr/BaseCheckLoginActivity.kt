/*
 * Base activity that runs initialization only for a logged-in user. Without stored user info, it
 * starts the login screen for a result and shows a login prompt. A successful login reruns
 * initialization, and any other result closes the activity.
 */
package com.obnobex.restaurant.andr

import android.app.Activity
import android.content.Intent
import com.evrinex.base.BaseActivity
import com.evrinex.base.util.showToast
import com.obnobex.restaurant.andr.activity.LoginActivity
import com.obnobex.restaurant.andr.utils.ComConstants

abstract class BaseCheckLoginActivity: BaseActivity() {

    override fun initialize() {
        if (RestaurantApplication.getUserInfo() != null) {
            super.initialize()
        } else {
            activity.startActivityForResult(Intent(context, LoginActivity::class.java), ComConstants.REQUEST_CODE_LOGIN)

            showToast(getString(R.string.prompt_login))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            ComConstants.REQUEST_CODE_LOGIN -> { // 登录结束
                if (resultCode == Activity.RESULT_OK) { // 操作成功
                    // This call checks the user info again, so the user must be stored by the time
                    // the login screen returns OK.
                    initialize()
                } else { // 未登录成功，关闭页面
                    finish()
                }
            }
        }
    }
}
