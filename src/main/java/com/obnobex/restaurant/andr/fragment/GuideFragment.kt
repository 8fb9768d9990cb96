/*
 * Shows one page of a four-page guide. A caller builds the fragment through newInstance, which
 * stores a page number in the arguments bundle; onCreateView reads it back and loads the matching
 * guide image into the inflated layout.
 */
package com.obnobex.restaurant.andr.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.utils.loadImage
import kotlinx.android.synthetic.main.fragment_guide.view.*

class GuideFragment : Fragment() {

    // Defaults to 0, so a fragment created without arguments shows the first image.
    private var index = 0

    companion object {

        const val INDEX = "index"

        /**
         * Keeps the page number in arguments, which Android restores when it recreates the
         * fragment, unlike constructor parameters.
         */
        fun newInstance(flag: Int): GuideFragment {
            val fragment = GuideFragment()
            val bundle = Bundle()
            bundle.putInt(INDEX, flag)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_guide, container, false)
        if (arguments != null) {
            index = arguments!!.getInt(INDEX)
        }
        // Values outside 0..3 match no branch, so a flag of 4 leaves imv_guide untouched.
        when (index) {
            0 -> {
                view.imv_guide.loadImage(R.mipmap.img_guide_1)
            }
            1 -> {
                view.imv_guide.loadImage(R.mipmap.img_guide_2)
            }
            2 -> {
                view.imv_guide.loadImage(R.mipmap.img_guide_3)
            }
            3 -> {
                view.imv_guide.loadImage(R.mipmap.img_guide_4)
            }
        }
        return view
    }
}
