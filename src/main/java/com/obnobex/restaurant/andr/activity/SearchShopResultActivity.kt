/*
 * Shows a paged, pull-to-refresh grid of shops that match a keyword, a category or both, taken
 * from the launching intent. initData copies the intent extras into one shared request-params
 * object. initWidget wires the adapter and the pull listeners, and each pull writes its page
 * number into that object before loadData sends it. A response either replaces or extends the list
 * that the adapter displays. Tapping an item opens NewTabActivity with that shop's id.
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

import kotlinx.android.synthetic.main.activity_search_result.*
import org.jetbrains.anko.startActivity

class SearchShopResultActivity : BaseActivity() {

    private val reqParamsSearchGoodList = ReqParamsSearchGoodList()
    private val list = mutableListOf<ShopListBean>()
    private lateinit var adapter: SearchShopsAdapter
    private var key: String? = null
    private var title: String? = null
    /**
     * -1 stands for "no category"; only other values are copied into the request.
     */
    private var categoryId = -1

    override fun setRootView() {
        setContentView(R.layout.activity_search_result)
    }

    override fun initData() {
        super.initData()
        intent?.apply {
            extras?.apply {
                key = getString("key")
                title = getString("title")
                categoryId = getInt("categoryId", -1)
                // A missing key leaves the request's keyword at whatever the params object starts
                // with.
                key?.let {
                    reqParamsSearchGoodList.keyword = it
                }
                if (categoryId != -1) {
                    reqParamsSearchGoodList.category_id = categoryId
                }
            }
        }
    }

    override fun initWidget() {
        super.initWidget()
        // A missing title extra falls back to the generic goods-list title.
        title?.let {
            tvTitle.text = it
        } ?: kotlin.run {
            tvTitle.text = getString(R.string.title_goods_list)
        }

        // The adapter is built on this same list, so mutating the list and then calling
        // notifyDataSetChanged is how the grid is updated.
        adapter = SearchShopsAdapter(this, list)
        ptr_recycler.addItemDecoration(ItemDecorations.grid(this)
                .type(0, R.drawable.recycler_item_divider)
                .create())

        ptr_recycler.setAdapter(adapter)
        ptr_recycler.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun OnItemClick(holder: RecyclerView.ViewHolder?) {
                // Because the adapter shares the list, the holder's position indexes it directly;
                // a null holder throws here.
                val bean = list[holder!!.adapterPosition]
                context.apply {
                    if (this is BaseActivity) {
                        startActivity<NewTabActivity>("shopId" to bean.id)
                    }
                }
            }
        })
        ptr_recycler.setOnRvRefreshListener(object : OnRvRefreshListener() {
            // Both directions only record the page number and reload; whether rows are replaced or
            // appended is decided later from pageNum.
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
                // Inside apply, list and count resolve to the response's own members, so the
                // activity's list must be reached through the qualified this.
                t?.apply {
                    // Page 1 or lower replaces the rows; later pages append, so pageNum 3 adds to
                    // the rows already shown.
                    if (reqParamsSearchGoodList.pageNum < 2) {
                        this@SearchShopResultActivity.list.clear()
                    }
                    // The page size and the returned count are passed to isPullDown before the new
                    // rows are added.
                    ptr_recycler.isPullDown(reqParamsSearchGoodList.pageSize, count)
                    this@SearchShopResultActivity.list.addAll(list)
                    adapter.notifyDataSetChanged()
                }
            }

            override fun onComplete() {
                super.onComplete()
                if (reqParamsSearchGoodList.pageNum > 1) {
                    // Post-decrement: with pageNum 3, curPageNo becomes 3 and pageNum drops to 2.
                    ptr_recycler.curPageNo = reqParamsSearchGoodList.pageNum--
                }
                // Ending the refresh here means the pull indicator closes after every successful
                // load, whatever page it was.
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
