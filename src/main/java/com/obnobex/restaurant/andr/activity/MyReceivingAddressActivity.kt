/*
 * Shows the user's receiving addresses as a paged pull-to-refresh list. Pulling down or up stores
 * the view's page number in reqParams and reloads. Page 1 replaces the list and later pages append
 * to it. When started with the "isChoose" extra, tapping a row returns that address as the result
 * and closes the screen. Deleting an address, or an EventBus REFRESH_ADDRESS_LIST event, resets to
 * page 1 and reloads. The shared state is the list, held by both this screen and the adapter, and
 * reqParams, which carries the page number from one call to the next.
 */
package com.obnobex.restaurant.andr.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import com.handmark.pulltorefresh.library.divider.ItemDecorations
import com.handmark.pulltorefresh.library.rv.BaseRecyclerAdapter
import com.handmark.pulltorefresh.library.rv.OnRvRefreshListener
import com.evrinex.base.util.showToast
import com.obnobex.restaurant.andr.BaseCheckLoginActivity
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.adapter.MyReceivingAddressAdapter
import com.obnobex.restaurant.andr.bean.ReceivingAddressBean
import com.obnobex.restaurant.andr.carrier.CarrierReceivingAddressList
import com.obnobex.restaurant.andr.event.EventConstant
import com.obnobex.restaurant.andr.param.ReqParamsDelAddress
import com.obnobex.restaurant.andr.param.ReqParamsGetAddress
import com.obnobex.restaurant.andr.request.AppInitInterface
import com.obnobex.restaurant.andr.request.HandleSidInvalidBaseSubscriber
import com.obnobex.restaurant.andr.utils.isPullDown
import com.obnobex.restaurant.andr.utils.singleClick
import com.obnobex.restaurant.andr.utils.visible
import kotlinx.android.synthetic.main.activity_my_receiving_address.*
import kotlinx.android.synthetic.main.layout_title_bar.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 我的收货地址界面
 */
class MyReceivingAddressActivity : BaseCheckLoginActivity(){

    /**
     * Built in initWidget; any use before that throws.
     */
    private lateinit var adapter: MyReceivingAddressAdapter
    private val requestAdd:Int = 1//添加地址回调
    /**
     * Read from the "isChoose" extra in initData and defaults to false, in which case row taps do
     * nothing.
     */
    private var isChoose:Boolean = false//是否选择

    /**
     * The same instance is handed to the adapter, so the screen updates by changing this list and
     * then calling notifyDataSetChanged.
     */
    private val list:MutableList<ReceivingAddressBean> = mutableListOf()
    /**
     * pageNum persists between calls, and every loadData reads it to decide whether to replace or
     * append.
     */
    private val reqParams: ReqParamsGetAddress = ReqParamsGetAddress() //获取收货地址参数
    /**
     * Reused for every delete; only its id changes.
     */
    private val reqParamsDelAddress:ReqParamsDelAddress = ReqParamsDelAddress() //删除收货地址参数

    override fun setRootView() {
        setContentView(R.layout.activity_my_receiving_address)
    }

    override fun initData() {
        super.initData()

        intent?.extras?.apply {
            isChoose = getBoolean("isChoose",false)
        }
    }

    override fun initWidget() {
        super.initWidget()
        adapter = MyReceivingAddressAdapter(this, list)
        tvTitle.text = getString(R.string.title_my_receiving_address)
        //设置recycler view
        ptr_recycler.addItemDecoration(ItemDecorations.grid(this)
                .type(0, R.drawable.recycler_item_divider)
                .create())
        ptr_recycler.setAdapter(adapter)
        ptr_recycler.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener{
            override fun OnItemClick(holder: RecyclerView.ViewHolder) {
                if(isChoose){
                    setResult(Activity.RESULT_OK,Intent().apply {
                        // adapterPosition indexes this list directly, and the bean is passed back
                        // under the "address" key.
                        putExtra("address",list[holder.adapterPosition])
                    })
                    finish()
                }
            }

        })
        ptr_recycler.setOnRvRefreshListener(object :OnRvRefreshListener(){

            override fun onPullDownToRefresh(refreshView: RecyclerView?, curPageNo: Int) {
                reqParams.pageNum = curPageNo
                loadData()
            }

            override fun onPullUpToRefresh(refreshView: RecyclerView?, curPageNo: Int) {
                super.onPullUpToRefresh(refreshView, curPageNo)

                reqParams.pageNum = curPageNo
                loadData()
            }
        })

        imgAdd.visible(true)
        imgAdd.singleClick {
            // Starts the add-address screen using the requestAdd request code.
            activity.startActivityForResult(Intent(context,AddReceivingAddressActivity::class.java),requestAdd)
        }
    }

    override fun loadData() {
        super.loadData()
        // The page size is fixed at 16 on every load and is also passed, with the server count, to
        // isPullDown.
        reqParams.pageSize = 16
        AppInitInterface.getAddress(context,reqParams,object :HandleSidInvalidBaseSubscriber<CarrierReceivingAddressList>(context,true){
            override fun _onNext(t: CarrierReceivingAddressList?) {

                t?.apply {
                    val newlist = this.list
                    // Pages below 2 clear the list first, and later pages append. For example,
                    // loading page 2 with 16 rows already shown and 16 new ones leaves 32.
                    if(reqParams.pageNum < 2) {
                        this@MyReceivingAddressActivity.list.clear()
                    }
                    this@MyReceivingAddressActivity.list.addAll(newlist)
                    ptr_recycler.isPullDown(reqParams.pageSize,this.count)
                    adapter.notifyDataSetChanged()
                }
            }

            override fun _onError(code: String?, message: String?) {
                super._onError(code, message)
                if(reqParams.pageNum > 1){
                    // This is a post-decrement: setCurPageNo gets the failed page, and then
                    // pageNum drops by one. For example, a failure on page 3 passes 3 and leaves
                    // pageNum at 2.
                    ptr_recycler.setCurPageNo(reqParams.pageNum--)
                }
                // Ends the pull, so the list can be pulled again.
                ptr_recycler.onRefreshComplete()
                message?.let { showToast(this@MyReceivingAddressActivity,it) }
            }
        })
    }

    fun delAddress(id:Int) {
        reqParamsDelAddress.id = id
        AppInitInterface.delAddress(context,reqParamsDelAddress,object :HandleSidInvalidBaseSubscriber<Any>(context,true){
            // Left empty; the success handling runs in onComplete.
            override fun _onNext(t: Any?) {

            }

            override fun onComplete() {
                super.onComplete()
                showToast(this@MyReceivingAddressActivity,getString(R.string.success))
                // Resets to the first page so the reload replaces the list instead of appending to
                // it.
                reqParams.pageNum = 1
                loadData()
            }

            override fun _onError(code: String?, message: String?) {
                super._onError(code, message)
                message?.let { showToast(this@MyReceivingAddressActivity,it) }
            }
        })
    }

    /**
     * Runs on the main thread for any posted String; only REFRESH_ADDRESS_LIST reloads, starting
     * again from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event:String){
        if(EventConstant.REFRESH_ADDRESS_LIST == event){
            reqParams.pageNum = 1
            loadData()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered here and unregistered in onDestroy; the pair keeps the event bus from holding
        // the destroyed activity.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)
    }
}
