/*
 * Shows a paged, pull-to-refresh grid of shops, filtered by a category id taken from the launching
 * intent. initData copies that id into one shared request-parameter object, initWidget wires the
 * list, the search entry and the refresh callbacks, and loadData sends the object and merges the
 * response into the list the adapter reads. Each refresh callback writes the page number into the
 * shared params before loading, and the response handlers read it back to choose between replacing
 * and appending.
 */
package com.obnobex.restaurant.andr.activity

import android.support.v7.widget.RecyclerView

import com.handmark.pulltorefresh.library.divider.ItemDecorations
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

import kotlinx.android.synthetic.main.activity_special_chinese_food.*
import org.jetbrains.anko.startActivity

class SpecialChineseFoodActivity : BaseActivity() {
    /**
     * Reused for every request, so pageNum and category_id carry over between loads.
     */
    private val reqParamsSearchGoodList = ReqParamsSearchGoodList()
    private lateinit var adapter: SearchShopsAdapter
    /**
     * The same list instance is handed to the adapter, so mutating it and calling
     * notifyDataSetChanged updates the grid.
     */
    private val list = mutableListOf<ShopListBean>()
    private var categoryId = 0
    override fun setRootView() {
        setContentView(R.layout.activity_special_chinese_food)
    }

    override fun initData() {
        super.initData()
        intent?.extras?.let {
            categoryId = it.getInt("categoryId", 0)
        }
        // Only -1 skips the filter; a missing extra leaves categoryId at 0, which is still sent as
        // category_id.
        if (categoryId != -1) {
            reqParamsSearchGoodList.category_id = categoryId
        }
    }

    override fun initWidget() {
        super.initWidget()
        rl_search_enter.singleClick {
            startActivity<SearchActivity>()
        }
        adapter = SearchShopsAdapter(this, list)
        ptr_recycler.addItemDecoration(ItemDecorations.grid(this).type(0, R.drawable.recycler_item_divider).create())
        ptr_recycler.adapter = adapter
        ptr_recycler.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun OnItemClick(holder: RecyclerView.ViewHolder) {
                // adapterPosition indexes list directly, so the list must match what the adapter
                // shows.
                val bean = list[holder.adapterPosition]
                context?.let {
                    if (it is BaseActivity) {
                        it.startActivity<NewTabActivity>("shopId" to bean.id)
                    }
                }
            }
        })

        ptr_recycler.setOnRvRefreshListener(object : OnRvRefreshListener() {
            override fun onPullDownToRefresh(refreshView: RecyclerView?, curPageNo: Int) {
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

        GoodsInfoInterface.shopsList(this, reqParamsSearchGoodList, object : BaseSubscriber<CarrierShopsList>(context, true) {
            override fun _onNext(t: CarrierShopsList?) {
                t?.let {
                    // Page numbers below 2 replace the current items; later pages append to them.
                    if (reqParamsSearchGoodList.pageNum < 2) {
                        list.clear()
                    }
                    // Gets the page size and the server's count before the new items are appended.
                    ptr_recycler.isPullDown(reqParamsSearchGoodList.pageSize, it.count)
                    list.addAll(it.list)
                    adapter.notifyDataSetChanged()
                }
            }

            override fun onComplete() {
                super.onComplete()
                // past the first page: step the request back one page and hand the old number to the list
                if (reqParamsSearchGoodList.pageNum > 1) {
                    // Post-decrement: with pageNum 3, the list is told 3 and the params drop to 2;
                    // each refresh callback overwrites pageNum again before loading.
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
}
