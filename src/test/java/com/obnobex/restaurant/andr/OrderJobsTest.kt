/*
 * Robolectric tests drive the app through the shared `app` driver from AppTest while talking
 * straight to the order server at `base`. `call` posts signed JSON to the app API, and `admin` and
 * `order` move orders through their states and read them back. Most tests start with `atHome` (a
 * stored session, the main screen and a location). From there they either walk checkout through
 * `toCheckout` and `payWith`, or seed orders with `placeOrder` and inspect them on the orders tab
 * through `count`, `row` and `rowText`. Server state set over HTTP has to exist before the screen
 * that loads it opens, so seeding comes first, as with the address deleted before checkout is
 * reopened.
 */
package com.obnobex.restaurant.andr

import android.content.ClipboardManager
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.evrinex.dbhelper.UserInfo
import com.google.gson.JsonObject
import com.handmark.pulltorefresh.library.rv.PullToRefreshRecyclerView
import com.google.gson.JsonParser
import com.obnobex.restaurant.andr.activity.CreateOrderActivity
import com.obnobex.restaurant.andr.activity.LoginActivity
import com.obnobex.restaurant.andr.activity.MainActivity
import com.obnobex.restaurant.andr.activity.NewTabActivity
import com.obnobex.restaurant.andr.activity.OrderDetailActivity
import com.obnobex.restaurant.andr.activity.OrderEvaluateActivity
import com.obnobex.restaurant.andr.activity.ToBePaidActivity
import com.seatel.mpay.bean.MPayRequest
import com.seatel.mpay.bean.MpayResponse
import com.seatel.mpay.sdk.MpayTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.net.HttpURLConnection
import java.net.URL

/** Issue 8: checkout, payment, the unpaid order, the orders tab and list, the order detail and rating. */
class OrderJobsTest : AppTest() {

    /** The mPay service answering "paid" (test only): the provider notifies the server, then the app. */
    @Implements(MpayTask::class)
    class PaidMpayTask {
        @Implementation
        fun pay(request: MPayRequest) {
            // Fetching the notify URL lets the server record the payment before the app hears of
            // it, so the order already reads pay_status 1 when the test asks.
            URL(request.parameter["notifyUrl"]).readText()
            // Posting to the main looper delivers the "0000" answer on the UI thread after pay has
            // returned, rather than calling the listener from inside pay.
            Handler(Looper.getMainLooper()).post { request.listener.onMpayResponse(MpayResponse("0000", "paid")) }
        }
    }

    /**
     * Every helper appends paths straight onto this, so a value given in the restaurant.api.base
     * property must end with a slash.
     */
    private val base = System.getProperty("restaurant.api.base", "http://127.0.0.1:8089/")
    /**
     * Resolves strings through the app's resources, so expected texts follow the language the app
     * is running in.
     */
    private fun s(id: Int) = app.app.getString(id)

