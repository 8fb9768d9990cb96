/*
 * Drives the Me tab and the screens reached from it: the user header and menu, login, membership,
 * spending records, and settings with logout. Tests needing a signed-in user store a session with
 * storeSession() before launching. Some first change the server's state through standIn requests
 * (top-ups, orders, a cancellation), so the screens show records that the test then checks row by
 * row. Stopping and restarting StandInServer while the app runs drives the records list's
 * failed-page path.
 */
package com.obnobex.restaurant.andr

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import com.handmark.pulltorefresh.library.rv.PullToRefreshRecyclerView
import com.obnobex.restaurant.andr.activity.ConsumptionDetailActivity
import com.obnobex.restaurant.andr.activity.ConsumptionDetailListActivity
import com.obnobex.restaurant.andr.activity.EditPwActivity
import com.obnobex.restaurant.andr.activity.GuideActivity
import com.obnobex.restaurant.andr.activity.LanguageSetActivity
import com.obnobex.restaurant.andr.activity.LoginActivity
import com.obnobex.restaurant.andr.activity.MainActivity
import com.obnobex.restaurant.andr.activity.MemberInfoActivity
import com.obnobex.restaurant.andr.activity.MyReceivingAddressActivity
import com.obnobex.restaurant.andr.activity.NewsNoticeActivity
import com.obnobex.restaurant.andr.activity.PersonalInfoActivity
import com.obnobex.restaurant.andr.activity.SettingsActivity
import com.obnobex.restaurant.andr.activity.WebViewActivity
import com.obnobex.restaurant.andr.event.EventConstant
import com.obnobex.restaurant.andr.fragment.MyFragment
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

class MyTabJobsTest : AppTest() {

    /**
     * Counts the adapter items of the RecyclerView wrapped by the pull-to-refresh view.
     */
    private fun rows() = (app.view("ptr_recycler") as PullToRefreshRecyclerView).refreshableView.adapter!!.itemCount

    /**
     * Checks one menu entry, by click or long click, then requires Back to land on MainActivity
     * again, so each entry is tried from the same Me tab.
     */
    private fun opens(id: String, screen: Class<*>, long: Boolean = false) {
        if (long) app.longClick(id) else app.click(id)
        assertTrue("$id opens ${screen.simpleName}", screen.isInstance(app.top))
        app.back()
        assertTrue(app.top is MainActivity)
    }

    /**
     * Posts a top-up of the given amount for the demo account (855, 12345678), passing null in
     * place of a user.
     */
    private fun topUp(amount: String) = standIn("admin/topup", null, "area_code" to "855", "mobile" to "12345678", "amount" to amount)

    @Test
    fun theMeTabShowsTheUserAndItsMenuOpensEachScreen() {
        storeSession()
        launchToMain()
        app.tap("Me")
        // The three header fields joined with spaces: nickname, number and member level.
        assertEquals("Demo user 12345678 (Member level 1)", listOf("tvUserName", "tvUserNo", "tvMemberType").joinToString(" ") { app.text(it) })
        opens("imvEdit", PersonalInfoActivity::class.java)
        opens("tvReceivingAddress", MyReceivingAddressActivity::class.java)
        opens("tvAboutUs", WebViewActivity::class.java)
        // A long press on About us opens the guide instead of the web page.
        opens("tvAboutUs", GuideActivity::class.java, long = true)
        opens("tvMyMember", MemberInfoActivity::class.java)
        opens("tvConsumptionDetail", ConsumptionDetailListActivity::class.java)
        opens("tvSetting", SettingsActivity::class.java)
        app.click("tvClearCache")
        // Clearing the cache shows the app's success string as a toast.
        assertEquals(app.app.getString(R.string.success), app.lastToast())
        val version = app.app.packageManager.getPackageInfo(app.app.packageName, 0).versionName
        assertEquals(version, app.text("tvCurrentVersion"))
        // The version row shows the installed versionName, and tapping it toasts the same text.
        app.click("tvCurrentVersion")
        assertEquals(version, app.lastToast())
    }

    @Test
    fun loggedOutTheMeTabLeadsToLoginWhichFillsItAndARefreshWithoutNicknameShowsThePhone() {
        launchToMain()
        app.tap("Me")
        // Logged out, the user block rl_layout_2 is hidden.
        assertFalse(app.view("rl_layout_2").isShown)
        app.click("tvGoToLogin")
        assertTrue(app.top is LoginActivity)
        app.type("etMobile", "12345678")
        app.type("etPassword", "123456")
        app.click("cbAgreement")
        app.click("btn_submit")
        assertTrue(app.waitFor { app.top is MainActivity })
        // After login the user block shows and the login prompt hides.
        assertTrue(app.view("rl_layout_2").isShown && !app.view("tvGoToLogin").isShown)
        assertEquals("Demo user", app.text("tvUserName"))
        // Clearing the nickname in memory and posting REFRESH_USER_INFO makes the tab fall back to
        // the mobile number.
        RestaurantApplication.getUserInfo().user_infos.nickname = null
        EventBus.getDefault().post(EventConstant.REFRESH_USER_INFO)
        app.settle()
        assertEquals("12345678", app.text("tvUserName"))
        // the main screen closed: its My tab takes no more events
        val my = (app.top as MainActivity).supportFragmentManager.fragments.filterIsInstance<MyFragment>().single()
        app.top!!.finish()
        app.settle()
        // Finishing MainActivity unregisters MyFragment from EventBus.
        assertFalse(EventBus.getDefault().isRegistered(my))
    }

