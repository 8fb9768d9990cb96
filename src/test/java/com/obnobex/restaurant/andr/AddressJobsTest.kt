package com.obnobex.restaurant.andr

import android.Manifest
import android.content.Intent
import android.os.Looper
import com.blankj.utilcode.util.CacheDiskUtils
import com.evrinex.dbhelper.UserInfo
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.handmark.pulltorefresh.library.rv.PullToRefreshRecyclerView
import com.obnobex.restaurant.andr.activity.AddReceivingAddressActivity
import com.obnobex.restaurant.andr.activity.DefAddressAddLocationActivity
import com.obnobex.restaurant.andr.activity.MainActivity
import com.obnobex.restaurant.andr.activity.MyReceivingAddressActivity
import com.obnobex.restaurant.andr.activity.SearchPoiActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** Calls the backend stand-in as the app does (POST JSON, with the session's token); returns the envelope. */
fun standIn(route: String, user: UserInfo?, vararg fields: Pair<String, Any>): JsonObject {
    // The user's id and tokens go in only when a user is given, so a null user makes an
    // unauthenticated call.
    val body = JsonObject()
    user?.uidAndTokens?.let { body.addProperty("user_id", it.user_id); body.addProperty("tokens", it.tokens) }
    // Numbers stay JSON numbers ("pageSize" to 50 sends 50); any other value is sent as its
    // toString.
    for ((k, v) in fields) if (v is Number) body.addProperty(k, v) else body.addProperty(k, v.toString())
    // Uses the same base property as StandIns, which is why routes here begin with "api/".
    val base = System.getProperty("restaurant.api.base", "http://127.0.0.1:8089/")
    val c = URL(base + route).openConnection() as HttpURLConnection
    c.requestMethod = "POST"
    c.doOutput = true
    c.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
    c.outputStream.use { it.write(body.toString().toByteArray()) }
    return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
}

class AddressJobsTest : AppTest() {

    /**
     * Counts the adapter items of the recycler inside the pull-to-refresh view.
     */
    private fun rows() = (app.view("ptr_recycler") as PullToRefreshRecyclerView).refreshableView.adapter!!.itemCount

    /**
     * Reads up to 50 addresses from the server, the server's view independent of the screen.
     */
    private fun addresses(user: UserInfo) = standIn("api/v1/getAddress", user, "pageSize" to 50)["data"].asJsonObject["list"].asJsonArray.map { it.asJsonObject }

    private fun openAddressBook(): UserInfo {
        val user = storeSession()
        launchToMain()
        app.tap("Me")
        app.click("tvReceivingAddress")
        assertTrue(app.top is MyReceivingAddressActivity)
        return user
    }

    @Test
    fun theDeviceLocationBecomesTheHomeCityAndTheListDistances() {
        // The position is set before launch, so the home screen finds it at startup.
        app.setLocation(11.5564, 104.9282, "Phnom Penh", "12 Norodom Blvd, Phnom Penh")
        launchToMain()
        assertEquals("Phnom Penh", app.text("tv_city_name"))
        assertEquals("12 Norodom Blvd, Phnom Penh", RestaurantApplication.locateCity.address)
        // A distance appears as a number followed by m or km.
        assertTrue(app.waitFor { app.describeScreen().contains(Regex("tvDistance \"[0-9.]+k?m\"")) })
    }

    @Test
    fun underTheBaiduFlagLocationWrapLocatesTheHomeCityAndListsThePlacesThere() {
        // The flag is static, so the finally block restores it for the tests that follow.
        RestaurantApplication.isUserBdLocation = true
        try {
            // Clears the cached city so the position is located again.
            RestaurantApplication.locateCity = null
            app.setLocation(13.3633, 103.8564, "Siem Reap", "Pub Street, Siem Reap")
            storeSession()
            launchToMain()
            assertEquals("Siem Reap", app.text("tv_city_name"))
            app.tap("Me")
            app.click("tvReceivingAddress")
            app.click("imgAdd")
            app.click("tvClickChooseAddress")
            assertTrue(app.waitFor { app.describeScreen().contains("tvPoiAddress \"Pub Street, Siem Reap\"") })
        } finally {
            RestaurantApplication.isUserBdLocation = false
        }
    }

    @Test
    fun withoutALocationFixHomeToastsTheFailureAndListsShowUnknown() {
        // Clears the cached city so no earlier one stands in for the missing fix.
        RestaurantApplication.locateCity = null
        launchToMain()
        // Moves the main looper's clock 31 seconds forward without a fix, so the app's wait for
        // one runs out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)) // the fix never comes
        app.settle()
        assertEquals(app.app.getString(R.string.location_fail), app.lastToast())
        assertTrue(app.waitFor { app.describeScreen().contains("tvDistance \"Unknown\"") })
    }

    @Test
    fun withLocationTurnedOffAndDeniedTheScreensAskForSettingsAndCancelClosesThem() {
        storeSession()
        launchToMain()
        val ask = app.app.getString(R.string.permission_content_format, app.app.getString(R.string.permission_location))
        // Both entry points, the home city and the address search, must show the settings prompt;
        // Cancel closes the screen that asked.
        fun bothScreensAsk() {
            app.click("tv_city_name")
            assertTrue(app.top is DefAddressAddLocationActivity && app.describeScreen().contains(ask))
            app.tap("Cancel")
            assertTrue(app.top is MainActivity)
            app.tap("Me")
            app.click("tvReceivingAddress")
            app.click("imgAdd")
            app.click("tvClickChooseAddress")
            assertTrue(app.top is SearchPoiActivity && app.describeScreen().contains(ask))
            app.tap("Cancel")
            assertTrue(app.top is AddReceivingAddressActivity)
        }
        // Later permission requests are answered with deny.
        app.permissions = "deny"
        // approximate location only: the precise one is asked for too
        shadowOf(app.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        bothScreensAsk()
        // Goes back to Main and returns to the Home tab before the second round.
        repeat(2) { app.back() }
        app.tap("Home")
        // This round refuses both coarse and fine location.
        shadowOf(app.app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        bothScreensAsk()
    }

    @Test
    fun theAddressBookPagesDeletesAndReloads() {
        val user = storeSession()
        // With the one address storeSession seeds, the server holds 18.
        repeat(17) { standIn("api/v1/changeAddress", user, "username" to "R$it", "phone" to "0120000$it", "address" to "Street $it") }
        launchToMain()
        app.tap("Me")
        app.click("tvReceivingAddress")
        // The first page shows 16 rows.
        assertTrue(app.waitFor { rows() == 16 })
        // The seeded address's detail follows its address after a full-width comma.
        assertTrue(app.describeScreen().contains("tvDetailAddress \"Independence Monument, Phnom Penh，Street 51 No. 12\""))
        (app.view("ptr_recycler") as PullToRefreshRecyclerView).refreshableView.scrollToPosition(15) // to the end of the list
        app.settle()
        StandInServer.stop() // a failed page ends its pull, and the next pull asks it again
        app.pull("ptr_recycler", false)
        assertEquals("Network error, please check your connection", app.lastToast())
        StandIns.start()
        app.pull("ptr_recycler", false)
        // The second page adds the remaining 2 rows.
        assertTrue(app.waitFor { rows() == 18 })
        app.item("ptr_recycler", 0, "imvDelete")
        // A delete reloads from the first page: 17 on the server, 16 rows shown.
        assertTrue(app.waitFor { addresses(user).size == 17 && rows() == 16 }) // the first page again
        assertFalse(app.describeScreen().contains("Independence Monument"))
        assertEquals(app.app.getString(R.string.success), app.lastToast())
    }

    @Test
    fun aPlaceFromTheSearchIsSavedAsTheNewDefaultAddress() {
        app.setLocation(11.5564, 104.9282, "Phnom Penh", "12 Norodom Blvd, Phnom Penh")
        val user = openAddressBook()
        app.click("imgAdd")
        app.click("tvClickChooseAddress")
        assertTrue(app.top is SearchPoiActivity)
        app.click("et_search_key")
        // Tapping the search field opens the Places autocomplete screen as the only outside
        // screen.
        assertEquals(Autocomplete.ACTION, app.outside.single().intent.action)
        // -1 is the OK result.
        app.answerOutside(-1, Intent().putExtra(Autocomplete.EXTRA_PLACE,
            Place.create("p1", "Central Market", "Central Market, Phnom Penh", LatLng(11.5697, 104.921))))
        assertTrue(app.top is AddReceivingAddressActivity)
        assertEquals("Central Market, Phnom Penh", app.text("tvClickChooseAddress"))
        app.click("btn_submit")
        // Submitting before the details are filled in shows the complete-the-info prompt.
        assertEquals(app.app.getString(R.string.pmt_perfect_info), app.lastToast())
        app.type("etDetailAddress", "Stall 9")
        app.type("etContact", "Sok Dara")
        app.type("etReceiverPhone", "098765432")
        app.click("rbLady")
        app.click("rbSetDefAddress")
        app.click("btn_submit")
        assertTrue(app.top is MyReceivingAddressActivity)
        assertTrue(app.waitFor { rows() == 2 })
        val saved = standIn("api/v1/getDefaultAddress", user)["data"].asJsonObject
        // rbLady is saved as sex 2, and the coordinates come from the picked place.
        assertEquals("Central Market, Phnom Penh|Stall 9|Sok Dara|098765432|2|11.5697|104.921",
            listOf("address", "detail_address", "username", "phone", "sex", "latitude", "longitude").joinToString("|") { saved[it].asString })
    }

    @Test
    fun editingKeepsTheAddressAndSendsTheChange() {
        val user = openAddressBook()
        // The one address storeSession seeded.
        val id = addresses(user).single()["id"].asInt
        app.item("ptr_recycler", 0, "imvEdit")
        assertEquals("Street 51 No. 12", app.text("etDetailAddress"))
        app.type("etDetailAddress", "Street 51 No. 14")
        app.click("btn_submit")
        assertTrue(app.waitFor { app.describeScreen().contains("Independence Monument, Phnom Penh，Street 51 No. 14") })
        val saved = addresses(user).single()
        // The edit keeps the id, the latitude string "11.5560" and the default flag 1.
        assertEquals(listOf(id, "Street 51 No. 14", "11.5560", 1), listOf(saved["id"].asInt, saved["detail_address"].asString, saved["latitude"].asString, saved["is_default"].asInt))
    }

    @Test
    fun aNearbyPlacePickedFromTheListIsTakenWithTheDevicePosition() {
        app.setLocation(11.5564, 104.9282, "Phnom Penh", "12 Norodom Blvd, Phnom Penh")
        openAddressBook()
        app.click("imgAdd")
        app.click("tvClickChooseAddress")
        assertTrue(app.waitFor { app.describeScreen().contains("tvPoiAddress \"12 Norodom Blvd, Phnom Penh\"") })
        app.item("ptr_recycler", 0)
        assertTrue(app.top is AddReceivingAddressActivity)
        assertEquals("12 Norodom Blvd, Phnom Penh", app.text("tvClickChooseAddress"))
        val params = (app.top as AddReceivingAddressActivity).reqParams
        // A nearby place picked from the list takes the device position, not coordinates of its
        // own.
        assertEquals("11.5564 104.9282", "${params.latitude} ${params.longitude}")
    }

    @Test
    fun theDeliveryLocationScreenShowsTheDefaultThenThePickedAddressAndKeepsIt() {
        // Clears the kept pick so the screen starts from the default address.
        CacheDiskUtils.getInstance().remove("current_receiving_address")
        app.setLocation(11.5564, 104.9282, "Phnom Penh", "12 Norodom Blvd, Phnom Penh")
        val user = storeSession()
        standIn("api/v1/changeAddress", user, "username" to "Sok Dara", "phone" to "098765432", "address" to "Central Market", "detail_address" to "Stall 9")
        launchToMain()
        app.click("tv_city_name")
        assertTrue(app.top is DefAddressAddLocationActivity)
        assertEquals("Phnom Penh", app.text("tv_city_name"))
        assertEquals("12 Norodom Blvd, Phnom Penh", app.text("tvLocationInfo"))
        // The receiver shown first is the seeded default, "Demo user".
        assertTrue(app.waitFor { app.text("tvReceiverName") == "Demo user" })
        app.setLocation(11.576, 104.923, "Phnom Penh", "Wat Phnom, Phnom Penh")
        // Relocating reads the new position just set.
        app.click("tvReLocation")
        assertEquals("Wat Phnom, Phnom Penh", app.text("tvLocationInfo"))
        assertEquals(app.app.getString(R.string.re_location), app.text("tvReLocation"))
        app.click("tvManageReceivingAddress")
        // The list holds the seeded default and "Sok Dara".
        assertTrue(app.waitFor { app.top is MyReceivingAddressActivity && rows() == 2 })
        app.item("ptr_recycler", 1)
        assertTrue(app.top is DefAddressAddLocationActivity)
        assertEquals("Sok Dara Central Market", app.text("tvReceiverName") + " " + app.text("tvReceivingAddress"))
        app.back()
        app.click("tv_city_name")
        app.settle()
        // The pick from the list is kept and shown on reopening.
        assertEquals("Sok Dara", app.text("tvReceiverName")) // the kept pick, not the default
        app.click("rl_search_enter")
        assertTrue(app.waitFor { app.top is SearchPoiActivity && rows() == 1 })
        app.item("ptr_recycler", 0)
        assertTrue(app.top is MainActivity)
    }

    @Test
    fun theDeliveryLocationScreenShowsTheEmptyViewLoggedOutOrWithoutADefaultUntilAPick() {
        // Clears the kept pick so the empty view can show.
        CacheDiskUtils.getInstance().remove("current_receiving_address")
        launchToMain()
        app.click("tv_city_name")
        // Logged out, the address block is hidden and the empty view shows.
        assertFalse(app.view("rl_layout_1").isShown)
        assertTrue(app.view("tvDefAddressEmpty").isShown)
        app.back()
        val user = storeSession()
        val default = addresses(user).single()["id"].asInt
        standIn("api/v1/changeAddress", user, "username" to "Sok Dara", "phone" to "098765432", "address" to "Central Market")
        // Deleting the seeded default leaves the user with one address that is not the default.
        standIn("api/v1/delAddress", user, "id" to default)
        app.click("tv_city_name")
        // With no default, the screen shows this toast.
        assertTrue(app.waitFor { app.lastToast() == "No default delivery address yet" })
        assertFalse(app.view("rl_layout_1").isShown)
        assertTrue(app.view("tvDefAddressEmpty").isShown)
        app.click("tvManageReceivingAddress")
        assertTrue(app.waitFor { rows() == 1 })
        app.item("ptr_recycler", 0)
        // Picking from the list fills the address block and hides the empty view.
        assertTrue(app.view("rl_layout_1").isShown && !app.view("tvDefAddressEmpty").isShown)
    }
}
