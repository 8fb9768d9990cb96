/*
 * Drives the home screen: it asks for location permission, fills the city label from one of two
 * location providers, and loads carousel banners, a category grid and a recommended shop list
 * through HomePageInterface. loadData sets requestCount to 3, and each of the three callbacks
 * calls handleRequest on completion or error, so the pull-to-refresh indicator and progress dialog
 * are closed only once the count drops below 1. isRefreshing separates a pull-down refresh, which
 * shows no progress dialog, from a plain load, which does. Pull-up paging fetches only the
 * recommended list, sharing reqParamsPaging and likeList with loadData. Clicks on categories,
 * shops and banners open other activities, passing ids from the clicked bean.
 */
package com.obnobex.restaurant.andr.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.blankj.utilcode.util.ScreenUtils
import com.example.zhouwei.library.CustomPopWindow
import com.handmark.pulltorefresh.library.PullToRefreshScrollView
import com.handmark.pulltorefresh.library.rv.OnSvRefreshListener
import com.handmark.pulltorefresh.library.rv.RecyclerView2
import com.jointem.baidu_lbs.LocateCity
import com.evrinex.base.BaseActivity
import com.evrinex.base.BaseFragment
import com.evrinex.base.util.AlertDialogHelper
import com.evrinex.base.util.DialogCallBack
import com.evrinex.base.util.IntentUtil
import com.evrinex.base.util.showToast
import com.evrinex.plugin.request.rx.BaseSubscriber
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.RestaurantApplication
import com.obnobex.restaurant.andr.activity.AllCategoryActivity
import com.obnobex.restaurant.andr.activity.DefAddressAddLocationActivity
import com.obnobex.restaurant.andr.activity.FoodHomeActivity
import com.obnobex.restaurant.andr.activity.NewTabActivity
import com.obnobex.restaurant.andr.activity.PersonalInfoActivity
import com.obnobex.restaurant.andr.activity.SearchShopActivity
import com.obnobex.restaurant.andr.activity.SearchShopResultActivity
import com.obnobex.restaurant.andr.activity.WebViewActivity
import com.obnobex.restaurant.andr.adapter.HomeCategoryAdapter
import com.obnobex.restaurant.andr.adapter.HomeListDataAdapter
import com.obnobex.restaurant.andr.bean.CarouselBean
import com.obnobex.restaurant.andr.bean.CategoryBean
import com.obnobex.restaurant.andr.bean.HomeDataBean
import com.obnobex.restaurant.andr.carrier.CarrierHomeDataList
import com.obnobex.restaurant.andr.param.ReqParamsPaging
import com.obnobex.restaurant.andr.param.ReqParamsSpecial
import com.obnobex.restaurant.andr.request.HomePageInterface
import com.obnobex.restaurant.andr.utils.GoogleLocationWrap
import com.obnobex.restaurant.andr.utils.LocationWrap
import com.obnobex.restaurant.andr.utils.createCustomPopWindowTopRight
import com.obnobex.restaurant.andr.utils.inflate
import com.obnobex.restaurant.andr.utils.isPullDown
import com.obnobex.restaurant.andr.utils.loadHeadPortrait
import com.obnobex.restaurant.andr.utils.loadImage
import com.obnobex.restaurant.andr.utils.singleClick
import com.obnobex.restaurant.andr.utils.visible
import com.obnobex.restaurant.andr.view.CircleImageView
import com.obnobex.restaurant.andr.view.DialogRecycleView
import com.obnobex.restaurant.andr.view.HomeCarouseHolderView
import com.orhanobut.logger.Logger
import com.tbruyelle.rxpermissions2.RxPermissions

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.startActivity

/**
 * initWidget reads categoryAdapter and likeAdapter, which only initData creates, so initData must
 * have run before initWidget.
 */
class HomeFragment : BaseFragment() {

    private lateinit var mConvenientBanner: ConvenientBanner<CarouselBean>
    private lateinit var categoryAdapter: HomeCategoryAdapter
    private lateinit var customPopWindow: CustomPopWindow
    /**
     * True while a pull-down refresh is running; loadData and handleRequest skip the progress
     * dialog while it is set, and handleRequest clears it once the outstanding requests are done.
     */
    internal var isRefreshing: Boolean = false
    /**
     * Outstanding home requests; loadData sets it to 3 and each banner, category and recommend
     * callback lowers it by one through handleRequest.
     */
    private var requestCount: Int = 0

