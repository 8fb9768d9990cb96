/*
 * Shows a screen for choosing a delivery location: the last located city and address, a search
 * entry, a re-locate button and the current receiving address. Location permissions are asked for
 * first. A refusal opens a dialog that leads to system settings, and coming back from there calls
 * initialize again. The receiving address is read from the disk cache key
 * "current_receiving_address" when present, and otherwise requested from the server; picking one
 * from the address list updates the views and rewrites that key. The activity listens on EventBus
 * from onCreate to onDestroy and closes itself when a point-of-interest selection event arrives.
 */
package com.obnobex.restaurant.andr.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.CacheDiskUtils
import com.evrinex.base.BaseActivity
import com.evrinex.base.util.AlertDialogHelper
import com.evrinex.base.util.DialogCallBack
import com.evrinex.base.util.IntentUtil
import com.evrinex.base.util.showToast
import com.evrinex.plugin.request.util.GsonUtils
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.RestaurantApplication
import com.obnobex.restaurant.andr.bean.ReceivingAddressBean
import com.obnobex.restaurant.andr.event.EventConstant
import com.obnobex.restaurant.andr.param.ReqParamsCheckToken
import com.obnobex.restaurant.andr.request.AppInitInterface
import com.obnobex.restaurant.andr.request.HandleSidInvalidBaseSubscriber
import com.obnobex.restaurant.andr.utils.GoogleLocationWrap
import com.obnobex.restaurant.andr.utils.singleClick
import com.obnobex.restaurant.andr.utils.visible
import com.tbruyelle.rxpermissions2.RxPermissions

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class DefAddressAddLocationActivity : BaseActivity() {
    /**
     * Request codes that onActivityResult uses to tell a returned address pick apart from a return
     * from permission settings, so the two values must differ.
     */
    private val requestCodeManageAddress = 1
    private val requestCodePermissionSettings = 2

    override fun setRootView() {
        setContentView(R.layout.activity_def_address_add_location)
    }

    /**
     * RxPermissions emits one boolean for both requested permissions, true only when both are
     * granted. The base initialization is held back until then.
     */
    override fun initialize() {
        RxPermissions(activity)
                .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe { granted ->
                    if (granted) {
                        // The qualified super is needed because a plain super inside the lambda
                        // would not reach the activity's base class.
                        super@DefAddressAddLocationActivity.initialize()
                    } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // A missing coarse or fine permission opens the prompt.
                        val msgText = String.format(getString(R.string.permission_content_format), getString(R.string.permission_location))
                        // The coarse-location permission name is passed as the dialog tag, which
                        // makes cancelling this dialog close the screen (see showPermissionPmt).
                        showPermissionPmt(msgText, Manifest.permission.ACCESS_COARSE_LOCATION)
                    }
                }
    }

    /**
     * Fills the location views from the application-wide located city, wires the three click
     * targets, and then decides where the receiving address comes from. Logged-out users get the
     * empty-address text.
     */
    override fun initWidget() {
        super.initWidget()
        tvTitle.text = getString(R.string.title_def_address_location)
        val locateCity = RestaurantApplication.locateCity
        if (locateCity != null) {
            val tvName = findViewById<TextView>(R.id.tv_city_name)
            tvName.text = locateCity.cityName
            val sb = StringBuilder()
            sb.append(locateCity.address)
            // The description is appended after one space only when it is non-null and non-empty,
            // so address "A" with no description stays "A" with no trailing space.
            if (locateCity.locationDescribe != null && locateCity.locationDescribe.isNotEmpty()) {
                sb.append(" ").append(locateCity.locationDescribe)
            }
            val mAddressTV = findViewById<TextView>(R.id.tvLocationInfo)
            mAddressTV.text = sb.toString()
        }
        val mLayoutSearchEnter = findViewById<RelativeLayout>(R.id.rl_search_enter)
        mLayoutSearchEnter.singleClick {
            startActivity<SearchPoiActivity>()
        }
        // ReLocationClickListener picks the Baidu or Google location wrapper and reports back
        // through a finish listener bound to this activity.
        findViewById<TextView>(R.id.tvReLocation).singleClick(ReLocationClickListener(this))
        findViewById<TextView>(R.id.tvManageReceivingAddress).singleClick {
            // The chosen address comes back in onActivityResult under requestCodeManageAddress, as
            // a serializable extra named address.
            activity.startActivityForResult(Intent(context, MyReceivingAddressActivity::class.java)
                    .putExtra("isChoose", true), requestCodeManageAddress)
        }
        // For a logged-in user a cached address wins and returns early, which skips the server
        // request. getDefAddress runs only when the cache has no entry.
        if (RestaurantApplication.getUserInfo() != null) {
            val addressJson = CacheDiskUtils.getInstance().getString("current_receiving_address")
            if (addressJson != null) {
                val receivingAddressBean = GsonUtils.getInstance().changeGsonToBean(addressJson, ReceivingAddressBean::class.java)
                findViewById<RelativeLayout>(R.id.rl_layout_1).visible(true)
                findViewById<TextView>(R.id.tvDefAddressEmpty).visible(false)
                findViewById<TextView>(R.id.tvReceivingAddress).text = receivingAddressBean.address
                findViewById<TextView>(R.id.tvDetailAddress).text = receivingAddressBean.detail_address
                findViewById<TextView>(R.id.tvReceiverName).text = receivingAddressBean.username
                findViewById<TextView>(R.id.tvReceiverPhone).text = receivingAddressBean.phone
                CacheDiskUtils.getInstance().put("current_receiving_address",
                        GsonUtils.getInstance().toJsonString(receivingAddressBean))
                return
            }
            getDefAddress()
        } else {
            findViewById<RelativeLayout>(R.id.rl_layout_1).visible(false)
            findViewById<TextView>(R.id.tvDefAddressEmpty).visible(true)
        }
    }

    /**
     * Asks the server for the default address. A null result leaves the views unchanged. An error
     * hides the address block, shows the empty text and toasts the message. Unlike a pick from the
     * list, the result is not written to the cache here.
     */
    private fun getDefAddress() {
        AppInitInterface.getDefaultAddress(this, ReqParamsCheckToken(), object : HandleSidInvalidBaseSubscriber<ReceivingAddressBean>(context, true) {
            override fun _onNext(receivingAddressBean: ReceivingAddressBean?) {
                if (receivingAddressBean != null) {
                    findViewById<RelativeLayout>(R.id.rl_layout_1).visible(true)
                    findViewById<TextView>(R.id.tvDefAddressEmpty).visible(false)
                    findViewById<TextView>(R.id.tvReceivingAddress).text = receivingAddressBean.address
                    findViewById<TextView>(R.id.tvDetailAddress).text = receivingAddressBean.detail_address
                    findViewById<TextView>(R.id.tvReceiverName).text = receivingAddressBean.username
                    findViewById<TextView>(R.id.tvReceiverPhone).text = receivingAddressBean.phone
                }
            }

            override fun _onError(code: String?, message: String?) {
                super._onError(code, message)
                findViewById<RelativeLayout>(R.id.rl_layout_1).visible(false)
                findViewById<TextView>(R.id.tvDefAddressEmpty).visible(true)
                // The toast is called on the enclosing activity through the qualified this, not on
                // the anonymous subscriber object.
                message?.let { this@DefAddressAddLocationActivity.showToast(it) }
            }
        })
    }

    /**
     * Shows a two-button dialog. Sure opens the app's permission settings. Cancel closes the
     * screen only when the tag equals the coarse-location permission name; any other tag just
     * dismisses the dialog.
     */
    private fun showPermissionPmt(pmtStr: String, dlgFlag: String = "") {
        val instance = AlertDialogHelper.getInstance()
        instance.buildSimpleDialog(context, pmtStr, dlgFlag, object : DialogCallBack() {
            override fun onSure(tag: String) {
                // Returning from settings arrives in onActivityResult with requestCodePermissionSettings, which
                // re-requests the permissions.
                IntentUtil.gotoPermissionSettings(activity, requestCodePermissionSettings)
            }

            override fun onCancel(tag: String) {
                super.onCancel(tag)
                if (TextUtils.equals(Manifest.permission.ACCESS_COARSE_LOCATION, tag)) {
                    finish()
                }
            }
        })
        instance.setCancelText(getString(R.string.cancel))
        instance.setSureText(getString(R.string.setting))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestCodeManageAddress) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The chosen address is cached so that a later initWidget shows it instead of
                // requesting the default from the server.
                val receivingAddressBean = data.getSerializableExtra("address") as ReceivingAddressBean
                findViewById<RelativeLayout>(R.id.rl_layout_1).visible(true)
                findViewById<TextView>(R.id.tvDefAddressEmpty).visible(false)
                findViewById<TextView>(R.id.tvReceivingAddress).text = receivingAddressBean.address
                findViewById<TextView>(R.id.tvDetailAddress).text = receivingAddressBean.detail_address
                findViewById<TextView>(R.id.tvReceiverName).text = receivingAddressBean.username
                findViewById<TextView>(R.id.tvReceiverPhone).text = receivingAddressBean.phone
                CacheDiskUtils.getInstance().put("current_receiving_address",
                        GsonUtils.getInstance().toJsonString(receivingAddressBean))
            }
        } else if (requestCode == requestCodePermissionSettings) {
            // Back from the permission settings: ask for location permissions again
            initialize()
        }
    }

    /**
     * EventBus delivers String events to this method on the main thread. Only the SELECTED_POI
     * value closes the screen, and every other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: String) {
        if (EventConstant.SELECTED_POI == event) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration here pairs with the unregistration in onDestroy, so no events reach the
        // activity after it is destroyed.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Stops any Google location run started by ReLocationClickListener, whose finish listener
        // holds a reference to this activity.
        GoogleLocationWrap.getInstance().stopLocation()
    }
}
