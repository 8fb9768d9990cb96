/*
 * Lists phone area codes with section headers and a letter index bar that jumps to the first entry
 * for a touched letter. initData loads all codes and precomputes letterMap from each letter to its
 * first index. initWidget then hands the same data list to the adapter and both item decorations,
 * and scrolls the inner recycler view to the mapped index on touch.
 */
package com.obnobex.restaurant.andr.activity

import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.evrinex.base.BaseActivity
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.adapter.AreaCodeAdapter
import com.obnobex.restaurant.andr.bean.AreaCode
import com.obnobex.restaurant.andr.view.FloatItemDecoration
import com.obnobex.restaurant.andr.view.TitleItemDecoration
import kotlinx.android.synthetic.main.activity_choose_area_code.*

class ChooseAreaCodeActivity : BaseActivity() {
    private lateinit var data: ArrayList<AreaCode>
    private lateinit var adapter: AreaCodeAdapter
    // Letters that match no tag get no entry, so touching them in the index bar does nothing.
    private var letterMap = HashMap<String, Int>()

    companion object {
        const val rcCountryCode = 0x11
    }

    override fun setRootView() {
        setContentView(R.layout.activity_choose_area_code)
    }

    override fun initData() {
        super.initData()
        data = AreaCode.getAll(context)
        adapter = AreaCodeAdapter(context, data)
        // position of the first entry for each letter A-Z
        for (i: Int in 'A'.toInt() until 'Z'.toInt() + 1) {
            for (areaCode: AreaCode in data) {
                // Tags are compared as one-character uppercase strings, so a lowercase or longer
                // tag never matches. For example, if tag "B" first appears at index 7,
                // letterMap["B"] becomes 7, and break skips the later B entries.
                if (i.toChar().toString() == areaCode.tag) {
                    letterMap[i.toChar().toString()] = data.indexOf(areaCode)
                    break
                }
            }
        }
    }

    override fun initWidget() {
        super.initWidget()
        tvTitle.text = getString(R.string.title_phone_area_code)
        // Pull gestures are turned off. The list comes only from AreaCode.getAll and is not
        // reloaded here.
        ptrRecycler.setMode(PullToRefreshBase.Mode.DISABLED)
        ptrRecycler.setAdapter(adapter)
        ptrRecycler.addItemDecoration(TitleItemDecoration(data))
        ptrRecycler.addItemDecoration(FloatItemDecoration(data))

        letterView.setOnTouchingLetterChangedListener { s ->
            letterMap[s]?.let { it ->
                ptrRecycler.refreshableView.scrollToPosition(it)
            }
        }
    }

}
