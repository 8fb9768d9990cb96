package com.obnobex.restaurant.andr.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.obnobex.restaurant.andr.fragment.GuideFragment

/**
 * The guide pages, one fragment per page, in the order given.
 */
class GuideFragmentPagerAdapter(fm: FragmentManager, private val fragments: List<GuideFragment>) :
        FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
