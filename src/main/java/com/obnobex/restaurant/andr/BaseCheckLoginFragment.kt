/*
 * Base fragment that runs normal initialization only for a logged-in user. It tells the subclass
 * through showGoToLoginLayout whether to show a login prompt, and goToLogin opens the login screen
 * without waiting for a result.
 */
package com.obnobex.restaurant.andr

import com.evrinex.base.BaseFragment
import com.obnobex.restaurant.andr.activity.LoginActivity
import org.jetbrains.anko.startActivity

abstract class BaseCheckLoginFragment: BaseFragment() {

    override fun initialize() {
        if (RestaurantApplication.getUserInfo() != null) {
            super.initialize()

            showGoToLoginLayout(false)
        } else {
            showGoToLoginLayout(true)
        }
    }

    abstract fun showGoToLoginLayout(isShow: Boolean)

    protected fun goToLogin() {
        activity?.startActivity<LoginActivity>()
    }
}
