/*
 * Drives the app through its browsing screens as a user would, by clicking, swiping, typing and
 * pulling views found by their resource id names through the AppDriver inherited from AppTest,
 * then reads row texts, list counts and the activity on top. Most tests begin with home(), which
 * reaches the main screen with a fixed location and the recommended shops loaded, and use opened()
 * to visit a screen and come back, so each next step starts from the same place. Expected names,
 * prices and counts are those of StandInServer's seed data. withSeed rebuilds the server from a
 * changed copy of that seed, and stopping and restarting the server drives the failed-page paths.
 */
package com.obnobex.restaurant.andr

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.obnobex.restaurant.andr.activity.DefAddressAddLocationActivity
import com.obnobex.restaurant.andr.activity.FoodHomeActivity
import com.obnobex.restaurant.andr.activity.GoodsDetailActivity
import com.obnobex.restaurant.andr.activity.LoginActivity
import com.obnobex.restaurant.andr.activity.MainActivity
import com.obnobex.restaurant.andr.activity.NewTabActivity
import com.obnobex.restaurant.andr.activity.SearchActivity
import com.obnobex.restaurant.andr.activity.SearchShopActivity
import com.obnobex.restaurant.andr.activity.SearchShopResultActivity
import com.obnobex.restaurant.andr.activity.SpecialChineseFoodActivity
import com.obnobex.restaurant.andr.activity.WebViewActivity
import com.obnobex.restaurant.andr.fragment.GoodsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.server.StandInServer
import java.io.File
import java.nio.file.Files
import java.time.LocalTime

/** Issue 7: browsing — home, categories, shop lists, search, the shop page with its cart, goods detail. */
class BrowseJobsTest : AppTest() {

    /**
     * Resolves an id to its list. That is the view itself when it is a RecyclerView, and otherwise
     * the first RecyclerView findList meets inside the wrapper. The !! makes a missing list fail
     * the test at once.
     */
    private fun list(id: String): RecyclerView = app.view(id).let { it as? RecyclerView ?: findList(it as ViewGroup)!! }

    /**
     * Walks the children in order, depth first, and returns the first RecyclerView met, either as
     * a direct child or deeper inside a child ViewGroup; a subtree without one gives null.
     */
    private fun findList(g: ViewGroup): RecyclerView? = (0 until g.childCount).map { g.getChildAt(it) }
        .firstNotNullOfOrNull { it as? RecyclerView ?: (it as? ViewGroup)?.let(::findList) }

    /**
     * Counts the adapter's items, not the laid-out rows, so rows scrolled out of sight still
     * count.
     */
    private fun count(id: String) = list(id).adapter!!.itemCount

    /**
     * Turns the child's id name into a resource id with getIdentifier against the app's own
     * package, then looks that id up inside row n of the named list.
     */
    private fun rowView(list: String, n: Int, id: String): View =
        app.itemView(app.view(list), n).findViewById(app.app.resources.getIdentifier(id, "id", app.app.packageName))

    /**
     * The cast fails the test with a ClassCastException when the named child is not a TextView.
     */
    private fun rowText(list: String, n: Int, id: String) = (rowView(list, n, id) as TextView).text.toString()

    /**
     * Ends only once the recommended-shop list has at least eight rows, so callers can click its
     * early rows without racing the first load.
     */
    private fun home() {
        launchToMain()
        // Fixes the position at these coordinates, so distances such as 1.96km come out the same
        // on every run.
        app.setLocation(11.5564, 104.9282, "Phnom Penh", "Sisowath Quay")
        // The waitFor result is asserted, so a load that never arrives fails here rather than in a
        // later click.
        assertTrue(app.waitFor { count("ptr_recycler_like") >= 8 })
    }

    /** Does [action], checks the screen it opened, and comes back with Back. */
    private fun opened(action: () -> Unit, check: (Activity) -> Unit) {
        action()
        // Runs the check on whatever activity is on top after the action; app.top!! fails the test
        // when no activity is shown.
        check(app.top!!)
        app.back()
    }