    /**
     * There is no status check: an HTTP error status makes inputStream throw, failing the calling
     * test, and a success body that is not a JSON object makes asJsonObject throw.
     */
    private fun call(path: String, body: String): JsonObject {
        val c = URL(base + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
        // toByteArray encodes as UTF-8, matching the charset named in the header above.
        c.outputStream.use { it.write(body.toByteArray()) }
        return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
    }

    /**
     * GET on an admin route for one order; tests chain accept, dispatch and complete in that order
     * to move an order forward, and the response text is ignored.
     */
    private fun admin(route: String, orderId: Int) = URL("${base}admin/$route?order_id=$orderId").readText()

    /**
     * Reads the whole admin order list and picks the entry with this id; first throws
     * NoSuchElementException when none matches.
     */
    private fun order(id: Int): JsonObject = JsonParser.parseString(URL("${base}admin/orders").readText()).asJsonObject["data"]
        .asJsonArray.map { it.asJsonObject }.first { it["id"].asInt == id }

    /** An order placed earlier (over the API, as the app's checkout places it). */
    private fun placeOrder(u: UserInfo, payType: Int, remark: String = ""): Int = call("api/v1/createOrder",
        """{${token(u)},"shop_id":1,
        "goodsList":"[{\"id\":101,\"count\":2}]","receiverName":"Demo user","receiverPhone":"12345678",
        "receivingAddress":"Street 51","longitude":"104.9260","latitude":"11.5560","pay_type":$payType,"remark":"$remark"}"""
    )["data"].asJsonObject["order_id"].asInt

    /**
     * The session is stored before launching, so the main screen starts signed in; the returned
     * user signs later API calls through token(u).
     */
    private fun atHome(): UserInfo {
        val u = storeSession()
        launchToMain()
        app.setLocation(11.5564, 104.9282, "Phnom Penh", "Street 51")
        return u
    }

    /** From the home list to the shop page, two of its first dish in the cart, on to checkout. */
    private fun toCheckout() {
        // Row 0 of the home shop list opens that shop's page, whose dish list loads
        // asynchronously, hence the wait below.
        app.item("ptr_recycler_like", 0)
        assertTrue(app.top is NewTabActivity)
        assertTrue(app.waitFor { count("goods_recycleView") > 0 })
        // Two taps on the first dish's add button leave 2 in the cart, the count
        // checkoutWithMemberBalance… starts from.
        repeat(2) { app.item("goods_recycleView", 0, "ivGoodsAdd") }
        app.click("goTOChectOut")
        assertTrue(app.top is CreateOrderActivity)
        // Checkout fills its sections after loading, and rl_create_order_3 turning visible is
        // taken as the sign that it is ready.
        assertTrue(app.waitFor { app.view("rl_create_order_3").visibility == View.VISIBLE })
    }

    /**
     * A list is either a plain RecyclerView or wrapped in PullToRefreshRecyclerView, whose
     * refreshableView holds the adapter; a list without an adapter counts as 0, and any other view
     * type fails the cast.
     */
    private fun count(list: String) = app.view(list).let { it as? RecyclerView ?: (it as PullToRefreshRecyclerView).refreshableView }
        .adapter?.itemCount ?: 0

    /**
     * Opens the pay-way sheet and picks its row n; row 1 leads to the unpaid mPay screen in
     * mPayUnpaid…, and row 3 is the balance row in checkoutWithMemberBalance….
     */
    private fun payWith(n: Int) { app.click("tv_pay_way_name"); app.item("rv_dialog_bottom", n) }

    /**
     * Tapped by its label, so this relies on the English tab text.
     */
    private fun ordersTab() = app.tap("Orders")

    /**
     * Valid only on the login screen; it fills the demo account and ticks the agreement box before
     * submitting.
     */
    private fun login() {
        assertTrue(app.top is LoginActivity)
        app.type("etMobile", "12345678")
        app.type("etPassword", "123456")
        app.click("cbAgreement")
        app.click("btn_submit")
    }

    /**
     * Yields a bare JSON fragment without braces, spliced after "{" in request bodies, so a logout
     * body becomes {"user_id":"…","tokens":"…"}.
     */
    private fun token(u: UserInfo) = """"user_id":"${u.uidAndTokens.user_id}","tokens":"${u.uidAndTokens.tokens}"""" 

    /**
     * Finds a child of row n in the ptr_recycler list by resolving the id name against the app
     * package at run time.
     */
    private fun row(n: Int, id: String) = app.itemView(app.view("ptr_recycler"), n).findViewById<View>(
        app.app.resources.getIdentifier(id, "id", app.app.packageName))

    private fun rowText(n: Int, id: String) = (row(n, id) as TextView).text.toString()

    // ---------------------------------------------------------------- the jobs

    @Test
    fun checkoutWithMemberBalanceOpensTheOrderDetail() {
        val u = atHome()
        // Without an id this gives the address list a second entry, Office; checkout still opens
        // on the default receiver until row 1 of the address list is picked below.
        call("api/v1/changeAddress", "{${token(u)},\"username\":\"Office\",\"phone\":\"87654321\"," +
            "\"address\":\"Street 63\",\"latitude\":\"11.5600\",\"longitude\":\"104.9200\"}")
        toCheckout()
        assertEquals("Demo user", app.text("tv_receiver_name"))
        app.click("rl_create_order_1")
        app.item("ptr_recycler", 1)
        assertTrue(app.top is CreateOrderActivity)
        assertEquals("Office", app.text("tv_receiver_name"))
        // Worked count: the cart holds 2, one add makes 3, and two removes bring it to 1, where
        // the minus button is disabled.
        app.item("ptr_recycler", 0, "ivGoodsAdd")
        assertEquals("3", app.text("shopCartNum"))
        app.item("ptr_recycler", 0, "ivGoodsMinus")
        app.item("ptr_recycler", 0, "ivGoodsMinus")
        assertFalse(row(0, "ivGoodsMinus").isEnabled)
        assertEquals(listOf("1", "$4.50"), listOf(app.text("shopCartNum"), app.text("totalPrice")))
        // The shop page still sits under checkout, and its badge and total must show the same 1
        // and $4.50, so both screens reflect one cart.
        val shop = app.screens.first { it.activity is NewTabActivity }.activity
        assertEquals(listOf("1", "$4.50"), listOf(R.id.rlshopcart_cart_number, R.id.total_price).map { shop.findViewById<TextView>(it).text.toString() })
        app.click("tv_pay_way_name")
        // Row 3 of the pay sheet is the balance option, which shows the member's balance before it
        // is chosen.
        assertEquals("Balance: $100.00", (app.itemView(app.view("rv_dialog_bottom"), 3)
            .findViewById<TextView>(R.id.tvAmount)).text.toString())
        app.item("rv_dialog_bottom", 3)
        app.type("et_remark", "No chilli")
        app.click("goTOCheckOut")
        assertTrue(app.top is OrderDetailActivity)
        // The detail fills asynchronously; the remark typed at checkout appearing there shows it
        // was sent with the order.
        assertTrue(app.waitFor { app.text("tvOrderDetailRemark") == "No chilli" })
        assertEquals("Street 63", app.text("tvOrderDetailAddress"))
        // Expects this order to carry id 1, and its amount to match the single dish left in the
        // cart.
        val o = order(1)
        assertEquals(1, o["pay_status"].asInt)
        assertEquals("4.50", o["ammount"].asString)
    }

    @Test
    fun mPayUnpaidOpensTheUnpaidOrderScreen() {
        atHome()
        toCheckout()
        payWith(1)
        app.click("goTOCheckOut")
        // With no shadow installed, MpayTask reports not paid, so the app lands on the unpaid
        // order screen and the server keeps pay_status 0.
        assertTrue(app.top is ToBePaidActivity)
        assertEquals(MpayTask.MESSAGE_NOT_PAID, app.lastToast())
        assertEquals(0, order(1)["pay_status"].asInt)
    }

    @Test
    @Config(shadows = [PaidMpayTask::class], instrumentedPackages = ["com.seatel.mpay.sdk"])
    fun aliPayPaidOpensTheDetailAndTheListShowsItPaid() {
        atHome()
        toCheckout()
        // No pay way is picked, so the default one goes through the shadowed MpayTask.pay, and the
        // detail screen opens once payment is reported.
        app.click("goTOCheckOut")
        assertTrue(app.top is OrderDetailActivity)
        // this test's own sandbox shares the first one's stand-in: its order is the newest there
        val id = JsonParser.parseString(URL("${base}admin/orders").readText()).asJsonObject["data"].asJsonArray.last().asJsonObject["id"].asInt
        // RestaurantApplication.orderId must hold the id of the order just placed.
        assertEquals(id, RestaurantApplication.orderId)
        assertEquals(1, order(id)["pay_status"].asInt)
    }

    @Test
    fun unpaidOrderCancelRemarkAndPaySheet() {
        val u = atHome()
        // Placed with pay type 5, this is the order that the list shows as unpaid.
        val id = placeOrder(u, 5)
        ordersTab()
        assertTrue(app.waitFor { rowText(0, "tvStatus") == s(R.string.order_status_unpaid) })
        // The row's btnOperation_2 opens the pay sheet, and its row 1 goes through the unshadowed
        // MpayTask, which reports not paid.
        app.item("ptr_recycler", 0, "btnOperation_2")
        app.item("rv_dialog_bottom", 1)
        assertEquals(MpayTask.MESSAGE_NOT_PAID, app.lastToast())
        app.item("ptr_recycler", 0)
        assertTrue(app.top is ToBePaidActivity)
        assertTrue(app.waitFor { count("ptr_recycler_hot") > 0 })
        app.click("btnOperation_3")
        // An empty remark is refused with a hint toast; the second submit with text saves it,
        // which is checked straight from the orderDetail API.
        app.click("btn_sure")
        assertEquals(s(R.string.hint_remark), app.lastToast())
        app.type("et_reply_content", "Ring twice")
        app.click("btn_sure")
        assertEquals("Ring twice", call("api/v1/orderDetail", "{${token(u)},\"order_id\":$id}")["data"].asJsonObject["remark"].asString)
        app.click("btnOperation_2")
        // Selectability is read from whether each sheet row shows its cbSelected mark; on this
        // screen only the first two of the four rows show it.
        val enabled = (0..3).map { app.itemView(app.view("rv_dialog_bottom"), it).findViewById<View>(
            app.app.resources.getIdentifier("cbSelected", "id", app.app.packageName)).visibility == View.VISIBLE }
        assertEquals(listOf(true, true, false, false), enabled)
        app.back()
        // Cancelling needs the confirm tap; the server then holds status -1 and the screen
        // switches to its cancelled note.
        app.click("btnOperation_1")
        app.tap(s(R.string.sure_cancel))
        assertEquals(-1, order(id)["status"].asInt)
        assertEquals(s(R.string.order_canceled), app.text("tv_order_note"))
        // After the cancel, btnOperation_3 leads to the shop page.
        app.click("btnOperation_3")
        assertTrue(app.top is NewTabActivity)
    }

    @Test
    fun ordersTabFollowsLoginAndLogoutAndItsTabsListTheirOwn() {
        // Only the session is stored, without launching, so that orders can be seeded first.
        val u = storeSession()
        placeOrder(u, 3)
        val done = placeOrder(u, 3)
        // The second order goes through accept, dispatch and complete, leaving one finished order
        // and one pending order.
        listOf("accept", "dispatch", "complete").forEach { admin(it, done) }
        // The session is cleared on the server, in memory and in the stored user table, so the
        // relaunch starts signed out.
        call("api/v1/logout", "{${token(u)}}")
        RestaurantApplication.setUserInfo(null)
        com.evrinex.dbhelper.GreenDaoManager.getInstance(app.app).daoSession.userInfoDao.deleteAll()
        launchToMain()
        ordersTab()
        assertEquals(View.VISIBLE, app.view("tvGoToLogin").visibility)
        app.click("tvGoToLogin")
        // Login started from the orders tab returns to MainActivity, and the list then loads both
        // orders.
        login()
        assertTrue(app.top is MainActivity)
        assertEquals(View.GONE, app.view("tvGoToLogin").visibility)
        assertTrue(app.waitFor { count("ptr_recycler") == 2 })
        app.tap(s(R.string.tab_order_completed))
        assertTrue(app.waitFor { rowText(0, "tvStatus") == s(R.string.order_status_completed) })
        // Only the server forgets the token here; the app still holds the user until the refresh
        // below is rejected and the list falls back to the login prompt.
        call("api/v1/logout", "{${token(RestaurantApplication.getUserInfo()!!)}}")
        // With true the list reloads from its first page, while false, in aReceiptConfirmed…,
        // loads the next page.
        app.pull("ptr_recycler", true)
        assertEquals(View.VISIBLE, app.view("tvGoToLogin").visibility)
    }

    @Test
    fun orderListRowsFollowTheStateMachine() {
        val u = atHome()
        // Four orders are placed oldest first and the list shows them newest first, so this first
        // order becomes row 3 and done becomes row 0.
        placeOrder(u, 5)
        val offline = placeOrder(u, 3)
        val sent = placeOrder(u, 3)
        val done = placeOrder(u, 3)
        // sent stops at dispatched and done goes on to completed, while offline and the first
        // order stay as placed.
        listOf("accept", "dispatch").forEach { admin(it, sent) }
        listOf("accept", "dispatch", "complete").forEach { admin(it, done) }
        ordersTab()
        assertTrue(app.waitFor { count("ptr_recycler") == 4 })
        // newest first: completed, dispatched, pending offline, unpaid mPay (no cancel button)
        assertEquals(View.GONE, row(3, "btnOperation_1").visibility)
        assertEquals(s(R.string.order_evaluate), rowText(0, "btnOperation_1"))
        assertEquals(s(R.string.order_confirm_receipt), rowText(1, "btnOperation_3"))
        assertEquals(s(R.string.order_cancel_order), rowText(2, "btnOperation_1"))
        // Confirming receipt on the dispatched row sets status 3 on the server, and the row then
        // offers rating.
        app.item("ptr_recycler", 1, "btnOperation_3")
        assertEquals(3, order(sent)["status"].asInt)
        assertTrue(app.waitFor { rowText(1, "btnOperation_1") == s(R.string.order_evaluate) })
        // Cancel on the pending row needs the confirm tap; the status goes to -1 and the row then
        // offers to order again.
        app.item("ptr_recycler", 2, "btnOperation_1")
        app.tap(s(R.string.sure))
        assertEquals(-1, order(offline)["status"].asInt)
        assertTrue(app.waitFor { rowText(2, "btnOperation_2") == s(R.string.order_another_order) })
        app.item("ptr_recycler", 2)
        assertTrue(app.top is OrderDetailActivity)
    }

    @Test
    fun aReceiptConfirmedOnTheSecondPageReloadsTheListFromTheFirst() {
        val u = atHome()
        // Placed before the ten others, the dispatched order is the oldest and so the 11th row,
        // beyond a first page of 10.
        val sent = placeOrder(u, 3)
        listOf("accept", "dispatch").forEach { admin(it, sent) }
        repeat(10) { placeOrder(u, 3) }
        ordersTab()
        assertTrue(app.waitFor { count("ptr_recycler") == 10 })
        // Called only for its effect, reaching the last row of the first page before pulling up
        // for more.
        app.itemView(app.view("ptr_recycler"), 9)
        app.pull("ptr_recycler", false)
        // 1 + 10 = 11 orders, so the pull brings in the one order on page 2.
        assertTrue(app.waitFor { count("ptr_recycler") == 11 })
        app.item("ptr_recycler", 10, "btnOperation_3") // the oldest, on page 2
        assertEquals(3, order(sent)["status"].asInt)
        // After the confirmation the list reloads from page 1; 10 rows rather than 11 or more show
        // the loaded pages were replaced and no page was appended again.
        app.settle()
        assertEquals(10, count("ptr_recycler")) // page 1 again, no page appended twice
    }

    @Test
    fun orderDetailShowsTheOrderCopiesItsNumberAndCallsTheShop() {
        val u = atHome()
        // Two accepted orders; only the second, newer one has a remark, and it is row 0.
        admin("accept", placeOrder(u, 3))
        val id = placeOrder(u, 3, "Ring twice")
        admin("accept", id)
        ordersTab()
        assertTrue(app.waitFor { count("ptr_recycler") == 2 })
        app.item("ptr_recycler", 0)
        assertTrue(app.top is OrderDetailActivity)
        // The detail loads asynchronously, and waiting on the shop name gates the checks below.
        assertTrue(app.waitFor { app.text("tvShopName") == "Mekong Riverside Kitchen" })
        assertEquals(s(R.string.order_status_receipted), app.text("tvStatus"))
        assertEquals("Street 51", app.text("tvOrderDetailAddress"))
        assertEquals("Ring twice", app.text("tvOrderDetailRemark"))
        // One goods row, for the single dish ordered twice.
        assertEquals(1, count("ptr_recycler"))
        app.click("tvCopy")
        // The copy button puts the order number on the system clipboard; primaryClip is null if
        // nothing was copied, which fails the !!.
        val clip = app.app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text
        assertEquals(order(id)["order_number"].asString, clip.toString())
        assertEquals(s(R.string.success), app.lastToast())
        app.click("tvContactRider")
        // Contacting goes out as a dial intent to the shop's number, found among app.outside
        // rather than on an app screen.
        assertTrue(app.outside.any { it.intent.action == Intent.ACTION_DIAL && it.intent.data?.schemeSpecificPart == "023 880 101" })
        app.back()
        // Row 1 is the older order without a remark, and its detail hides the remark block.
        app.item("ptr_recycler", 1)
        assertEquals(View.GONE, app.view("ll_remark").visibility)
    }

    @Test
    fun rateACompletedOrder() {
        val u = atHome()
        val id = placeOrder(u, 3)
        listOf("accept", "dispatch", "complete").forEach { admin(it, id) }
        ordersTab()
        assertTrue(app.waitFor { count("ptr_recycler") == 1 })
        app.item("ptr_recycler", 0, "btnOperation_1")
        assertTrue(app.top is OrderEvaluateActivity)
        // Submitting without a rating is refused with a hint toast.
        app.click("btn_submit")
        assertEquals(s(R.string.hint_evaluate_empty), app.lastToast())
        val bar = app.view("rb_comment")
        val t = SystemClock.uptimeMillis()
        // A down and an up at 90% of the bar's width, 50 ms apart, set a non-empty rating through
        // the bar's own touch handling.
        val x = bar.width * 0.9f
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5f, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5f, 0))
        app.click("btn_submit")
        // A submitted rating returns to the main screen, marks the order evaluated on the server
        // and changes the row's button text.
        assertTrue(app.top is MainActivity)
        assertEquals(1, order(id)["is_evaluate"].asInt)
        assertTrue(app.waitFor { rowText(0, "btnOperation_1") == s(R.string.order_status_evaluated) })
    }

    // ---------------------------------------------------------------- rules and error branches

    @Test
    fun checkoutRefusesAnAddressBeyondTheRangeAndAMissingAddress() {
        val u = atHome()
        // Moving address 1 to a far-off location puts it beyond the shop's range, so placing the
        // order is refused with the distance toast.
        call("api/v1/changeAddress", "{${token(u)},\"id\":1,\"username\":\"Demo user\",\"phone\":\"12345678\"," +
            "\"address\":\"Pub Street, Siem Reap\",\"latitude\":\"13.3546\",\"longitude\":\"103.8555\"}")
        toCheckout()
        app.click("goTOCheckOut")
        assertEquals(s(R.string.pmt_beyond_the_distance), app.lastToast())
        app.back()
        // With the address deleted and checkout reopened from the shop page, the default-address
        // block shows empty and submitting asks for an address.
        call("api/v1/delAddress", "{${token(u)},\"id\":1}")
        app.click("goTOChectOut")
        assertTrue(app.waitFor { app.view("tvDefAddressEmpty").visibility == View.VISIBLE })
        app.click("goTOCheckOut")
        assertEquals(s(R.string.title_def_address_location), app.lastToast())
        // Neither refusal may have created an order on the server.
        assertEquals(0, JsonParser.parseString(URL("${base}admin/orders").readText()).asJsonObject["data"].asJsonArray.size())
    }

    @Test
    fun checkoutAfterLoggingInFromTheCartKeepsTheShopsRange() {
        // Starts signed out, since no session is stored before launch.
        launchToMain()
        app.setLocation(11.5564, 104.9282, "Phnom Penh", "Street 51")
        app.item("ptr_recycler_like", 0)
        assertTrue(app.waitFor { count("goods_recycleView") > 0 })
        app.item("goods_recycleView", 0, "ivGoodsAdd")
        app.click("goTOChectOut")
        // Checkout from the cart asks for login first, and afterwards opens on CreateOrderActivity
        // instead of the main screen.
        login()
        assertTrue(app.top is CreateOrderActivity)
        assertTrue(app.waitFor { app.view("rl_create_order_3").visibility == View.VISIBLE })
        payWith(2)
        app.click("goTOCheckOut")
        assertTrue(app.top is OrderDetailActivity)
    }

    @Test
    fun aLoginTheCheckoutAsksForComesBackToIt() {
        val u = atHome()
        toCheckout()
        // The server drops the token while checkout is open, so the app still holds the user when
        // it submits.
        call("api/v1/logout", "{${token(u)}}")
        payWith(2)
        app.click("goTOCheckOut")
        // The rejected submit makes the app forget the user; the next submit sends the user to
        // login, after which checkout shows again and completes.
        assertTrue(app.waitFor { RestaurantApplication.getUserInfo() == null })
        app.click("goTOCheckOut")
        login()
        assertTrue(app.top is CreateOrderActivity)
        app.click("goTOCheckOut")
        assertTrue(app.top is OrderDetailActivity)
    }
}
