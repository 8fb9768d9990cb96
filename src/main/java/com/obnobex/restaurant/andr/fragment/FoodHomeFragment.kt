/*
 * Builds a category home screen with four sections: a banner carousel, a four-column category
 * grid, a horizontal strip of explosive goods and a paged vertical list of recommended shops.
 * initData reads categoryId from the arguments and creates the adapters over mutable lists.
 * initWidget binds those adapters to their RecyclerViews and wires item clicks and
 * pull-to-refresh, so initData has to have run first because the lateinit adapters are read there.
 * loadData starts four requests whose callbacks refill the lists in place and notify the adapters.
 * The shared requestCount and isRefreshing fields let handleRequest finish the refresh and close
 * the progress dialog once all four requests have ended.
 */
package com.obnobex.restaurant.andr.fragment

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ScrollView
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.listener.OnItemClickListener
import com.blankj.utilcode.util.ScreenUtils
import com.handmark.pulltorefresh.library.PullToRefreshScrollView
import com.handmark.pulltorefresh.library.rv.BaseRecyclerAdapter
import com.handmark.pulltorefresh.library.rv.OnSvRefreshListener
import com.handmark.pulltorefresh.library.rv.RecyclerView2
import com.evrinex.base.BaseActivity
import com.evrinex.base.BaseFragment
import com.evrinex.base.util.showToast
import com.evrinex.plugin.request.rx.BaseSubscriber
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.activity.AllCategoryActivity
import com.obnobex.restaurant.andr.activity.NewTabActivity
import com.obnobex.restaurant.andr.activity.SpecialChineseFoodActivity
import com.obnobex.restaurant.andr.activity.WebViewActivity
import com.obnobex.restaurant.andr.adapter.ExplosiveGoodsAdapter
import com.obnobex.restaurant.andr.adapter.HomeCategoryAdapter
import com.obnobex.restaurant.andr.adapter.SearchShopsAdapter
import com.obnobex.restaurant.andr.bean.CarouselBean
import com.obnobex.restaurant.andr.bean.CategoryBean
import com.obnobex.restaurant.andr.bean.ExplosiveGoodsBean
import com.obnobex.restaurant.andr.bean.ShopListBean
import com.obnobex.restaurant.andr.carrier.CarrierHomeLikeGoodsList
import com.obnobex.restaurant.andr.param.ReqParamsGetFoodCategory
import com.obnobex.restaurant.andr.param.ReqParamsPaging
import com.obnobex.restaurant.andr.param.ReqParamsSpecial
import com.obnobex.restaurant.andr.request.FoodHomePageInterface
import com.obnobex.restaurant.andr.utils.isPullDown
import com.obnobex.restaurant.andr.utils.visible
import com.obnobex.restaurant.andr.view.CustomGridItemDecoration
import com.obnobex.restaurant.andr.view.ImageHolderView
import com.orhanobut.logger.Logger
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.startActivity

/**
 * 特产中国的首页
 */
class FoodHomeFragment : BaseFragment() {

    /**
     * 轮播图展示
     */
    private lateinit var mConvenientBanner: ConvenientBanner<CarouselBean>

    /**
     * 特产类目
     */
    private var categoryId: Int = 0
    /**
     * Refilled in place by the category request; the click handler indexes it by adapter position,
     * so it must stay in step with what categoryAdapter shows.
     */
    private val categoryList = mutableListOf<CategoryBean>()
    private lateinit var categoryAdapter: HomeCategoryAdapter

    /**
     * 爆款商品
     */
    private lateinit var explosiveGoodsAdapter: ExplosiveGoodsAdapter
    /**
     * Refilled in place by the fiery request; the click handler reads items by adapter position.
     */
    private val explosiveGoodsList = mutableListOf<ExplosiveGoodsBean>()

    /**
     * 为你推荐
     */
    protected val hotList = mutableListOf<ShopListBean>()
    /**
     * Paging state shared by the first load, the pull-down handler and the pull-up handler; both
     * handlers overwrite pageNum with the page number the scroll view passes in.
     */
    protected val reqParamsPaging = ReqParamsPaging()
    protected var hotAdapter: SearchShopsAdapter? = null


