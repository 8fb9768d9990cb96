/*
 * Runs the first-launch guide: a pager of four GuideFragment pages with a row of indicator dots in
 * llDirector. Changing the page highlights the matching dot, and only the last page shows the
 * experience button. Pressing that button saves the app version code to the disk cache, opens
 * MainActivity and closes the guide. initData must run before initWidget, because the pager
 * adapter is created there.
 */
package com.obnobex.restaurant.andr.activity

import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.widget.LinearLayout
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.CacheDiskUtils
import com.evrinex.base.BaseActivity
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.adapter.GuideFragmentPagerAdapter
import com.obnobex.restaurant.andr.fragment.GuideFragment
import com.obnobex.restaurant.andr.utils.singleClick
import com.obnobex.restaurant.andr.utils.visible
import java.util.Arrays
import kotlinx.android.synthetic.main.activity_guide.*
import org.jetbrains.anko.startActivity

/***
 * 引导页
 */
class GuideActivity : BaseActivity() {
    /**
     * Number of dot views in llDirector, read from the layout rather than from the adapter. It is
     * used both for highlighting and for spotting the last page.
     */
    private var count: Int = 0
    /**
     * Reading this in initWidget before initData has set it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: GuideFragmentPagerAdapter
    override fun setRootView() {
        setContentView(R.layout.activity_guide)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The navigation bar color can only be set from API 21 and its divider color from API 28,
        // so each call is guarded by the SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = ContextCompat.getColor(context, R.color.white)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.navigationBarDividerColor = ContextCompat.getColor(context, R.color.white)
        }
    }


    override fun initData() {
        super.initData()
        val fragment1 = GuideFragment.newInstance(0)
        val fragment2 = GuideFragment.newInstance(1)
        val fragment3 = GuideFragment.newInstance(2)
        val fragment4 = GuideFragment.newInstance(3)
        adapter = GuideFragmentPagerAdapter(supportFragmentManager, Arrays.asList(fragment1, fragment2, fragment3, fragment4))

        val llDirector=findViewById<LinearLayout>(R.id.llDirector)
        // With four dots and four pages, page index 3 is the last one. A layout with a different
        // dot count would move the point where the button appears.
        count = llDirector.childCount


    }

    override fun initWidget() {
        super.initWidget()

        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                (0 until count).forEach {
                    val childAt = llDirector.getChildAt(it)
                    if (it == position) {
                        childAt.setBackgroundResource(R.mipmap.icon_guide_page_director_f)
                    } else {
                        childAt.setBackgroundResource(R.mipmap.icon_guide_page_director_n)
                    }
                }
                if (position == count - 1) {
                    tvExperience.visible(true)
                } else {
                    tvExperience.visible(false)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

        })

        tvExperience.singleClick {
            // Saves the current version code as a string under key_first_launcher before leaving.
            CacheDiskUtils.getInstance().put("key_first_launcher",AppUtils.getAppVersionCode().toString())
            startActivity<MainActivity>()
            // Finishing removes the guide from the back stack, so Back from MainActivity does not
            // come back here.
            finish()
        }
    }

}