    internal lateinit var rxPermissions: RxPermissions
    /**
     * Request code handed to the permission settings screen; onActivityResult reruns initialize
     * when a result with this code comes back.
     */
    private val rcCode = 2
    private val categoryList = mutableListOf<CategoryBean>()
    /**
     * Backing list handed to likeAdapter; it is a val and is only cleared or appended to, so the
     * adapter always holds the same list instance.
     */
    internal val likeList: MutableList<HomeDataBean> = mutableListOf()
    internal var likeAdapter: HomeListDataAdapter? = null
    /**
     * Content of the top-right pop-up, inflated on first read under root_view; the lazy delegate
     * defers it until rootView exists, which is when initWidget first reads it.
     */
    private val moreOperation: View by lazy { rootView.findViewById<LinearLayout>(R.id.root_view).inflate(R.layout.dialog_recycler_top_right) }
    /**
     * Paging state for the recommend request; pull-down and pull-up both write pageNum before
     * requesting, and isPullDown is given its pageSize to decide whether a result replaces the
     * list.
     */
    internal val reqParamsPaging = ReqParamsPaging()

    override fun initData() {
        super.initData()
        rxPermissions = RxPermissions(aty)
        // The permission request runs 100 ms after initData returns; a grant starts a location
        // lookup and a refusal may lead to the settings prompt.
        rootView.findViewById<LinearLayout>(R.id.root_view).postDelayed({
            rxPermissions.request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe { granted ->
                        if (granted) {
                            // isUserBdLocation selects the LocationWrap path; when it is false the
                            // GoogleLocationWrap path is used instead.
                            if (RestaurantApplication.isUserBdLocation) {
                                // The listener is registered before initLocation starts the
                                // lookup; a null city leaves the label unchanged.
                                LocationWrap.getInstance().setOnLocationFinishListener { locateCity ->
                                    if (locateCity != null) {
                                        rootView.findViewById<TextView>(R.id.tv_city_name).text = locateCity.cityName
                                        // The recommended list is redrawn after the city label
                                        // changes.
                                        likeAdapter?.notifyDataSetChanged()
                                    }
                                }
                                LocationWrap.getInstance().initLocation()
                            } else {
                                //google服务定位
                                GoogleLocationWrap.getInstance().setOnLocationFinishListener(object : GoogleLocationWrap.OnLocationFinishListener {
                                    override fun locationFinish(locateCity: LocateCity?) {
                                        if (locateCity != null) {
                                            rootView.findViewById<TextView>(R.id.tv_city_name).text = locateCity.cityName
                                            likeAdapter?.notifyDataSetChanged()
                                        }
                                        // Location updates stop after the first callback, whether
                                        // or not a city came back.
                                        GoogleLocationWrap.getInstance().stopLocation()
                                    }

                                    override fun fail(message: String?) {
                                        cxt.showToast(cxt.getString(R.string.location_fail))
                                        // A failed lookup shows a toast and also stops location
                                        // updates.
                                        GoogleLocationWrap.getInstance().stopLocation()
                                    }
                                }).startLocation()

                            }
                        } else {
                            // 跳到权限
                            if (ContextCompat.checkSelfPermission(cxt, Manifest.permission.ACCESS_COARSE_LOCATION)
                                    != PackageManager.PERMISSION_GRANTED) {
                                // Shown only when coarse location is still not granted; the format
                                // string gets the location permission name inserted.
                                val pmtStr = String.format(getString(R.string.permission_content_format), getString(R.string.permission_location))
                                showPermissionPmt(pmtStr)
                            }
                        }
                    }
        }, 100)
        // Both adapters wrap the fragment's own lists, so later clear/addAll calls followed by
        // notifyDataSetChanged change what is displayed.
        categoryAdapter = HomeCategoryAdapter(cxt, categoryList)
        likeAdapter = HomeListDataAdapter(cxt, likeList)
    }

