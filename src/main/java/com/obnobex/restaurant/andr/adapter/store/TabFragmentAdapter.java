/*
 * Serves a fixed list of fragments to a pager with one title per page. The page count comes from
 * the titles list, so the fragments list must have at least as many entries.
 */
package com.obnobex.restaurant.andr.adapter.store;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class TabFragmentAdapter extends FragmentPagerAdapter {
    private List<String> mTitles;
    private List<Fragment> mFragments;


    public TabFragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;

    }
    /**
     * Changes the page count that getCount reports to the new list's size.
     */
    public void setmTitles(List<String> mTitles) {
        this.mTitles = mTitles;

    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // For positions from 0 to size minus 1 the modulo leaves the position unchanged.
        return mTitles.get(position%mTitles.size());
    }
}
