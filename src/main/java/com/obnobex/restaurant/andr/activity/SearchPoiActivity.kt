/*
 * Shows a list of places near the user and lets them pick one or search for another; the choice is
 * returned to the caller. Location permissions are requested first, and the base setup runs only
 * once both are granted. RestaurantApplication.isUserBdLocation picks one of two modes. With it
 * set, LocationWrap supplies the nearby places and PoiSearch runs paged keyword searches in the
 * located city. Otherwise GoogleLocationWrap supplies the current place and tapping the search
 * field opens Places autocomplete. In both modes the results fill the shared list that backs the
 * adapter, and a selection made with flag "addAddress" is returned as a PoiInfo under the
 * "poiInfo" extra.
 */
package com.obnobex.restaurant.andr.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log

import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener
import com.baidu.mapapi.search.poi.PoiCitySearchOption
import com.baidu.mapapi.search.poi.PoiDetailResult
import com.baidu.mapapi.search.poi.PoiDetailSearchResult
import com.baidu.mapapi.search.poi.PoiIndoorResult
import com.baidu.mapapi.search.poi.PoiNearbySearchOption
import com.baidu.mapapi.search.poi.PoiResult
import com.baidu.mapapi.search.poi.PoiSearch
import com.blankj.utilcode.util.StringUtils
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.AutocompleteActivity
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.handmark.pulltorefresh.library.divider.ItemDecorations
import com.handmark.pulltorefresh.library.rv.OnRvRefreshListener
import com.jointem.baidu_lbs.LocateCity
import com.evrinex.base.BaseActivity
import com.evrinex.base.util.AlertDialogHelper
import com.evrinex.base.util.DialogCallBack
import com.evrinex.base.util.IntentUtil
import com.evrinex.base.util.showToast
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.RestaurantApplication
import com.obnobex.restaurant.andr.adapter.SearchPoiInfoAdapter
import com.obnobex.restaurant.andr.event.EventConstant
import com.obnobex.restaurant.andr.utils.GoogleLocationWrap
import com.obnobex.restaurant.andr.utils.LocationWrap
import com.obnobex.restaurant.andr.utils.isPullDown
import com.obnobex.restaurant.andr.utils.singleClick
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.activity_search_poi.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

/**
 * Baidu keyword searches report back through the listener interface, so paged results reach
 * onGetPoiResult asynchronously.
 */
class SearchPoiActivity : BaseActivity(), OnGetPoiSearchResultListener {

    /**
     * Backs the adapter. Nearby results and page 0 of a search replace it, and later search pages
     * append to it.
     */
    private val list = ArrayList<PoiInfo>()
    private lateinit var adapter: SearchPoiInfoAdapter
    /**
     * Request code for the system settings screen. onActivityResult re-runs initialize when this
     * code comes back.
     */
    private val requestCodePermissionSettings = 2

    /**
     * Created only in Baidu mode. In Google mode it stays null, so every mPoiSearch?. call does
     * nothing.
     */
    private var mPoiSearch: PoiSearch? = null
    /**
     * Filled by the location callbacks. A search started before they arrive passes a null city.
     */
    private var mCityName: String? = null
    private var mKeyword: String? = null
    /**
     * Zero-based page number for the city search. A new keyword or a pull-down resets it to 0, and
     * a pull-up sets it to the pager's page number.
     */
    private var loadIndex = 0

    /**
     * Request code for Places autocomplete. It must differ from requestCodePermissionSettings so
     * onActivityResult can tell the two results apart.
     */
    private val autocompleteRequestCode: Int = 1

    override fun setRootView() {
        setContentView(R.layout.activity_search_poi)
    }

    override fun initialize() {
        RxPermissions(activity).request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
            .subscribe {
                if(it) {
                    // The base initialize runs only once both location permissions are granted;
                    // otherwise the prompt below asks for them.
                    super.initialize()
                }else {
                    // After a denial each permission is checked again, and the prompt appears if
                    // either one is still missing. The dialog tag is the coarse permission, which
                    // makes cancelling the prompt close this screen.
                    if (ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        showPermissionPmt(
                            String.format(
                                getString(R.string.permission_content_format),
                                getString(R.string.permission_location)
                            ), Manifest.permission.ACCESS_COARSE_LOCATION
                        )
                    }
                }
            }
    }

