/*
 * Lets the user type a keyword, searches shops for it and lists the results in a paged
 * pull-to-refresh list whose rows open NewTabActivity with the shop id. An IME action or the Enter
 * key with non-blank text calls search, which resets the shared request params to page 1 and calls
 * loadData; a pull only changes pageNum and reloads with the same keyword. While no keyword is
 * set, loadData just ends the pull; otherwise it sends the params through
 * GoodsInfoInterface.searchShop, and the subscriber replaces or appends results by page number.
 * The cancel button and the back key both hide the keyboard before leaving.
 */
package com.obnobex.restaurant.andr.activity

import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
import android.view.inputmethod.EditorInfo.IME_ACTION_DONE
import android.view.inputmethod.EditorInfo.IME_ACTION_GO
import android.view.inputmethod.EditorInfo.IME_ACTION_NEXT
import android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH
import android.view.inputmethod.EditorInfo.IME_ACTION_SEND
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.handmark.pulltorefresh.library.rv.BaseRecyclerAdapter
import com.handmark.pulltorefresh.library.rv.OnRvRefreshListener
import com.evrinex.base.BaseActivity
import com.evrinex.plugin.request.rx.BaseSubscriber
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.adapter.SearchShopsAdapter
import com.obnobex.restaurant.andr.bean.ShopListBean
import com.obnobex.restaurant.andr.carrier.CarrierShopsList
import com.obnobex.restaurant.andr.param.ReqParamsSearchGoodList
import com.obnobex.restaurant.andr.request.GoodsInfoInterface
import com.obnobex.restaurant.andr.utils.isPullDown
import com.obnobex.restaurant.andr.utils.singleClick
import kotlinx.android.synthetic.main.activity_search.*
import org.jetbrains.anko.startActivity

class SearchShopActivity : BaseActivity(), TextView.OnEditorActionListener, View.OnKeyListener {
    override fun setRootView() {
        setContentView(R.layout.activity_search)
    }

    /**
     * Shop search reuses the goods search params type; search alone sets the keyword, while
     * search, the pulls and onComplete set pageNum.
     */
    private val reqParamsSearchGoodList = ReqParamsSearchGoodList()

