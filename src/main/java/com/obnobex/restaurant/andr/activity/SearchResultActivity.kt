/*
 * Shows a paged, pull-to-refresh grid of goods that match a keyword and/or category passed in the
 * launching intent, and opens NewTabActivity for a tapped item. initData copies the extras into
 * one shared request-params object, and initWidget wires up the adapter, the divider and the
 * listeners. Each pull writes the widget's page number into that object before loadData sends it
 * through GoodsInfoInterface.goodsList. The subscriber owns the list contents: a response for page
 * 1 or lower replaces them, a later page appends, and the pull is ended on completion or error.
 */
package com.obnobex.restaurant.andr.activity

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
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
import com.obnobex.restaurant.andr.view.CustomGridItemDecoration
import kotlinx.android.synthetic.main.activity_search_result.*
import org.jetbrains.anko.startActivity

class SearchResultActivity : BaseActivity() {
    override fun setRootView() {
        setContentView(R.layout.activity_search_result)
    }

    /**
     * One request object serves every page; keyword and category are set only in initData, and
     * afterwards only pageNum changes.
     */
    private val reqParamsSearchGoodList = ReqParamsSearchGoodList()

    /**
     * The adapter gets this list by reference, so it is changed in place and followed by
     * notifyDataSetChanged, never replaced.
     */
    private val list: ArrayList<GoodsListBean> = ArrayList()
    private lateinit var adapter: SearchGoodsAdapter
    private var key: String? = null
    private var title: String? = null
    /**
     * -1 means no category was passed, and the category is then left off the request.
     */
    private var categoryId = -1
    override fun initData() {
        super.initData()
        intent?.extras?.apply {
            key = getString("key")
            title = getString("title")
            categoryId = getInt("categoryId", -1)
            // The keyword is set only when a "key" extra exists; otherwise the params keep their
            // default keyword.
            key?.apply {
                reqParamsSearchGoodList.keyword = this
            }
            if (categoryId != -1)
                reqParamsSearchGoodList.category_id = categoryId
        }
    }

    override fun initWidget() {
        super.initWidget()
        // A null title extra falls back to the generic goods-list string.
        title?.apply {
            tvTitle.text = this
        } ?: let {
            tvTitle.text = getString(R.string.title_goods_list)

        }
        adapter = SearchGoodsAdapter(this, list)
        ptr_recycler.addItemDecoration(
            CustomGridItemDecoration.Builder(context = this).setColor(ContextCompat.getColor(this, R.color.divider_gray))
                .setHorizontalSpan(2F).setShowLastLine(false).build()
        )
        ptr_recycler.adapter = adapter
        ptr_recycler.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun OnItemClick(holder: RecyclerView.ViewHolder) {
                // adapterPosition indexes straight into list, so the rows and the list must stay
                // one-to-one; position 0 opens the first goods with its shop_id and good_id.
                val bean = list[holder.adapterPosition]
                if (context is BaseActivity)
                    (context as BaseActivity).startActivity<NewTabActivity>(
                        "shopId" to bean.shop_id,
                        "goodId" to bean.good_id
                    )
            }
        })
        ptr_recycler.setOnRvRefreshListener(object : OnRvRefreshListener() {
            override fun onPullDownToRefresh(refreshView: RecyclerView?, curPageNo: Int) {
                // The page the widget reports is requested as it is; a value below 2 makes the
                // response replace the list instead of appending to it.
                reqParamsSearchGoodList.pageNum = curPageNo
                loadData()
            }

            override fun onPullUpToRefresh(refreshView: RecyclerView?, curPageNo: Int) {
                super.onPullUpToRefresh(refreshView, curPageNo)
                reqParamsSearchGoodList.pageNum = curPageNo
                loadData()
            }
        })
    }

    override fun loadData() {
        super.loadData()
        GoodsInfoInterface.goodsList(this, reqParamsSearchGoodList, object : BaseSubscriber<CarrierGoodsList>(context, true) {
            override fun _onNext(t: CarrierGoodsList?) {
                t?.apply {
                    // Page 1 starts a fresh result set; page 3, for example, appends its items
                    // after those already loaded from pages 1 and 2.
                    if (reqParamsSearchGoodList.pageNum < 2)
                        this@SearchResultActivity.list.clear()
                    ptr_recycler.isPullDown(reqParamsSearchGoodList.pageSize, count)
                    this@SearchResultActivity.list.addAll(this.list)
                    adapter.notifyDataSetChanged()
                }
            }

            override fun onComplete() {
                super.onComplete()
                if (reqParamsSearchGoodList.pageNum > 1) //页码回退一页，列表控件当前页设为本次请求的页码
                    // The decrement is postfix: with pageNum 3, curPageNo becomes 3 and pageNum
                    // then drops to 2. A pageNum of 1 is left unchanged.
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



}