    companion object {
        private var CATEGORY_ID = "categoryId"

        /**
         * Stores category_id in the arguments Bundle so it survives the system recreating the
         * fragment; initData reads it back.
         */
        fun newInstance(category_id: Int): FoodHomeFragment {
            val fragment = FoodHomeFragment()
            val bundle = Bundle()
            bundle.putInt(CATEGORY_ID, category_id)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initData() {
        super.initData()
        // With no arguments or no stored key, categoryId stays 0 and that 0 is later sent as the
        // category filter.
        arguments?.let {
            categoryId = it.getInt(CATEGORY_ID, 0)
        }
        categoryAdapter = HomeCategoryAdapter(cxt, categoryList)
        explosiveGoodsAdapter = ExplosiveGoodsAdapter(cxt, explosiveGoodsList)
        hotAdapter = SearchShopsAdapter(cxt, hotList)
    }

    override fun initRootViewResource() = R.layout.fragment_food_home

    override fun initWidget() {
        super.initWidget()
        mConvenientBanner = rootView.findViewById(R.id.cb_banners)
        initConvenientBanner()
        /* 初始化类目 */
        val gridLayoutManager = GridLayoutManager(cxt, 4)
        // Four columns, so categories are laid out four per row.
        rootView.findViewById<RecyclerView2>(R.id.ptr_home_category).layoutManager = gridLayoutManager


        rootView.findViewById<RecyclerView2>(R.id.ptr_home_category).adapter = categoryAdapter
        rootView.findViewById<RecyclerView2>(R.id.ptr_home_category).setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun OnItemClick(viewHolder: RecyclerView.ViewHolder?) {
                // adapterPosition indexes categoryList directly, so the grid must show exactly
                // categoryList's items in the same order.
                val category = categoryList[viewHolder!!.adapterPosition]
                // A tile whose module_type is 8 opens the full category page for this fragment's
                // own categoryId, not for the tapped item; every other tile opens its own category
                // with its name as the title.
                if (category.module_type == 8) {//8为 更多 布局
                    startActivity<AllCategoryActivity>("categoryId" to categoryId)
                } else {
                    startActivity<SpecialChineseFoodActivity>("categoryId" to category.id, "title" to category.category_name)

                }
            }
        })
        /* 初始化爆款商品 */
        val linearLayoutManager = LinearLayoutManager(cxt)
        // Horizontal orientation turns this list into a side-scrolling strip.
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rootView.findViewById<RecyclerView2>(R.id.ptr_home_explosive).layoutManager = linearLayoutManager
        // A white 10f vertical span separates the goods, and no line is drawn after the last item.
        rootView.findViewById<RecyclerView2>(R.id.ptr_home_explosive).addItemDecoration(CustomGridItemDecoration.Builder(cxt)
                .setColor(ContextCompat.getColor(cxt, R.color.white))
                .setVerticalSpan(10f)
                .setShowLastLine(false)
                .build())
        rootView.findViewById<RecyclerView2>(R.id.ptr_home_explosive).adapter = explosiveGoodsAdapter
        rootView.findViewById<RecyclerView2>(R.id.ptr_home_explosive).setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun OnItemClick(viewHolder: RecyclerView.ViewHolder?) {
                // Opens the good's tab page using both the shop id and the good id taken from the
                // tapped item.
                val goods = explosiveGoodsList[viewHolder!!.adapterPosition]
                (context as BaseActivity).startActivity<NewTabActivity>("shopId" to goods.shop_id, "goodId" to goods.good_id)
            }
        })

        /* 初始化为您推荐 */
        val linearLayoutManager1 = LinearLayoutManager(cxt)
        linearLayoutManager1.orientation = LinearLayoutManager.VERTICAL
        rootView.findViewById<RecyclerView2>(R.id.ptr_recycler_hot).layoutManager = linearLayoutManager1

        // A 2f gray divider sits between recommended shops, with none after the last row.
        rootView.findViewById<RecyclerView2>(R.id.ptr_recycler_hot).addItemDecoration(CustomGridItemDecoration.Builder(cxt)
                .setColor(ContextCompat.getColor(cxt, R.color.divider_gray))
                .setHorizontalSpan(2f)
                .setShowLastLine(false)
                .build())
        rootView.findViewById<RecyclerView2>(R.id.ptr_recycler_hot).adapter = hotAdapter
        rootView.findViewById<RecyclerView2>(R.id.ptr_recycler_hot).setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun OnItemClick(viewHolder: RecyclerView.ViewHolder?) {
                val hotGoods = hotList[viewHolder!!.adapterPosition]
                // The shop page is opened only when the host is a BaseActivity; the shop id passed
                // is the list item's id.
                if (context is BaseActivity) {
                    (context as BaseActivity).startActivity<NewTabActivity>("shopId" to hotGoods.id)
                }
            }
        })
        // A pull-down sets isRefreshing before reloading, so loadData shows no progress dialog and
        // handleRequest does not try to close one.
        rootView.findViewById<PullToRefreshScrollView>(R.id.ptrScrollView).setOnSvRefreshListener(object : OnSvRefreshListener() {
            override fun onPullDownToRefresh(refreshView: ScrollView?, curPageNo: Int) {
                isRefreshing = true
                reqParamsPaging.pageNum = curPageNo
                loadData()
            }

            // A pull-up fetches only the next page of recommendations; it never touches
            // requestCount, so it ends its own spinner on error.
            override fun onPullUpToRefresh(refreshView: ScrollView?, curPageNo: Int) {
                super.onPullUpToRefresh(refreshView, curPageNo)
                reqParamsPaging.pageNum = curPageNo
                FoodHomePageInterface.recommend(cxt, reqParamsPaging, object : BaseSubscriber<CarrierHomeLikeGoodsList>(context) {
                    override fun _onNext(t: CarrierHomeLikeGoodsList?) {
                        t?.let {
                            // If the isPullDown check on the scroll view, given pageSize and the
                            // returned count, is true, the old items are cleared first so the page
                            // replaces the list; otherwise it is appended.
                            val isPullDown = rootView.findViewById<PullToRefreshScrollView>(R.id.ptrScrollView).isPullDown(reqParamsPaging.pageSize, it.count)
                            if (isPullDown)
                                hotList.clear()
                            hotList.addAll(it.list)
                            hotAdapter?.notifyDataSetChanged()
                        }
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }

                    override fun _onError(code: String?, message: String?) {
                        super._onError(code, message)
                        // Only for pages beyond the first is the view's page counter reset and
                        // pageNum lowered by one; a failure on the first page rolls nothing back.
                        if (reqParamsPaging.pageNum > 1) {
                            rootView.findViewById<PullToRefreshScrollView>(R.id.ptrScrollView).setCurPageNo(reqParamsPaging.pageNum--)
                        }
                        // Ends the pull-up spinner here, because this path does not go through
                        // handleRequest.
                        rootView.findViewById<PullToRefreshScrollView>(R.id.ptrScrollView).onRefreshComplete()
                        message?.let {
                            cxt.showToast(message)
                        }
                    }
                })

            }
        })
    }

    /**
     * 每个请求结束时调用，全部请求结束后完成刷新并关闭加载框
     */
    private fun handleRequest() {
        // Example: loadData sets 4; three finished requests leave 1, and the fourth leaves 0,
        // which passes the check below.
        --requestCount
        if (requestCount < 1) {
            rootView.findViewById<PullToRefreshScrollView>(R.id.ptrScrollView).onRefreshComplete()
            // The dialog is shown only when not refreshing, so closing it uses the same condition;
            // resetting isRefreshing makes the next non-pull load show the dialog again.
            if (!isRefreshing && aty is BaseActivity) {
                (aty as BaseActivity).dismissProcessDialog()
            }
            isRefreshing = false
        }
    }

    private var requestCount: Int = 0
    private var isRefreshing: Boolean = false

    override fun loadData() {
        super.loadData()
        // The first load shows a blocking progress dialog; a pull-down shows only the scroll
        // view's own indicator.
        if (!isRefreshing && aty is BaseActivity) {
            (aty as BaseActivity).showRoundProcessDialog(true)
        }
        // Must match the four requests started below (banners, category, fiery, recommend); it is
        // set before any call, so every callback counts down from 4.
        requestCount = 4
        FoodHomePageInterface.banners(cxt, ReqParamsSpecial(), object : BaseSubscriber<List<CarouselBean>>(context) {
            // updateCarousels receives null as well and hides the banner in that case.
            override fun _onNext(carouselBeanList: List<CarouselBean>?) {
                updateCarousels(carouselBeanList)
            }

            override fun onComplete() {
                super.onComplete()
                handleRequest()
            }

            override fun _onError(code: String?, message: String?) {
                super._onError(code, message)
                // The error path also calls handleRequest, so a failed section still counts toward
                // finishing the refresh.
                handleRequest()
                message?.let {
                    cxt.showToast(it)
                }
            }
        })

        val reqParamsGetFoodCategory = ReqParamsGetFoodCategory()
        // The categories fetched are those under this fragment's categoryId.
        reqParamsGetFoodCategory.setCategory_id(categoryId)
        FoodHomePageInterface.category(cxt, reqParamsGetFoodCategory, object : BaseSubscriber<List<CategoryBean>>(context) {
            override fun _onNext(categroyList: List<CategoryBean>?) {
                // A null result leaves the categories already shown untouched.
                categroyList?.let {
                    categoryList.clear()
                    categoryList.addAll(it)
                    categoryAdapter.notifyDataSetChanged()
                }
            }

            override fun onComplete() {
                super.onComplete()
                handleRequest()
            }

            override fun _onError(code: String?, message: String?) {
                super._onError(code, message)
                handleRequest()
                message?.let {
                    cxt.showToast(message)
                }
            }
        })

        FoodHomePageInterface.fiery(cxt, ReqParamsSpecial(), object : BaseSubscriber<List<ExplosiveGoodsBean>>(context) {
            override fun _onNext(explosiveGoodList: List<ExplosiveGoodsBean>?) {
                // A null result keeps the previous goods; otherwise the list is replaced as a
                // whole.
                explosiveGoodList?.let {
                    explosiveGoodsList.clear()
                    explosiveGoodsList.addAll(it)
                    explosiveGoodsAdapter.notifyDataSetChanged()
                }
            }

            override fun onComplete() {
                super.onComplete()
                handleRequest()
            }

            override fun _onError(code: String?, message: String?) {
                super._onError(code, message)
                handleRequest()
                message?.let {
                    cxt.showToast(it)
                }
            }
        })

        // Uses the shared reqParamsPaging, so after a pull-down it asks for the page number that
        // onPullDownToRefresh stored.
        FoodHomePageInterface.recommend(cxt, reqParamsPaging, object : BaseSubscriber<CarrierHomeLikeGoodsList>(context) {
            override fun _onNext(t: CarrierHomeLikeGoodsList?) {
                t?.let {
                    // Same clear-or-append choice as the pull-up handler, based on pageSize and
                    // the returned count.
                    val isPullDown = rootView.findViewById<PullToRefreshScrollView>(R.id.ptrScrollView).isPullDown(reqParamsPaging.pageSize, it.count)
                    if (isPullDown)
                        hotList.clear()
                    hotList.addAll(it.list)
                    hotAdapter?.notifyDataSetChanged()
                }
            }

            override fun onComplete() {
                super.onComplete()
                handleRequest()
            }

            override fun _onError(code: String?, message: String?) {
                super._onError(code, message)
                handleRequest()
                message?.let {
                    cxt.showToast(message)
                }
            }
        })
    }

    /**
     * 初始化商品图片显示的宽高
     */
    private fun initConvenientBanner() {
        val layoutParams = mConvenientBanner.layoutParams
        // Height is two sevenths of the screen width; for example, 1080 px gives 1080 × 2 / 7 =
        // 308.57, truncated to 308.
        layoutParams.height = (ScreenUtils.getScreenWidth() * 2f / 7f).toInt()
        mConvenientBanner.layoutParams = layoutParams
    }

    override fun onPause() {
        super.onPause()
        // Stops automatic page turning while the fragment is not visible.
        mConvenientBanner.stopTurning()
    }

    override fun onResume() {
        super.onResume()
        // Restarts page turning every 4000 ms each time the fragment resumes.
        mConvenientBanner.startTurning(4000)
    }

    private fun updateCarousels(carouselBeanList: List<CarouselBean>?) {
        // A null list hides the banner; any non-null list shows it, including an empty one, which
        // is then collapsed below.
        if (carouselBeanList != null) {
            mConvenientBanner.visible(true)
            // An earlier empty list set the height to 0; banners that come later show again.
            initConvenientBanner()
            Logger.d(carouselBeanList)

            mConvenientBanner.setPages(object : CBViewHolderCreator<ImageHolderView> {
                override fun createHolder(): ImageHolderView {
                    return ImageHolderView(true)
                }
            }, carouselBeanList).setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(position: Int) {
                    // Type 1 opens a good, using shop_id and id_url parsed as the good id; type 2
                    // opens the shop whose id is id_url; type 3 opens id_url as a web page with
                    // the banner title; any other type does nothing.
                    val carouselBean = carouselBeanList[position]
                    when (carouselBean.type) {
                        1 -> (context as BaseActivity).startActivity<NewTabActivity>("shopId" to carouselBean.shop_id, "goodId" to carouselBean.id_url.toInt())
                        2 -> (context as BaseActivity).startActivity<NewTabActivity>("shopId" to carouselBean.id_url.toInt())
                        3 -> (context as BaseActivity).startActivity<WebViewActivity>(WebViewActivity.URL to carouselBean.id_url, WebViewActivity.TITLE to carouselBean.title)
                    }
                }
            })

            // With more than one banner, indicators are shown and pages loop and turn every 4000
            // ms; with exactly one, looping is off and the indicator images are transparent so no
            // dots appear; with none, the height is set to 0.
            if (carouselBeanList.size > 1) {
                mConvenientBanner.setPageIndicator(intArrayOf(R.mipmap.home_icon_normal, R.mipmap.home_icon_focus))
                mConvenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                mConvenientBanner.startTurning(4000)
                mConvenientBanner.isCanLoop = true
            } else if (!carouselBeanList.isEmpty()) {
                mConvenientBanner.isCanLoop = false
                mConvenientBanner.setPageIndicator(intArrayOf(R.color.transparent, R.color.transparent))
            } else {
                mConvenientBanner.isCanLoop = false
                val layoutParams = mConvenientBanner.layoutParams
                layoutParams.height = 0
                mConvenientBanner.layoutParams = layoutParams
            }


        } else {
            // A null response hides the carousel instead of changing its pages.
            mConvenientBanner.visible(false)
        }

    }

    private fun onFinishRequest() {

    }
}