    override fun initWidget() {
        super.initWidget()
        rootView.findViewById<TextView>(R.id.tv_city_name).singleClick {
            startActivity<DefAddressAddLocationActivity>()
        }
        //个人资料
        rootView.findViewById<CircleImageView>(R.id.imv_avatar).singleClick {
            startActivity<PersonalInfoActivity>()
        }
        //搜索
        rootView.findViewById<RelativeLayout>(R.id.rl_search_enter).singleClick {
            startActivity<SearchShopActivity>()
        }
        // The pop-up holds one entry; clicking it dismisses customPopWindow and opens a web page
        // titled with the entry text.
        moreOperation.findViewById<DialogRecycleView>(R.id.rv_dialog_top_right)
                .initTopRightItems(listOf(getString(R.string.business_resident))) { str, i ->
                    customPopWindow.dissmiss()
                    aty.startActivity<WebViewActivity>(WebViewActivity.URL to "https://shop.example/index/index/tel",
                            WebViewActivity.TITLE to str)
                }
        rootView.findViewById<ImageView>(R.id.imv_add).singleClick {
            // A new pop-up is built on each tap, anchored to rl_message_box, and stored in
            // customPopWindow so the item click above can dismiss it.
            customPopWindow = cxt.createCustomPopWindowTopRight(rootView.findViewById<RelativeLayout>(R.id.rl_message_box), moreOperation)
        }
        mConvenientBanner = rootView.findViewById(R.id.cb_banners)
        initConvenientBanner()
        rootView.findViewById<RecyclerView2>(R.id.ptr_home_category).apply {
            // Categories are laid out four per row.
            layoutManager = GridLayoutManager(cxt, 4)
            adapter = categoryAdapter
        }.setOnItemClickListener { holder ->
            categoryList[holder.adapterPosition].let {
                // module_type 1 opens the food home with the category id, 8 opens the full
                // category list, and any other value opens search results filtered by that id and
                // titled with the category name.
                when {
                    it.module_type == 1 -> startActivity<FoodHomeActivity>("categoryId" to it.id)
                    it.module_type == 8 -> startActivity<AllCategoryActivity>()
                    else -> {
                        startActivity<SearchShopResultActivity>("categoryId" to it.id, "title" to it.category_name)
                    }
                }
            }
        }
        rootView.findViewById<RecyclerView2>(R.id.ptr_recycler_like).apply {
            layoutManager = LinearLayoutManager(cxt).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            adapter = likeAdapter
        }.setOnItemClickListener { holder ->
            likeList[holder.adapterPosition].let {
                // The shop page opens only when context is a BaseActivity; otherwise the click
                // does nothing.
                if (context is BaseActivity) {
                    (context as BaseActivity).startActivity<NewTabActivity>("shopId" to it.shop_id)
                }
            }
        }

        rootView.findViewById<PullToRefreshScrollView>(R.id.ptrScrollView)
                .setOnSvRefreshListener(object : OnSvRefreshListener() {
                    override fun onPullDownToRefresh(srlView: ScrollView?, curPageNo: Int) {
                        // Setting isRefreshing first makes loadData skip the progress dialog; all
                        // three sections are then reloaded for the page number the view reports.
                        isRefreshing = true
                        reqParamsPaging.pageNum = curPageNo
                        loadData()
                    }

                    // Pull-up loads only recommended shops for the reported page and appends them;
                    // this path does not touch requestCount or handleRequest.
                    override fun onPullUpToRefresh(srlView: ScrollView?, curPageNo: Int) {
                        super.onPullUpToRefresh(srlView, curPageNo)
                        reqParamsPaging.pageNum = curPageNo
                        HomePageInterface.recommend(cxt, reqParamsPaging, object : BaseSubscriber<CarrierHomeDataList>(context) {
                            override fun _onNext(t: CarrierHomeDataList?) {
                                if (t != null) {
                                    // When isPullDown, given pageSize and the returned count,
                                    // reports true, the list is cleared so the result replaces it
                                    // rather than extending it.
                                    if ((rootView.findViewById<PullToRefreshScrollView>(R.id.ptrScrollView)).isPullDown(reqParamsPaging.pageSize, t.count)) {
                                        likeList.clear()
                                    }
                                    likeList.addAll(t.list)
                                    likeAdapter?.notifyDataSetChanged()
                                }
                            }

                            override fun onComplete() {
                                super.onComplete()
                            }

                            override fun _onError(code: String?, message: String?) {
                                super._onError(code, message)
                                // On error the page number is stepped back when past page 1, the
                                // refresh indicator is stopped, and a non-null message is toasted.
                                if (reqParamsPaging.pageNum > 1) {
                                    (rootView.findViewById<PullToRefreshScrollView>(R.id.ptrScrollView)).setCurPageNo(reqParamsPaging.pageNum--)
                                }
                                rootView.findViewById<PullToRefreshScrollView>(R.id.ptrScrollView).onRefreshComplete()
                                if (message != null) {
                                    cxt.showToast(message)
                                }
                            }
                        })
                    }
                })
    }