    private val list: ArrayList<ShopListBean> = ArrayList()
    private lateinit var adapter: SearchShopsAdapter
    override fun initWidget() {
        super.initWidget()
        // Hides the keyboard and goes back through exitCurrentPage, then also calls finish.
        tv_cancel.singleClick {
            exitCurrentPage()
            finish()
        }
        // The activity acts as both the editor-action listener and the key listener, so
        // soft-keyboard actions and the hardware Enter key reach search by two separate routes.
        et_search_key.setOnEditorActionListener(this@SearchShopActivity)
        et_search_key.setOnKeyListener(this@SearchShopActivity)
        adapter = SearchShopsAdapter(this, list)
        ptr_recycler.adapter = adapter
        ptr_recycler.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun OnItemClick(holder: RecyclerView.ViewHolder) {
                // adapterPosition indexes directly into list, so the adapter rows and the list
                // must stay in step.
                val bean = list[holder.adapterPosition]
                if (context is BaseActivity)
                    (context as BaseActivity).startActivity<NewTabActivity>(
                        "shopId" to bean.id
                    )
            }
        })
        ptr_recycler.setOnRvRefreshListener(object : OnRvRefreshListener() {
            override fun onPullDownToRefresh(refreshView: RecyclerView?, curPageNo: Int) {
                // A pull before any search reaches loadData with no keyword and only ends the
                // refresh.
                reqParamsSearchGoodList.pageNum = curPageNo
                loadData()
            }

            override fun onPullUpToRefresh(refreshView: RecyclerView?, curPageNo: Int) {
                super.onPullUpToRefresh(refreshView, curPageNo)
                reqParamsSearchGoodList.pageNum = curPageNo
                loadData()
            }
        })

        /**
         * 默认弹出键盘
         */
        et_search_key.isFocusable = true
        et_search_key.isFocusableInTouchMode = true
        et_search_key.requestFocus()
        // Puts the cursor after any existing text, and the window's keyboard is forced visible, so
        // the user can type as soon as the screen opens.
        et_search_key.setSelection(et_search_key.text.length)
        window.setSoftInputMode(SOFT_INPUT_STATE_ALWAYS_VISIBLE)

    }

    private fun search(keyword: String) {
        // Page 1 makes the first response clear the old results, so a second search for another
        // word never appends to the first one's list.
        KeyboardUtils.hideSoftInput(this)
        // The text is stored untrimmed, because callers only check that it is not blank; " pizza "
        // is sent with its spaces.
        reqParamsSearchGoodList.keyword = keyword
        reqParamsSearchGoodList.pageNum = 1
        loadData()
    }

    override fun loadData() {
        super.loadData()
        // Nothing to ask before the first search; a pull then only ends.
        if (reqParamsSearchGoodList.keyword.isNullOrEmpty()) return ptr_recycler.onRefreshComplete()
        GoodsInfoInterface.searchShop(this, reqParamsSearchGoodList, object : BaseSubscriber<CarrierShopsList>(context, true) {
            override fun _onNext(t: CarrierShopsList?) {
                t?.apply {
                    // Page 1 replaces the results, and a later page appends its shops after those
                    // already shown.
                    if (reqParamsSearchGoodList.pageNum < 2)
                        this@SearchShopActivity.list.clear()
                    ptr_recycler.isPullDown(reqParamsSearchGoodList.pageSize, count)
                    this@SearchShopActivity.list.addAll(this.list)
                    adapter.notifyDataSetChanged()
                }
            }

            override fun onComplete() {
                super.onComplete()
                if (reqParamsSearchGoodList.pageNum > 1) //页码回退一页，列表控件当前页设为本次请求的页码
                    // With pageNum 2, curPageNo becomes 2 and pageNum drops to 1; a pageNum of 1
                    // is left as it is.
                    ptr_recycler.curPageNo = reqParamsSearchGoodList.pageNum--
                ptr_recycler.onRefreshComplete()
            }

            // A failed load ends the pull too, so the list can be pulled again.
            override fun _onError(code: String?, message: String?) {
                super._onError(code, message)
                ptr_recycler.onRefreshComplete()
            }

        })
    }


    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        return when (actionId) {
            // These five actions are consumed by returning true even when the field is blank and
            // nothing is searched; any other action returns false and keeps its default handling.
            IME_ACTION_GO, IME_ACTION_NEXT, IME_ACTION_SEARCH, IME_ACTION_SEND, IME_ACTION_DONE -> {
                when (StringUtils.isTrimEmpty(et_search_key.text.toString())) {
                    false -> {
                        search(et_search_key.text.toString())
                    }
                    true -> {}
                }
                true
            }
            else -> false
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Hides the keyboard and calls onBackPressed, and the event is still passed on to
                // the base class afterwards.
                exitCurrentPage()
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // Enter is consumed whatever the event's action is; only the key press searches, and
            // a blank or whitespace-only field starts no search.
            KeyEvent.KEYCODE_ENTER -> {
                // A null event gives a null action, which is not ACTION_DOWN, so it is consumed
                // without searching, like a key release.
                when (event?.action != KeyEvent.ACTION_DOWN || StringUtils.isTrimEmpty(et_search_key.text.toString())) {
                    false -> {
                        search(et_search_key.text.toString())
                    }
                    true -> {}
                }
                return true
            }


        }
        // Every other key returns false, so the field still handles typing and deletion itself.
        return false
    }

    private fun exitCurrentPage() {
        // The keyboard is hidden first, then the screen is left through the normal back handling.
        KeyboardUtils.hideSoftInput(this@SearchShopActivity)
        onBackPressed()
    }
}
