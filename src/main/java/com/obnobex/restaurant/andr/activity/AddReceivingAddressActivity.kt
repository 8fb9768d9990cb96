/*
 * Form screen for creating or editing a receiving address. An optional ReceivingAddressBean under
 * the "bean" extra fills the form and supplies the id and coordinates. A POI search screen,
 * started for a result, replaces the address text and coordinates. On save, it checks that four
 * fields are not blank, copies the form into reqParams and sends it through changeAddress. When
 * that completes, it posts a refresh event and closes.
 */
package com.obnobex.restaurant.andr.activity

import android.app.Activity
import android.content.Intent
import com.baidu.mapapi.search.core.PoiInfo
import com.blankj.utilcode.util.StringUtils
import com.evrinex.base.BaseActivity
import com.evrinex.base.util.showToast
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.bean.ReceivingAddressBean
import com.obnobex.restaurant.andr.event.EventConstant
import com.obnobex.restaurant.andr.param.ReqParamsChangeAddress
import com.obnobex.restaurant.andr.request.AppInitInterface
import com.obnobex.restaurant.andr.request.HandleSidInvalidBaseSubscriber
import com.obnobex.restaurant.andr.utils.singleClick
import kotlinx.android.synthetic.main.activity_add_receiving_address.*
import org.greenrobot.eventbus.EventBus

class AddReceivingAddressActivity : BaseActivity() {

    /**
     * Stays null when no "bean" extra arrives, so the form starts empty and reqParams.id is never
     * set.
     */
    private var receivingAddressBean: ReceivingAddressBean? = null
    /**
     * Matched in onActivityResult to pick up the POI returned by SearchPoiActivity.
     */
    private val requestCodeSelectedAddress = 1
    /**
     * Holds the id and coordinates from the prefill or a POI result across clicks; the form fields
     * are added only at save time.
     */
    val reqParams = ReqParamsChangeAddress()

    override fun setRootView() {
        setContentView(R.layout.activity_add_receiving_address)
    }

    override fun initData() {
        super.initData()
        val intent = intent
        if (intent != null) {
            val bundle = intent.extras
            if (bundle != null) {
                // fillData reads this value at the end of initWidget, so it must already be set by
                // then.
                receivingAddressBean = bundle.getSerializable("bean") as ReceivingAddressBean
            }
        }
    }

    override fun initWidget() {
        super.initWidget()
        tvTitle.text = getString(R.string.title_my_receiving_address)

        tvClickChooseAddress.singleClick {
            //去POI
            val intent = Intent(context, SearchPoiActivity::class.java)
            intent.putExtra("flag","addAddress")
            activity.startActivityForResult(intent, requestCodeSelectedAddress)
        }

        btn_submit.text = getString(R.string.save)
        btn_submit.singleClick {
            /*---校验信息---*/
            if (StringUtils.isTrimEmpty(tvClickChooseAddress.text.toString())) {
                showToast(getString(R.string.pmt_perfect_info))
                return@singleClick
            }
            if (StringUtils.isTrimEmpty(etDetailAddress.text.toString())) {
                showToast(getString(R.string.pmt_perfect_info))
                return@singleClick
            }
            if (StringUtils.isTrimEmpty(etReceiverPhone.text.toString())) {
                showToast(getString(R.string.pmt_perfect_info))
                return@singleClick
            }
            if (StringUtils.isTrimEmpty(etContact.text.toString())) {
                showToast(getString(R.string.pmt_perfect_info))
                return@singleClick
            }
            // The text is stored as entered, without trimming, although validation used trimmed
            // text.
            reqParams.address = tvClickChooseAddress.text.toString()
            reqParams.detail_address = etDetailAddress.text.toString()
            reqParams.phone = etReceiverPhone.text.toString()
            reqParams.username = etContact.text.toString()
            //选择性别
            if (rbSir.isChecked) {
                reqParams.sex = 1
            } else if (rbLady.isChecked) {
                reqParams.sex = 2
            } else {
                reqParams.sex = 0
            }
            //设为默认
            if (rbSetDefAddress.isChecked) {
                reqParams.is_default = 1
            } else {
                reqParams.is_default = 0
            }
            /*---保存---*/
            AppInitInterface.changeAddress(this,  reqParams, object : HandleSidInvalidBaseSubscriber<Any>(this, true) {
                override fun onComplete() {
                    super.onComplete()
                    showToast(getString(R.string.success))
                    // Posting REFRESH_ADDRESS_LIST lets any subscribed address list reload before
                    // this screen finishes.
                    EventBus.getDefault().post(EventConstant.REFRESH_ADDRESS_LIST)
                    finish()
                }

                override fun _onNext(t: Any?) {}

                override fun _onError(code: String?, message: String?) {
                    super._onError(code, message)
                    message?.let { showToast(it) }
                }
            })
        }

        // Runs after the listeners are set and changes views only when a bean was passed in.
        fillData()
    }

    private fun fillData() {
        if (receivingAddressBean != null) {
            tvClickChooseAddress.text = receivingAddressBean?.address
            etDetailAddress.setText(receivingAddressBean?.detail_address)
            etReceiverPhone.setText(receivingAddressBean?.phone)
            etContact.setText(receivingAddressBean?.username)
            // Puts the cursor after the prefilled detail address, for example at position 12 for a
            // 12-character text.
            etDetailAddress.setSelection(etDetailAddress.text.toString().length)
            // Keeping the stored id and coordinates means a save without a new POI choice edits
            // the same record at its old location.
            reqParams.id = receivingAddressBean?.id
            reqParams.longitude = receivingAddressBean?.longitude
            reqParams.latitude = receivingAddressBean?.latitude
            //选择性别
            when (receivingAddressBean?.sex) {
                1 -> rbSir.isChecked = true
                2 -> rbLady.isChecked = true
                else -> {
                    rbSir.isChecked = false
                    rbLady.isChecked = false
                }
            }
            //默认选中
            when (receivingAddressBean?.is_default) {
                0 -> {
                    rbSetDefAddress.isChecked = false
                }
                1 -> {
                    rbSetDefAddress.isChecked = true
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            requestCodeSelectedAddress -> { //选择了收货地址
                // A cancelled search or missing data keeps the earlier address and coordinates.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val poiInfo = data.getParcelableExtra<PoiInfo>("poiInfo")
                    if (poiInfo != null) {
                        tvClickChooseAddress.text = poiInfo.address
                        // The coordinates are stored as decimal strings taken from the POI
                        // location.
                        reqParams.longitude = poiInfo.location.longitude.toString()
                        reqParams.latitude = poiInfo.location.latitude.toString()
                    }
                }
            }
        }
    }
}