    /**
     * Read from the launching intent's extras. Only the value "addAddress" makes a selection come
     * back as an activity result.
     */
    private var flag: String? = null

    override fun initData() {
        super.initData()
        intent?.extras?.apply {
            flag = getString("flag")
        }

        if (RestaurantApplication.isUserBdLocation) {

            mPoiSearch = PoiSearch.newInstance()
            mPoiSearch?.setOnGetPoiSearchResultListener(this)
        }
    }

    override fun initWidget() {
        super.initWidget()

        et_search_key.hint = getString(R.string.hint_search_address)

        tv_cancel.singleClick {
            finish()
        }
        adapter = SearchPoiInfoAdapter(this, list)
        ptr_recycler.addItemDecoration(
            ItemDecorations.grid(this)
                .type(0, R.drawable.recycler_item_divider)
                .create()
        )
        ptr_recycler.adapter = adapter
        ptr_recycler.setOnItemClickListener { h: RecyclerView.ViewHolder ->
            startActivity<ConsumptionDetailActivity>()
        }
        // Every selection posts SELECTED_POI and finishes the screen. The result intent is built
        // only in "addAddress" mode. adapterPosition indexes straight into list, so list must
        // always match what the adapter shows.
        ptr_recycler.setOnItemClickListener { holder ->
            EventBus.getDefault().post(EventConstant.SELECTED_POI)
            if (flag == "addAddress") {
                val i = Intent()
                i.putExtra("poiInfo", list[holder.adapterPosition])
                setResult(Activity.RESULT_OK, i)
            }

            finish()
        }
        // Both directions go through poiSearchForCity. Pull-down restarts at page 0, and pull-up
        // asks for the pager's current page number.
        ptr_recycler.setOnRvRefreshListener(object : OnRvRefreshListener() {
            override fun onPullDownToRefresh(refreshView: RecyclerView?, curPageNo: Int) {
                loadIndex = 0
                poiSearchForCity()
            }

            override fun onPullUpToRefresh(refreshView: RecyclerView?, curPageNo: Int) {
                super.onPullUpToRefresh(refreshView, curPageNo)
                loadIndex = curPageNo
                poiSearchForCity()
            }
        })

        if (RestaurantApplication.isUserBdLocation) {

            et_search_key.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Each edit that leaves text in the field starts a new search.
                    if (s != null && s.isNotEmpty()) {
                        // A new keyword starts again from the first page.
                        mKeyword = s.toString()
                        loadIndex = 0
                        poiSearchForCity()
                    }else {
                        // Clearing the field resets the keyword and the page, but it starts no
                        // search and leaves the current list shown.
                        mKeyword = ""
                        loadIndex = 0

                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }
            })
        } else {
            // Without Baidu the field is not editable; tapping it opens Places autocomplete
            et_search_key.isCursorVisible = false
            et_search_key.isFocusable = false
            et_search_key.isFocusableInTouchMode = false

            et_search_key.singleClick {
                getGooglePois()
            }
        }
    }

    override fun loadData() {
        super.loadData()
        // In Baidu mode only the POI list callback dismisses this dialog. In Google mode its fail
        // callback dismisses it too.
        showRoundProcessDialog(true)
        if (RestaurantApplication.isUserBdLocation) {
            // Both listeners are registered before initLocation, so they are already in place when
            // location results start to arrive.
            LocationWrap.getInstance()
                .setOnLocationFinishListener(object :LocationWrap.OnLocationFinishListener{

                    override fun locationFinish(city: LocateCity?) {
                        if (city != null) {
                            mCityName = city.cityName
                        }
                    }
                })

            LocationWrap.getInstance()
                .setOnLocationPoiListListener(object :LocationWrap.OnLocationPoiListListener{
                    // Nearby places replace the whole list. A null list leaves the old entries in
                    // place, but the dialog is still dismissed.
                    override fun poiList(poiList: MutableList<PoiInfo>?) {
                        dismissProcessDialog()
                        if (poiList != null) {
                            list.clear()
                            list.addAll(poiList)
                            adapter.notifyDataSetChanged()
                        }
                    }
                })

            LocationWrap.getInstance()
                .initLocation()
        } else {
            // Each setter returns the wrapper, so the listeners are attached in one chain before
            // findCurrentPlace starts the lookup.
            GoogleLocationWrap
                .getInstance()
                .setOnLocationFinishListener(object : GoogleLocationWrap.OnLocationFinishListener{
                    override fun locationFinish(locateCity: LocateCity?) {
                        if (locateCity != null) {
                            mCityName = locateCity.cityName
                        }
                    }

                    // A failed city lookup only shows a toast. Dismissing the progress dialog is
                    // left to the POI list callbacks.
                    override fun fail(message: String?) {
                        showToast(
                            this@SearchPoiActivity,
                            getString(R.string.location_fail)
                        )
                    }

                })
                .setOnLocationPoiListListener(object :GoogleLocationWrap.OnLocationPoiListListener{
                    override fun poiList(poiList: MutableList<PoiInfo>?) {
                        dismissProcessDialog()
                        if (poiList != null) {
                            list.clear()
                            list.addAll(poiList)
                            adapter.notifyDataSetChanged()
                        }
                    }

                    override fun fail(message: String?) {
                        dismissProcessDialog()
                        showToast(
                            this@SearchPoiActivity,
                            getString(R.string.fail)
                        )
                    }

                })
                .findCurrentPlace()
        }

    }

    /**
     * Sends one page of up to 16 results for mKeyword in mCityName, and onGetPoiResult receives
     * the reply. A blank keyword sends nothing and steps the page back instead. For example, with
     * loadIndex 2 the pager's curPageNo is set to 2, loadIndex becomes 1, and the refresh is
     * ended.
     */
    private fun poiSearchForCity() {
        if (StringUtils.isTrimEmpty(mKeyword)) {
            if (loadIndex > 0) {
                ptr_recycler.curPageNo = loadIndex--
            }
            ptr_recycler.onRefreshComplete()

            return
        }
        mPoiSearch?.searchInCity(
            PoiCitySearchOption()
                .city(mCityName)
                .keyword(mKeyword)
                .pageNum(loadIndex)
                .pageCapacity(16)
                .scope(1)
        )
    }

    /**
     * Searches within a radius of 5000 around RestaurantApplication.locateCity instead of by city
     * name. The blank-keyword handling is the same as in poiSearchForCity. If locateCity is null,
     * no search is sent.
     */
    private fun poiSearchForNearby() {
        if (StringUtils.isTrimEmpty(mKeyword)) {
            if (loadIndex > 0) {
                ptr_recycler.curPageNo = loadIndex--
            }
            ptr_recycler.onRefreshComplete()

            return
        }
        RestaurantApplication.locateCity?.let {
            val lng = LatLng(it.latitude, it.longitude)
            val option = PoiNearbySearchOption().keyword(mKeyword).location(lng).radius(5000)
                .pageNum(loadIndex).pageCapacity(16).scope(1)
            mPoiSearch?.searchNearby(option)
        }
    }

    /**
     * Page 0 replaces the list and later pages append, with the current and total page numbers
     * passed to the pager. A null result or a null POI list rolls the page back one step. For
     * example, loadIndex 3 sets curPageNo to 3 and leaves loadIndex at 2. The refresh is ended on
     * every path.
     */
    override fun onGetPoiResult(poiResult: PoiResult?) {
        if (poiResult != null) {
            val poiList = poiResult.allPoi
            if (poiList != null) {
                if (loadIndex == 0) {
                    list.clear()
                }
                list.addAll(poiList)
                ptr_recycler.isPullDown(
                    loadIndex.toString(),
                    poiResult.totalPageNum.toString()
                )
                adapter.notifyDataSetChanged()
            } else {
                if (loadIndex > 0) {
                    ptr_recycler.curPageNo = loadIndex--
                }
            }
        } else {
            if (loadIndex > 0) {
                ptr_recycler.curPageNo = loadIndex--
            }
        }
        ptr_recycler.onRefreshComplete()
    }

    /**
     * Only list results are used on this screen, so the detail and indoor callbacks have empty
     * bodies.
     */
    override fun onGetPoiDetailResult(result: PoiDetailResult?) {
    }

    override fun onGetPoiDetailResult(result: PoiDetailSearchResult?) {
    }

    override fun onGetPoiIndoorResult(result: PoiIndoorResult?) {
    }

    /**
     * Asks autocomplete for the id, name, coordinates and address of the chosen place. The result
     * comes back to onActivityResult under autocompleteRequestCode.
     */
    private fun getGooglePois() {

        val fields = listOf(
            Place.Field.ID,
            Place.Field.NAME,
            Place.Field.LAT_LNG,
            Place.Field.ADDRESS
        )

        // Start the autocomplete intent.
        val intent = Autocomplete.IntentBuilder(
            AutocompleteActivityMode.FULLSCREEN, fields
        ).build(this)
        startActivityForResult(intent, autocompleteRequestCode)
    }

    /**
     * dlgFlag comes back as the tag in the dialog callbacks. Confirming opens the settings screen
     * with requestCodePermissionSettings. Cancelling closes this screen only when the tag is the
     * coarse location permission.
     */
    private fun showPermissionPmt(pmtStr: String, dlgFlag: String = "") {
        val helper = AlertDialogHelper.getInstance()
        helper.buildSimpleDialog(context, pmtStr, dlgFlag, object : DialogCallBack() {
            override fun onSure(tag: String) {
                //goto settings app
                IntentUtil.gotoPermissionSettings(activity, requestCodePermissionSettings)
            }

            override fun onCancel(tag: String) {
                super.onCancel(tag)
                if (TextUtils.equals(tag, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    finish()
                }
            }
        })
        // The button texts are set on the helper after the dialog has been built.
        helper.setCancelText(getString(R.string.cancel))
        helper.setSureText(getString(R.string.setting))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == autocompleteRequestCode) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    data?.let {
                        val place = Autocomplete.getPlaceFromIntent(data)
                        // The Place is converted into a PoiInfo, so the caller gets the same
                        // "poiInfo" extra that a list selection gives. The location is set only
                        // when the place has coordinates. The screen finishes whether or not a
                        // result was set.
                        if (flag == "addAddress") {

                            val i = Intent()
                            val poi = PoiInfo()
                            poi.name = place.name
                            poi.address = place.address

                            place.latLng?.let {
                                poi.setLocation(LatLng(it.latitude, it.longitude))
                            }

                            i.putExtra("poiInfo", poi)
                            setResult(Activity.RESULT_OK, i)
                        }
                        finish()
                        Log.i(
                            "Gps",
                            "Place: " + place.name + ", " + place.id
                        )
                    }
                }
                // An autocomplete error is only logged and the screen stays open. Any other result
                // code, such as a cancel, matches no branch.
                AutocompleteActivity.RESULT_ERROR -> {
                    data?.let {
                        val status = Autocomplete.getStatusFromIntent(data)
                        Log.i(
                            "Gps",
                            status.statusMessage
                        )
                    }
                }
            }
        } else if (requestCode == requestCodePermissionSettings) {
            // Coming back from settings asks for the permissions again. If they are now granted,
            // the base setup runs.
            initialize()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This releases the Baidu search and location. Google location is stopped in either mode.
        mPoiSearch?.destroy()
        if (RestaurantApplication.isUserBdLocation) LocationWrap.getInstance().stopLocation()

        GoogleLocationWrap.getInstance().stopLocation()
    }

}