    private fun shopPage(name: String): NewTabActivity {
        // Waits for both the page and its store name, because the name appears only after the shop
        // detail reply. The goods wait lets callers click goods rows straight away.
        assertTrue(app.waitFor { app.top is NewTabActivity && app.text("tv_store_name") == name })
        assertTrue(app.waitFor { count("goods_recycleView") > 0 })
        return app.top as NewTabActivity
    }

    private fun searchFor(keyword: String) {
        app.type("et_search_key", keyword)
        // Sends the keyboard's action for the field, so the search starts from the IME action as
        // it does for a user.
        app.ime("et_search_key")
    }

    private fun pullShops(down: Boolean) {
        val sv = (app.view("ptrScrollView") as com.handmark.pulltorefresh.library.PullToRefreshScrollView).refreshableView
        // Scrolls the inner scroll view to the edge that matches the gesture before pulling. That
        // is the top (0) for a pull down that refreshes, and the child's full height for a pull up
        // that asks for the next page.
        sv.scrollTo(0, if (down) 0 else sv.getChildAt(0).height)
        app.pull("ptrScrollView", down)
    }

    /**
     * Reads every tab's text in order. The shop page's second title changes for a closed shop, as
     * shopPageHeaderTabsAndCartBar checks.
     */
    private fun tabTitles() = (app.view("tab_layout") as android.support.design.widget.TabLayout)
        .let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }

    /** The stand-in's state made anew from its seed as [change] leaves it. */
    private fun withSeed(change: (JsonObject) -> Unit) {
        // Keeps the current data directory, which falls back to stubs/server/data, so it can be
        // restored afterwards.
        val dir = System.getProperty("standin.data", "stubs/server/data")
        // The change is applied to the parsed object before it is written out, so the seed file on
        // disk is never modified.
        val seed = JsonParser.parseString(File(dir, "seed.json").readText()).asJsonObject.also(change)
        // A new temporary directory for each call means earlier changed seeds never mix with this
        // one.
        val changed = Files.createTempDirectory("seed").toFile()
        File(changed, "seed.json").writeText(seed.toString())
        // The property points at the changed copy only around reset(). The finally puts the old
        // directory back even if reset throws, so later reads of the property see the unchanged
        // seed path.
        System.setProperty("standin.data", changed.path)
        try { StandInServer.reset() } finally { System.setProperty("standin.data", dir) }
    }

    /**
     * The first seeded shop is the one shown as recommended row 0 (Mekong Riverside Kitchen),
     * which is why the rule tests change it.
     */
    private fun firstShop(seed: JsonObject) = seed["shops"].asJsonArray[0].asJsonObject

    // ------------------------------------------------------------------ the jobs

    @Test
    fun homeTabShowsBannersTilesAndShopRowsWithTheLocatedCity() {
        // With no located city, the first load runs without a position, so the distance column
        // reads Unknown until setLocation below.
        RestaurantApplication.locateCity = null // not yet located in this run
        launchToMain()
        // Exactly 10 rows is the first page of recommended shops;
        // homeShopsPageUpAppendAndAFailedPageIsAskedAgain shows the next page bringing the total
        // to 18.
        assertTrue(app.waitFor { count("ptr_recycler_like") == 10 })
        assertEquals("Unknown", rowText("ptr_recycler_like", 0, "tvDistance"))
        app.setLocation(11.5564, 104.9282, "Phnom Penh", "Sisowath Quay")
        assertEquals("Phnom Penh", app.text("tv_city_name"))
        // The banner widget's first child is its ViewPager, whose adapter counts the three
        // banners.
        assertEquals(3, ((app.view("cb_banners") as ViewGroup).getChildAt(0) as ViewPager).adapter!!.count)
        assertEquals(8, count("ptr_home_category"))
        // Row 0's fields, in order: name, star rating, monthly sales, distance from the set
        // location, and the area joined to the category with a bar.
        assertEquals(listOf("Mekong Riverside Kitchen", "4.7", "Monthly sales 320", "1.96km", "Daun Penh|Khmer"),
            listOf("tvShopName", "tvStar", "tvSalesVolume", "tvDistance", "tv_area_category").map { rowText("ptr_recycler_like", 0, it) })
        assertEquals(3, count("ptr_home_featured"))
        assertTrue(app.topDialog() == null)
    }

    @Test
    fun bannerOpensTheShopTheShopAtItsGoodsOrTheWebPageByType() {
        home()
        // Banners route by type. Banner 0 opens its shop, banner 1 opens a shop with goodId 201 in
        // the intent so the page opens at that goods, and banner 2 opens a web page.
        opened({ app.item("cb_banners", 0) }) { shopPage("Mekong Riverside Kitchen") }
        opened({ app.item("cb_banners", 1) }) { assertEquals(201, shopPage("Golden Dragon Dumplings").intent.getIntExtra("goodId", 0)) }
        opened({ app.item("cb_banners", 2) }) { assertTrue(it is WebViewActivity) }
    }

    @Test
    fun categoryTileOpensFoodHomeAllCategoriesOrTheShopListOfThatCategory() {
        home()
        // Tile 0 opens FoodHomeActivity, tile 2 opens the Desserts shop list holding one shop, and
        // tile 7 opens the all-categories screen with 9 entries.
        opened({ app.item("ptr_home_category", 0) }) { assertTrue(it is FoodHomeActivity) }
        opened({ app.item("ptr_home_category", 2) }) {
            assertTrue(it is SearchShopResultActivity)
            assertEquals("Desserts", app.text("tvTitle"))
            assertTrue(app.waitFor { count("ptr_recycler") == 1 })
        }
        opened({ app.item("ptr_home_category", 7) }) { assertTrue(app.waitFor { count("rv_all_category") == 9 }) }
    }

    @Test
    fun recommendedShopRowAndItsGoodsCellOpenTheShopPage() {
        home()
        opened({ app.item("ptr_recycler_like", 0) }) { shopPage("Mekong Riverside Kitchen") }
        // The goods cell at index 1 of the featured list opens the same shop as its row, carrying
        // goodId 102 so the page opens at that goods.
        opened({ app.item("ptr_home_featured", 1) }) { assertEquals(102, shopPage("Mekong Riverside Kitchen").intent.getIntExtra("goodId", 0)) }
    }

    @Test
    fun homeHeaderOpensLocationProfileSearchAndMerchantSignUp() {
        home()
        opened({ app.click("tv_city_name") }) { assertTrue(it is DefAddressAddLocationActivity) }
        // With no stored session the avatar leads to LoginActivity, and Back returns to the main
        // screen.
        app.click("imv_avatar")
        assertTrue(app.top is LoginActivity)
        app.back()
        assertTrue(app.top is MainActivity)
        opened({ app.click("rl_search_enter") }) { assertTrue(it is SearchShopActivity) }
        // The add button opens a top-right dialog, and its first entry opens WebViewActivity with
        // the merchant sign-up URL as its URL extra.
        app.click("imv_add")
        app.item("rv_dialog_top_right", 0)
        assertEquals("https://shop.example/index/index/tel", app.top!!.intent.getStringExtra(WebViewActivity.URL))
    }

    @Test
    fun foodHomeShowsItsPartsAndRoutesTilesGoodsAndBanners() {
        home()
        app.item("ptr_home_category", 0)
        // Both FoodHome lists load asynchronously, so one wait covers 10 hot shops and 6 explosive
        // goods together.
        assertTrue(app.waitFor { count("ptr_recycler_hot") == 10 && count("ptr_home_explosive") == 6 })
        assertEquals(8, count("ptr_home_category"))
        // Each row's label follows its shop's hours: row 0 reads Open and row 4 reads Closed.
        assertEquals("Open", rowText("ptr_recycler_hot", 0, "tv_is_bis"))
        assertEquals("Closed", rowText("ptr_recycler_hot", 4, "tv_is_bis"))
        app.pull("ptrScrollView", true)
        // After the pull down the list still holds 10 rows, not 20, so a refresh replaces the
        // first page rather than appending to it.
        assertEquals(10, count("ptr_recycler_hot"))
        opened({ app.item("ptr_home_explosive", 0) }) { assertEquals(101, shopPage("Mekong Riverside Kitchen").intent.getIntExtra("goodId", 0)) }
        opened({ app.item("cb_banners", 0) }) { shopPage("Sunset Burger Bar") }
        opened({ app.item("ptr_recycler_hot", 1) }) { shopPage("Golden Dragon Dumplings") }
        opened({ app.item("ptr_home_category", 1) }) {
            assertTrue(it is SpecialChineseFoodActivity)
            assertTrue(app.waitFor { count("ptr_recycler") == 1 })
        }
        // FoodHome's all-categories tile shows 8 entries, where the home tile in
        // categoryTileOpensFoodHomeAllCategoriesOrTheShopListOfThatCategory shows 9.
        opened({ app.item("ptr_home_category", 7) }) { assertTrue(app.waitFor { count("rv_all_category") == 8 }) }
    }

    @Test
    fun allCategoriesRouteLikeHomeTilesAndItsSearchBarSearchesGoods() {
        home()
        app.item("ptr_home_category", 7)
        assertTrue(app.waitFor { count("rv_all_category") == 9 })
        opened({ app.item("rv_all_category", 0) }) { assertTrue(it is FoodHomeActivity) }
        // Entry 6 opens a shop list titled with its own category name.
        opened({ app.item("rv_all_category", 6) }) { assertEquals("Coffee & Tea", app.text("tvTitle")) }
        opened({ app.click("rl_search_enter") }) { assertTrue(it is SearchActivity) }
    }

    @Test
    fun shopListOfACategoryShowsOpenOrRestAndOpensTheShop() {
        home()
        app.item("ptr_home_category", 2)
        assertTrue(app.waitFor { count("ptr_recycler") == 1 })
        assertEquals("Sweet Palm Desserts", rowText("ptr_recycler", 0, "tvShopName"))
        // The list labels a shop outside its hours as Closed, just as FoodHome's hot list does.
        assertEquals("Closed", rowText("ptr_recycler", 0, "tv_is_bis"))
        app.item("ptr_recycler", 0)
        shopPage("Sweet Palm Desserts")
    }

    @Test
    fun shopSearchSendsTheKeywordFromTheKeyboardAndOpensTheShop() {
        home()
        app.click("rl_search_enter")
        // The search screen opens with the field focused, so typing starts at once.
        assertTrue(app.view("et_search_key").hasFocus())
        searchFor("   ")
        // A keyword of only spaces leaves the result list empty.
        assertEquals(0, count("ptr_recycler"))
        searchFor("noodle")
        assertTrue(app.waitFor { count("ptr_recycler") == 1 })
        opened({ app.item("ptr_recycler", 0) }) { shopPage("Noodle House 51") }
        // Cancel leaves the search screen and returns to the main screen.
        app.click("tv_cancel")
        assertTrue(app.top is MainActivity)
    }

    @Test
    fun goodsSearchOpensTheShopAtThatGoodsAndANewKeywordStartsAtPageOne() {
        home()
        app.item("ptr_home_category", 7)
        // The search bar reached from all categories searches goods (SearchActivity) rather than
        // shops.
        app.click("rl_search_enter")
        searchFor("a")
        assertTrue(app.waitFor { count("ptr_recycler") == 10 })
        // The pull up loads a second page for "a". The new keyword must then show only its own
        // single row, so a new search starts again from page one instead of appending.
        pullUp("ptr_recycler")
        searchFor("amok")
        assertTrue(app.waitFor { count("ptr_recycler") == 1 })
        assertEquals("Fish amok", rowText("ptr_recycler", 0, "tvShopName"))
        app.item("ptr_recycler", 0)
        // A goods result opens its shop at that goods: Fish amok carries goodId 101.
        assertEquals(101, shopPage("Mekong Riverside Kitchen").intent.getIntExtra("goodId", 0))
    }

    @Test
    fun shopPageHeaderTabsAndCartBar() {
        home()
        app.item("ptr_recycler_like", 0)
        shopPage("Mekong Riverside Kitchen")
        assertEquals(listOf("4.7", "Monthly sales 320", "1.96km"), listOf("tv_store_star", "tv_store_sales_volume", "tv_store_distance").map { app.text(it) })
        assertEquals(listOf("Menu", "Shop"), tabTitles())
        // Swiping to the Shop tab starts an animation on the cart bar, and swiping back starts
        // another. assertNotSame checks that a different Animation object is attached, so the bar
        // follows the tab both ways.
        app.swipe("vp", true)
        val out = app.view("ll_shop_cart_root_view").animation
        app.swipe("vp", false)
        assertNotSame(out, app.view("ll_shop_cart_root_view").animation)
        app.back()
        app.item("ptr_home_category", 2)
        app.item("ptr_recycler", 0)
        shopPage("Sweet Palm Desserts")
        // A closed shop's second tab reads "Shop (closed)".
        assertEquals(listOf("Menu", "Shop (closed)"), tabTitles())
        app.item("goods_recycleView", 0, "ivGoodsAdd") // disabled while closed: the cart stays empty
        assertEquals(View.VISIBLE, app.view("no_shop").visibility)
    }

    @Test
    fun menuAddsAndRemovesUnitsWhileOpenAndTheCartBarFollows() {
        home()
        app.item("ptr_recycler_like", 0)
        shopPage("Mekong Riverside Kitchen")
        // The menu of this shop has 3 categories in the side list.
        assertEquals(3, count("goods_category_list"))
        app.item("goods_recycleView", 0, "ivGoodsAdd")
        app.item("goods_recycleView", 0, "ivGoodsAdd")
        app.item("goods_recycleView", 1, "ivGoodsAdd")
        assertEquals("3", app.text("rlshopcart_cart_number"))
        // Two of goods 0 and one of goods 1 give 2 x 4.50 + 5.25 = 14.25.
        assertEquals("$14.25", app.text("total_price"))
        app.item("goods_recycleView", 0, "ivGoodsMinus")
        // Removing one of goods 0 leaves 4.50 + 5.25 = 9.75.
        assertEquals(listOf("2", "$9.75"), listOf(app.text("rlshopcart_cart_number"), app.text("total_price")))
        assertEquals(View.VISIBLE, app.view("goTOChectOut").visibility)
        // Checkout without a session leads to LoginActivity and shows a toast asking to log in.
        app.click("goTOChectOut")
        assertTrue(app.top is LoginActivity)
        assertEquals("Please log in first", app.lastToast())
        app.back()
        opened({ app.item("goods_recycleView", 3) }) { assertTrue(it is GoodsDetailActivity) }
        val goods = list("goods_recycleView").layoutManager as android.support.v7.widget.LinearLayoutManager
        // Before the category click, row 4 of the goods list is not yet laid out.
        assertTrue(goods.findLastVisibleItemPosition() < 4)
        app.item("goods_category_list", 2)
        // Clicking category 2 scrolls the goods list until row 4 is the last visible row.
        assertEquals(4, goods.findLastVisibleItemPosition())
        // 4.50 + 5.25 + 2 x 1.10 - 5.25 is no exact double: the total shows two decimals
        repeat(2) { app.item("goods_recycleView", 4, "ivGoodsAdd") }
        // From 9.75, two units at 1.10 make 11.95, and removing goods 1 takes off 5.25, leaving
        // 6.70.
        app.item("goods_recycleView", 1, "ivGoodsMinus")
        assertEquals("$6.70", app.text("total_price"))
        // the menu loaded again (F.14): scrolling the goods still checks the category on top
        val page = app.top as NewTabActivity
        // Calls loadGoosList on the page's only GoodsFragment with the page's own store detail, so
        // the menu loads again with the same data.
        page.supportFragmentManager.fragments.filterIsInstance<GoodsFragment>().single().loadGoosList(page.mStoreDetailBean)
        app.settle()
        // A small upward scroll fires the goods list's scroll handling after the reload. The test
        // then expects category row 0's background to be the white colour checked for the category
        // on top.
        list("goods_recycleView").scrollBy(0, -10)
        app.settle()
        assertEquals(app.app.getColor(R.color.white), (app.itemView(app.view("goods_category_list"), 0).background as ColorDrawable).color)
    }

    @Test
    fun storeTabShowsPhoneHoursAddressAndPictures() {
        home()
        app.item("ptr_recycler_like", 0)
        shopPage("Mekong Riverside Kitchen")
        app.swipe("vp", true)
        // The Shop tab shows the store's phone, its hours as start-end in 24-hour form, its
        // address and a non-empty picture list.
        assertTrue(app.text("tv_phone").isNotEmpty())
        assertEquals("00:00-23:59", app.text("tv_business_time"))
        assertTrue(app.text("tv_address").isNotEmpty())
        assertTrue(count("recycle_view") > 0)
    }

    @Test
    fun goodsDetailShowsPictureNamePricesAndDescription() {
        home()
        app.item("ptr_recycler_like", 0)
        shopPage("Mekong Riverside Kitchen")
        app.item("goods_recycleView", 0)
        assertTrue(app.waitFor { app.top is GoodsDetailActivity && app.text("tvGoodsName") == "Fish amok" })
        assertEquals("$4.50", app.text("tvDiscountPrice"))
        // The original price is drawn struck through, which is checked through the paint's
        // STRIKE_THRU_TEXT_FLAG bit.
        assertTrue((app.view("tvPrice") as TextView).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        assertTrue(app.text("tvGoodsDesc").isNotEmpty())
    }

    // ------------------------------------------------------------------ rules and error branches

    @Test
    fun aShopWhoseHoursRunPastMidnightIsOpenInThem() {
        val now = LocalTime.now()
        // Both branches put the start an hour after the end on the clock, so the hours wrap past
        // midnight and contain now. Below 22h, at 10:00 this gives 12:00-11:00. From 22h on,
        // adding hours would wrap: at 22:30 it would give 00:30-23:30, which does not contain
        // 22:30. So the branch subtracts instead, giving 21:30-20:30.
        val (start, end) = if (now.hour < 22) now.plusHours(2) to now.plusHours(1) else now.minusHours(1) to now.minusHours(2)
        // "%tR" writes each time as 24-hour HH:mm into the first shop's start_time and end_time.
        withSeed { firstShop(it).addProperty("start_time", "%tR".format(start)); firstShop(it).addProperty("end_time", "%tR".format(end)) }
        home()
        app.item("ptr_recycler_like", 0)
        shopPage("Mekong Riverside Kitchen")
        // An open shop's second tab has no "(closed)", and adding goods is allowed.
        assertEquals(listOf("Menu", "Shop"), tabTitles())
        app.item("goods_recycleView", 0, "ivGoodsAdd")
        assertEquals("1", app.text("rlshopcart_cart_number"))
    }

    @Test
    fun aShopRowWithoutGoodsShowsNoneOfAnotherShop() {
        home()
        // The menu is emptied after home has loaded, so only the refresh that follows sees the
        // shop without goods.
        withSeed { firstShop(it).add("menu", com.google.gson.JsonArray()) }
        pullShops(true)
        assertTrue(app.waitFor { rowText("ptr_recycler_like", 0, "tvShopName") == "Mekong Riverside Kitchen" })
        // Row 0's featured goods list must have no items, with a missing adapter counting as 0, so
        // the row shows no goods left from another shop.
        assertEquals(0, (rowView("ptr_recycler_like", 0, "ptr_home_featured") as RecyclerView).adapter?.itemCount ?: 0)
    }

    @Test
    fun homeShopsPageUpAppendAndAFailedPageIsAskedAgain() {
        try {
            home()
            assertEquals(10, count("ptr_recycler_like"))
            // With the server stopped, the pull up for the next page fails: a toast shows and the
            // 10 rows stay.
            StandInServer.stop()
            pullShops(false)
            assertEquals("Network error, please check your connection", app.lastToast())
            assertEquals(10, count("ptr_recycler_like"))
            StandIns.start()
            // The same pull after the restart asks for that page again and appends it: 10 + 8 =
            // 18.
            pullShops(false)
            assertTrue(app.waitFor { count("ptr_recycler_like") == 18 })
            pullShops(true)
            // A pull down goes back to the first page alone, 10 rows.
            assertTrue(app.waitFor { count("ptr_recycler_like") == 10 })
        } finally {
            // Restarts the server even when an assertion failed, so the next test's startApp has a
            // server to reach.
            StandIns.start()
        }
    }

    /** Pulls [list] up from its last row, as a finger at the end of the list does. */
    private fun pullUp(list: String) {
        app.itemView(app.view(list), count(list) - 1)
        app.pull(list, false)
    }

    /**
     * Collects one child's text from every row, so the tests can count the distinct names.
     */
    private fun names(list: String, id: String) = (0 until count(list)).map { rowText(list, it, id) }

    @Test
    fun aCategoryShopListPagesToItsEndWithoutRepeatingARow() {
        home()
        app.item("ptr_home_category", 0)
        // The FoodHome screen has its own category tiles. Waiting for its 8 tiles before clicking
        // tile 0 makes the click land on FoodHome, not on the home tab.
        assertTrue(app.waitFor { count("ptr_home_category") == 8 })
        app.item("ptr_home_category", 0)
        assertTrue(app.top is SpecialChineseFoodActivity)
        assertTrue(app.waitFor { count("ptr_recycler") == 10 })
        pullUp("ptr_recycler")
        // The second page adds one shop, 11 in all.
        assertTrue(app.waitFor { count("ptr_recycler") == 11 })
        pullUp("ptr_recycler")
        // A pull past the end adds nothing and repeats no row: 11 rows with 11 distinct names.
        assertEquals(11, names("ptr_recycler", "tvShopName").toSet().size)
        assertEquals(11, count("ptr_recycler"))
    }

    @Test
    fun shopAndGoodsSearchesLoadTheirNextPageOnPullUp() {
        home()
        app.click("rl_search_enter")
        searchFor("khmer")
        assertTrue(app.waitFor { count("ptr_recycler") == 10 })
        pullUp("ptr_recycler")
        // The shop search for "khmer" grows from one full page of 10 to 12.
        assertTrue(app.waitFor { count("ptr_recycler") == 12 })
        app.click("tv_cancel")
        app.item("ptr_home_category", 7)
        app.click("rl_search_enter")
        searchFor("curry")
        assertTrue(app.waitFor { count("ptr_recycler") == 10 })
        pullUp("ptr_recycler")
        // The goods search for "curry" grows from 10 to 11, each name distinct.
        assertTrue(app.waitFor { count("ptr_recycler") == 11 })
        assertEquals(11, names("ptr_recycler", "tvShopName").toSet().size)
    }

    @Test
    fun aShopOrGoodsThatIsGoneIsToldInAToast() {
        launchToMain()
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the Application
        // context rather than from an Activity. Shop id 99 is not served, so the page shows a
        // toast.
        app.app.startActivity(Intent(app.app, NewTabActivity::class.java).putExtra("shopId", 99).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        app.settle()
        assertTrue(app.waitFor { app.lastToast() == "Shop not found" })
        app.app.startActivity(Intent(app.app, GoodsDetailActivity::class.java).putExtra("id", 999).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        app.settle()
        assertTrue(app.waitFor { app.lastToast() == "Goods not found" })
        // Neither missing item leaves a dialog open.
        assertNull(app.topDialog())
    }
}
