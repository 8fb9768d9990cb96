/*
 * Shows a FoodHomeFragment for one category below a search entry that opens SearchShopActivity.
 * The category id comes from the launching intent's extras. It must be stored by initData before
 * initWidget creates the fragment, or the fragment is built with 0.
 */
package com.obnobex.restaurant.andr.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import com.evrinex.base.BaseActivity
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.fragment.FoodHomeFragment
import com.obnobex.restaurant.andr.utils.singleClick
import kotlinx.android.synthetic.main.activity_food_home.*
import org.jetbrains.anko.startActivity

class FoodHomeActivity : BaseActivity() {

    override fun setRootView() {
        setContentView(R.layout.activity_food_home)
    }

    /**
     * Stays 0 when there is no intent, no extras bundle or no "categoryId" key.
     */
    private var categoryId: Int = 0

    override fun initData() {
        super.initData()
        val intent: Intent? = getIntent()
        if (intent != null) {
            val bundle: Bundle? = intent.getExtras()
            if (bundle != null) {
                categoryId = bundle.getInt("categoryId", 0)
            }
        }
    }

    override fun initWidget() {
        super.initWidget()
        rl_search_enter.singleClick {
            startActivity<SearchShopActivity>()
        }
        // The fragment is added and committed in a second transaction, and then ft, begun first,
        // shows it in its own commit.
        val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
        val mHomeFragment: Fragment = FoodHomeFragment.newInstance(categoryId)
        // commitAllowingStateLoss lets the commit proceed even after the activity's state has been
        // saved.
        supportFragmentManager.beginTransaction().add(R.id.fragment_container, mHomeFragment, null).commitAllowingStateLoss()
        //显示指定的Fragment
        ft.show(mHomeFragment)
        //提交
        ft.commitAllowingStateLoss()

    }
}