    /**
     * Called once per finished home request. Example: after loadData sets requestCount to 3, the
     * third call brings it to 0, which stops the refresh indicator, closes the progress dialog
     * unless a pull-down was running, clears isRefreshing and shows top_search_view if it was
     * GONE.
     */
    private fun handleRequest() {
        requestCount--
        if (requestCount < 1) {
            rootView.findViewById<PullToRefreshScrollView>(R.id.ptrScrollView).onRefreshComplete()
            if (!isRefreshing && aty is BaseActivity) {
                (aty as BaseActivity).dismissProcessDialog()
            }
            isRefreshing = false
            rootView.findViewById<LinearLayout>(R.id.top_search_view).let {
                if (it.visibility == View.GONE) {
                    it.visible(true)
                }
            }
        }
    }

    override fun loadData() {
        super.loadData()
        // The progress dialog is only for loads not started by a pull-down, and only when the host
        // is a BaseActivity.
        if (!isRefreshing && aty is BaseActivity) {
            (aty as BaseActivity).showRoundProcessDialog(true)
        }
        // Set before any request is issued, so each callback counts down from 3 rather than from
        // an earlier value.
        requestCount = 3
        HomePageInterface.banners(cxt, ReqParamsSpecial(), object : BaseSubscriber<List<CarouselBean>>(context) {
            override fun _onNext(carouselBeanList: List<CarouselBean>?) {
                // A null banner list is passed on too; updateCarousels hides the banner in that
                // case.
                updateCarousels(carouselBeanList)
            }

            override fun onComplete() {
                super.onComplete()
                handleRequest()
            }

            override fun _onError(code: String?, message: String?) {
                super._onError(code, message)
                handleRequest()
                if (message != null) {
                    cxt.showToast(message)
                }
            }
        })
        HomePageInterface.category(cxt, ReqParamsSpecial(), object : BaseSubscriber<List<CategoryBean>>(context) {
            override fun _onNext(homeCategoryBeen: List<CategoryBean>?) {
                // A null category list leaves the grid unchanged; otherwise its contents are
                // replaced in place.
                if (homeCategoryBeen != null) {
                    categoryList.clear()
                    categoryList.addAll(homeCategoryBeen)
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
                if (message != null) {
                    cxt.showToast(message)
                }
            }
        })
        // Uses the shared reqParamsPaging, so a pull-down fetches the page number its listener
        // just stored.
        HomePageInterface.recommend(cxt, reqParamsPaging, object : BaseSubscriber<CarrierHomeDataList>(context) {
            override fun _onNext(t: CarrierHomeDataList?) {
                if (t != null) {
                    if ((rootView.findViewById<PullToRefreshScrollView>(R.id.ptrScrollView)).isPullDown(reqParamsPaging.pageSize, t.count)) {
                        likeList.clear()
                    }
                    likeList.addAll(t.list)
                    likeAdapter?.notifyDataSetChanged()
                }
            }

            override fun onComplete() {
                super.onComplete()
                handleRequest()
            }

            override fun _onError(code: String?, message: String?) {
                super._onError(code, message)
                handleRequest()
                if (message != null) {
                    cxt.showToast(message)
                }
            }
        })
    }

    /**
     * Builds a two-button dialog whose sure button opens the permission settings with rcCode;
     * dlgFlag defaults to empty and is passed through as the dialog tag.
     */
    private fun showPermissionPmt(pmtStr: String, dlgFlag: String = "") {
        AlertDialogHelper.getInstance().apply {
            buildSimpleDialog(context, pmtStr, dlgFlag, object : DialogCallBack() {
                override fun onSure(tag: String) {
                    IntentUtil.gotoPermissionSettings(activity, rcCode)
                }

                override fun onCancel(tag: String) {
                    super.onCancel(tag)
                }
            })
            setCancelText(getString(R.string.cancel))
            setSureText(getString(R.string.setting))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Rerun initialize after coming back from the settings screen that showPermissionPmt
        // opened with rcCode.
        if (requestCode == rcCode) {
            this.initialize()
        }
    }

    override fun initRootViewResource(): Int {
        return R.layout.fragment_home
    }

    private fun initConvenientBanner() {
        val layoutParams = mConvenientBanner.layoutParams
        // Banner height is one third of the screen width; a 1080-pixel-wide screen gives 1080 * 2
        // / 6 = 360 pixels.
        layoutParams.height = (ScreenUtils.getScreenWidth() * 2.0f / 6.0f).toInt()
        mConvenientBanner.layoutParams = layoutParams
    }

    /**
     * Auto-paging stops while the fragment is paused and is restarted in onResume.
     */
    override fun onPause() {
        super.onPause()
        //停止翻页
        mConvenientBanner.stopTurning()
    }

    override fun onResume() {
        super.onResume()
        // Resuming restarts auto-paging with 4000 ms between pages.
        mConvenientBanner.startTurning(4000)

        // The avatar falls back to the default icon when there is no user, no user_infos or no
        // avatar.
        RestaurantApplication.getUserInfo()?.let {
            if (it.user_infos != null) {
                it.user_infos.avatar?.let {
                    rootView.findViewById<CircleImageView>(R.id.imv_avatar).loadHeadPortrait(it)
                }
                        ?: rootView.findViewById<CircleImageView>(R.id.imv_avatar).loadImage(R.mipmap.icon_lng_advar)

            } else {
                rootView.findViewById<CircleImageView>(R.id.imv_avatar).loadImage(R.mipmap.icon_lng_advar)
            }
        }
                ?: rootView.findViewById<CircleImageView>(R.id.imv_avatar).loadImage(R.mipmap.icon_lng_advar)
        // Each resume copies the stored locateCity name into the label when one is set.
        RestaurantApplication.locateCity?.apply {
            rootView.findViewById<TextView>(R.id.tv_city_name).text = cityName
        }
    }

    /**
     * A null list hides the banner; a non-null list shows it, restores its height, sets pages and
     * then adjusts looping and indicators by list size.
     */
    private fun updateCarousels(carouselBeanList: List<CarouselBean>?) {
        if (carouselBeanList != null) {
            mConvenientBanner.visible(true)
            // An earlier empty list set the height to 0; banners that come later show again.
            initConvenientBanner()
            Logger.d(carouselBeanList)
            //开始设置轮播的参数
            mConvenientBanner.setPages(object : CBViewHolderCreator<HomeCarouseHolderView> {
                override fun createHolder(): HomeCarouseHolderView {
                    return HomeCarouseHolderView(true)
                }
            }, carouselBeanList).setOnItemClickListener {
                // click home carousel
                carouselBeanList[it].apply {
                    // Type 1 opens the shop with id_url as the goods id, 2 uses id_url as the shop
                    // id, 3 opens id_url as a web page titled with the banner title, and any other
                    // type does nothing.
                    when (type) {
                        1 -> {
                            (context as BaseActivity).startActivity<NewTabActivity>("shopId" to shop_id, "goodId" to id_url.toInt())
                        }
                        2 ->
                            (context as BaseActivity).startActivity<NewTabActivity>("shopId" to id_url.toInt())
                        3 ->
                            (context as BaseActivity).startActivity<WebViewActivity>(WebViewActivity.URL to id_url, WebViewActivity.TITLE to title)
                        else -> {
                        }
                    }
                }
            }
            if (carouselBeanList.size > 1) { // 多张时设置焦点和自动轮播
                //设置指示器上居中
                mConvenientBanner.setPageIndicator(intArrayOf(R.mipmap.home_icon_normal, R.mipmap.home_icon_focus))
                mConvenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                mConvenientBanner.startTurning(4000L)
                mConvenientBanner.isCanLoop = true
            } else if (carouselBeanList.isEmpty()) { // 空
                // An empty list keeps the banner visible but turns off looping and collapses it to
                // zero height.
                mConvenientBanner.isCanLoop = false
                val layoutParams = mConvenientBanner.layoutParams
                layoutParams.height = 0 // 无轮播图高度设置为0
                mConvenientBanner.layoutParams = layoutParams
            } else { // 一张
                // A single banner does not loop, and both indicator states use a transparent
                // colour so no dot is seen.
                mConvenientBanner.isCanLoop = false
                mConvenientBanner.setPageIndicator(intArrayOf(R.color.transparent, R.color.transparent))
            }
        } else {
            mConvenientBanner.visible(false)
        }
    }
}