    @Test
    fun membershipShowsRulesBalanceCardAndTheCardOfItsLevel() {
        storeSession()
        topUp("150") // 250 topped up in all: level 2
        launchToMain()
        app.tap("Me")
        app.click("tvMyMember")
        // The balance is waited for because it comes from the server after the screen opens; it is
        // shown with two decimals.
        assertTrue(app.waitFor { app.text("tvAmount") == "$250.00" })
        assertEquals("885500000001", app.text("tvCardNo"))
        assertTrue(app.text("tvMemberDesc").startsWith("Top up at a partner shop to become a member."))
        // createdFromResId names the resource the background was built from; at level 2 it is
        // bg_card_3.
        assertEquals(R.mipmap.bg_card_3, shadowOf(app.view("rl_layout_1").background).createdFromResId)
        app.click("tvConsumptionDetail")
        assertTrue(app.top is ConsumptionDetailListActivity)
    }

    @Test
    fun recordsFollowWhatHappenedOnTheStandInPageAndOpenTheirDetail() {
        val user = storeSession()
        // Eight top-ups of $5, then two orders of goods 101 x 2 at $9.00 each, the second
        // cancelled. Newest first, this gives the refund, the second order, the first order and
        // then the top-ups.
        repeat(8) { topUp("5") }
        val order = arrayOf("shop_id" to 1, "goodsList" to """[{"id":101,"count":2}]""", "pay_type" to 0, "receiverName" to "Demo user",
            "receiverPhone" to "12345678", "receivingAddress" to "Street 51", "latitude" to "11.556", "longitude" to "104.926")
        standIn("api/v1/createOrder", user, *order)
        val cancelled = standIn("api/v1/createOrder", user, *order)["data"].asJsonObject["order_id"].asInt
        standIn("api/v2/cancelOrder", user, "order_id" to cancelled)
        launchToMain()
        app.tap("Me")
        app.click("tvConsumptionDetail")
        assertTrue(app.waitFor { rows() == 10 })
        fun row(n: Int, id: String) = app.itemView(app.view("ptr_recycler"), n).findViewById<TextView>(app.app.resources.getIdentifier(id, "id", app.app.packageName))
        val green = ContextCompat.getColor(app.app, R.color.green_deep)
        val orange = ContextCompat.getColor(app.app, R.color.orange_deep)
        // Credits read + in green and debits read - in orange; row 2, the first order, is not
        // checked.
        assertEquals(listOf("+$9.00", "Balance-Refund", green), listOf(row(0, "tvPrice").text.toString(), row(0, "tvPayWay").text.toString(), row(0, "tvPrice").currentTextColor))
        assertEquals(listOf("-$9.00", "Balance", orange), listOf(row(1, "tvPrice").text.toString(), row(1, "tvPayWay").text.toString(), row(1, "tvPrice").currentTextColor))
        assertEquals(listOf("+$5.00", "Top-up", green), listOf(row(3, "tvPrice").text.toString(), row(3, "tvPayWay").text.toString(), row(3, "tvPrice").currentTextColor))
        (app.view("ptr_recycler") as PullToRefreshRecyclerView).refreshableView.scrollToPosition(9) // to the end of the list
        app.settle()
        StandInServer.stop() // a failed page ends its pull, and the next pull asks it again
        app.pull("ptr_recycler", false)
        assertEquals("Network error, please check your connection", app.lastToast())
        StandIns.start()
        app.pull("ptr_recycler", false)
        // After the restart the same pull loads the second page, 12 rows in all.
        assertTrue(app.waitFor { rows() == 12 })
        (app.view("ptr_recycler") as PullToRefreshRecyclerView).refreshableView.scrollToPosition(0)
        app.settle()
        app.pull("ptr_recycler", true)
        // A pull down from the top reloads the first page alone, 10 rows.
        assertTrue(app.waitFor { rows() == 10 })
        app.item("ptr_recycler", 0)
        assertTrue(app.top is ConsumptionDetailActivity)
        // The newest record's order number from the server must match the detail screen.
        val number = standIn("api/v1/record", user)["data"].asJsonObject["list"].asJsonArray[0].asJsonObject["order_number"].asString
        assertEquals(listOf("+$9.00", "Balance-Refund", number, "Mekong Riverside Kitchen"),
            listOf("tvConsumptionAmount", "tvPayWay", "tvOrderNumber", "tvTransactionBusiness").map { app.text(it) })
    }

    @Test
    fun settingsOpenTheirScreensAndLogoutEndsTheSessionEverywhere() {
        val user = storeSession()
        launchToMain()
        app.tap("Me")
        app.click("tvSetting")
        // Each settings entry opens its screen, and Back returns to Settings for the next one.
        for ((id, screen) in listOf("tvEditPw" to EditPwActivity::class.java, "tvNewsNotice" to NewsNoticeActivity::class.java,
                "tvHelp" to WebViewActivity::class.java, "tvSetLanguage" to LanguageSetActivity::class.java)) {
            app.click(id)
            assertTrue("$id opens ${screen.simpleName}", screen.isInstance(app.top))
            app.back()
        }
        assertEquals(app.app.getString(R.string.settings_logout), app.text("btn_submit"))
        app.click("btn_submit")
        assertTrue(app.top is LoginActivity)
        // Logout clears the user held in memory.
        assertNull(RestaurantApplication.getUserInfo())
        // Waits until the old session no longer gets code 200 from userCenter, so the session has
        // also ended on the server.
        assertTrue(app.waitFor { standIn("api/v1/userCenter", user)["code"].asString != "200" })
        app.back()
        assertTrue(app.top is SettingsActivity)
        // Back on Settings with no user, the logout button is gone.
        assertEquals(View.GONE, app.view("btn_submit").visibility)
        app.back()
        // The Me tab shows the login prompt again and hides the user block.
        assertTrue(app.view("tvGoToLogin").isShown && !app.view("rl_layout_2").isShown)
    }
}
