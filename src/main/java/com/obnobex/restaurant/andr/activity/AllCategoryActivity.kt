/*
 * Shows the child categories of the category id passed in the launching intent as a four-column
 * grid, and sends a tapped tile to one of two screens depending on its module type. initData reads
 * the id. initWidget builds the adapter over the shared categoryList. loadData requests the
 * children of that id and refills the same list in place, so the adapter and the click handler
 * both read the list the last request filled.
 */
package com.obnobex.restaurant.andr.activity

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import com.handmark.pulltorefresh.library.rv.BaseRecyclerAdapter
import com.evrinex.base.BaseActivity
import com.evrinex.base.util.showToast
import com.evrinex.plugin.request.rx.BaseSubscriber
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.adapter.HomeCategoryAdapter
import com.obnobex.restaurant.andr.bean.CategoryBean
import com.obnobex.restaurant.andr.param.ReqParamsGetAllFoodCategory
import com.obnobex.restaurant.andr.request.HomePageInterface
import com.obnobex.restaurant.andr.utils.singleClick
import kotlinx.android.synthetic.main.activity_all_category.*
import org.jetbrains.anko.startActivity

class AllCategoryActivity : BaseActivity() {
    private val categoryList = mutableListOf<CategoryBean>()
    /**
     * Stays 0 when the intent has no categoryId extra, and is sent as pid in the request.
     */
    private var categoryId = 0
    /**
     * Set in initWidget. The success callback in loadData calls notifyDataSetChanged on it, so
     * initWidget must run before a response arrives.
     */
    private lateinit var categoryAdapter: HomeCategoryAdapter
    override fun setRootView() {
        setContentView(R.layout.activity_all_category)
    }

    override fun initData() {
        super.initData()
        intent?.extras?.let { bundle ->
            categoryId = bundle.getInt("categoryId", 0)
        }
    }

    override fun initWidget() {
        super.initWidget()
        rl_search_enter.singleClick {
            startActivity<SearchActivity>()
        }
        categoryAdapter = HomeCategoryAdapter(this, categoryList)
        rv_all_category.layoutManager = GridLayoutManager(this, 4)
        rv_all_category.adapter = categoryAdapter
        rv_all_category.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun OnItemClick(holder: RecyclerView.ViewHolder) {
                // The holder's adapter position is used as an index into categoryList, the same
                // list the adapter was built on.
                val data = categoryList[holder.adapterPosition]
                // Only module_type 1 goes to the food home screen, with just the id. Every other
                // value, including unexpected ones, opens the shop search result with the category
                // name as its title.
                if (data.module_type == 1) {//餐食
                    startActivity<FoodHomeActivity>(
                        "categoryId" to data.id
                    )
                } else {//餐馆
                    startActivity<SearchShopResultActivity>(
                        "categoryId" to data.id, "title" to data.category_name
                    )
                }
            }
        })
    }

    override fun loadData() {
        super.loadData()
        val params = ReqParamsGetAllFoodCategory().also {
            it.pid = categoryId
        }
        HomePageInterface.allCategorys(this, params, object : BaseSubscriber<List<CategoryBean>>(context) {
            override fun _onNext(t: List<CategoryBean>?) {
                // Clearing before adding replaces the contents instead of appending, so a repeated
                // load shows no duplicates. A null result leaves the grid empty.
                categoryList.clear()
                t?.let {
                    categoryList.addAll(it)
                }
                categoryAdapter.notifyDataSetChanged()
            }

            override fun onComplete() {
                super.onComplete()
            }

            override fun _onError(code: String?, message: String?) {
                super._onError(code, message)
                // A null message shows no toast.
                message?.let {
                    showToast(it)
                }
            }
        })
    }
}
