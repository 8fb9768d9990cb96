/*
 * A goods search screen: the user types a keyword and can page through the results, then tap one
 * to open it. An IME action or the Enter key passes the text to search(), which resets to page 1
 * and calls loadData(). Pull-down and pull-up set pageNum from the list's page counter and call
 * loadData() too. The request object holds the keyword and page between searches and pulls, and
 * the list backs the adapter. The success and error callbacks each end the pull state.
 */
package com.obnobex.restaurant.andr.activity

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.handmark.pulltorefresh.library.rv.BaseRecyclerAdapter
import com.handmark.pulltorefresh.library.rv.OnRvRefreshListener
import com.evrinex.base.BaseActivity
import com.evrinex.plugin.request.rx.BaseSubscriber
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.adapter.SearchGoodsAdapter
import com.obnobex.restaurant.andr.bean.GoodsListBean
import com.obnobex.restaurant.andr.carrier.CarrierGoodsList
import com.obnobex.restaurant.andr.param.ReqParamsSearchGoodList
import com.obnobex.restaurant.andr.request.GoodsInfoInterface
import com.obnobex.restaurant.andr.utils.isPullDown
import com.obnobex.restaurant.andr.utils.singleClick
import com.obnobex.restaurant.andr.view.CustomGridItemDecoration
import kotlinx.android.synthetic.main.activity_search.*
import org.jetbrains.anko.startActivity

class SearchActivity : BaseActivity(), TextView.OnEditorActionListener, View.OnKeyListener {


    /**
     * Shared by search() and both pull handlers. The keyword stays set after a search, so later
     * pulls keep paging that same search.
     */
    private val reqParamsSearchGoodList = ReqParamsSearchGoodList()

    /**
     * Backing data handed to the adapter below. Item clicks index into it by adapter position, so
     * it must hold exactly what the adapter shows.
     */
    private val list = mutableListOf<GoodsListBean>()

    private lateinit var adapter: SearchGoodsAdapter
    override fun setRootView() {

        setContentView(R.layout.activity_search)

    }

    override fun initWidget() {
        super.initWidget()

        tv_cancel.singleClick {

            exitCurrentPage()
            //界面销毁
            finish()

        }

        et_search_key.setOnEditorActionListener(this)

        et_search_key.setOnKeyListener(this)

        adapter = SearchGoodsAdapter(this, list)

        ptr_recycler.addItemDecoration(
                CustomGridItemDecoration
                        .Builder(this)
                        .setColor(ContextCompat.getColor(this, R.color.divider_gray))
                        .setHorizontalSpan(2F)
                        .setShowLastLine(false).build()
        )

        ptr_recycler.setAdapter(adapter)

        ptr_recycler.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun OnItemClick(holder: RecyclerView.ViewHolder?) {
                // The adapter was built on this same list, so the adapter position works directly
                // as an index into it.
                val bean = list[holder!!.adapterPosition]
                if (context is BaseActivity) {
                    (context as BaseActivity).startActivity<NewTabActivity>("shopId" to bean.shop_id, "goodId" to bean.good_id)
                }
            }
        })



        ptr_recycler.setOnRvRefreshListener(object : OnRvRefreshListener() {


            override fun onPullDownToRefresh(refreshView: RecyclerView?, curPageNo: Int) {
                // curPageNo comes from the recycler's own page counter, which onComplete updates
                // after each load.
                reqParamsSearchGoodList.pageNum = curPageNo
                loadData()
            }

            override fun onPullUpToRefresh(refreshView: RecyclerView?, curPageNo: Int) {
                super.onPullUpToRefresh(refreshView, curPageNo)
                reqParamsSearchGoodList.pageNum = curPageNo
                loadData()
            }


        })

        et_search_key.run {
            isFocusable = true //设置可以聚焦
            isFocusableInTouchMode = true //设置可以通过触屏聚焦
            requestFocus()
            setSelection(et_search_key.text.length)
        }


        // Together with the focus request above, this opens the keyboard as soon as the screen
        // shows, so typing can start at once.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

    }


    private fun search(keyword: String) {

        KeyboardUtils.hideSoftInput(this)

        reqParamsSearchGoodList.keyword = keyword
        // A new keyword always starts at page 1, so _onNext replaces the old results instead of
        // appending to them.
        reqParamsSearchGoodList.pageNum = 1
        loadData()
    }

    override fun loadData() {
        super.loadData()
        // Nothing to ask before the first search; a pull then only ends.
        if (reqParamsSearchGoodList.keyword.isNullOrEmpty()) return ptr_recycler.onRefreshComplete()
        GoodsInfoInterface.searchGood(this, reqParamsSearchGoodList, object : BaseSubscriber<CarrierGoodsList>(context, true) {
            override fun _onNext(t: CarrierGoodsList?) {
                if (t != null) {


                    // Page 0 or 1 replaces the list; later pages append. For example, pageNum 3
                    // adds its items after the ones already shown.
                    if (reqParamsSearchGoodList.pageNum < 2) {
                        list.clear()
                    }
                    ptr_recycler.isPullDown(reqParamsSearchGoodList.pageSize, t.count)

                    list.addAll(t.list)

                    adapter.notifyDataSetChanged()
                }
            }

            override fun onComplete() {
                super.onComplete()
                if (reqParamsSearchGoodList.pageNum > 1) {
                    // Postfix decrement: with pageNum 3, the recycler's counter gets 3 and the
                    // request keeps 2.
                    ptr_recycler.setCurPageNo(reqParamsSearchGoodList.pageNum--)
                }

                ptr_recycler.onRefreshComplete()
            }

            // A failed load ends the pull too, so the list can be pulled again.
            override fun _onError(code: String?, message: String?) {
                super._onError(code, message)
                ptr_recycler.onRefreshComplete()
            }
        })
    }


    //软键盘搜索事件
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {


        when (actionId) {
            // Any of these five actions is consumed, even when the field is blank. Text that is
            // empty or only whitespace starts no search.
            EditorInfo.IME_ACTION_DONE,
            EditorInfo.IME_ACTION_GO,
            EditorInfo.IME_ACTION_NEXT,
            EditorInfo.IME_ACTION_SEARCH,
            EditorInfo.IME_ACTION_SEND -> {
                if (!StringUtils.isTrimEmpty(et_search_key.text.toString())) {
                    search(et_search_key.text.toString())
                }
                return true
            }
        }
        // Other actions return false, which leaves them to the field's default handling.
        return false
    }

    //物理键盘
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {


        when (keyCode) {
            // Back first hides the keyboard and goes back through exitCurrentPage(), and then the
            // default key handling still runs.
            KeyEvent.KEYCODE_BACK -> exitCurrentPage()
        }


        return super.onKeyDown(keyCode, event)
    }


    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {


        when (keyCode) {
            KeyEvent.KEYCODE_ENTER -> {
                // Only the key press searches, not its release as well.
                if (event?.action == KeyEvent.ACTION_DOWN && !StringUtils.isTrimEmpty(et_search_key.text.toString())) {
                    search(et_search_key.text.toString())
                }
                // Enter is consumed on both press and release, so the field itself never handles
                // it.
                return true
            }
        }

        return false


    }

    /**
     * Shared by the cancel button and the back key. It hides the keyboard before leaving so the
     * keyboard does not stay open.
     */
    private fun exitCurrentPage() {

        KeyboardUtils.hideSoftInput(this)

        onBackPressed()


    }


}
