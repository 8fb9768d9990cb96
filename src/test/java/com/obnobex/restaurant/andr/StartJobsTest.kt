/*
 * Robolectric tests cover startup and the general screens: the permission prompt, the guide,
 * update offers and downloads, the main tabs, the crash handler, push alias and notification
 * routing, language switching, the news switch and the About us web page. They drive the app
 * through the `app` driver inherited from AppTest, starting from `app.launch()` or
 * `launchToMain()`. They then check screens, toasts, stored values and the intents sent outside
 * the app. The update and language tests undo their system properties or saved language in a
 * finally block, so later tests start from defaults.
 */
package com.obnobex.restaurant.andr

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.CacheDiskUtils
import com.blankj.utilcode.util.PathUtils
import com.evrinex.base.util.SystemTool
import com.evrinex.base.util.language.LocalManageUtil
import com.evrinex.dbhelper.GreenDaoManager
import com.evrinex.plugin.request.download.DownLoadInfo
import com.jointem.dbhelper.gen.DownInfoDao
import com.obnobex.restaurant.andr.activity.GuideActivity
import com.obnobex.restaurant.andr.activity.LoginActivity
import com.obnobex.restaurant.andr.activity.MainActivity
import com.obnobex.restaurant.andr.activity.NewTabActivity
import com.obnobex.restaurant.andr.activity.OrderDetailActivity
import com.obnobex.restaurant.andr.activity.WebViewActivity
import cn.jpush.android.service.JPushMessageReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.charset.Charset

class StartJobsTest : AppTest() {

    private fun tab(label: String) = app.view(label)

    /**
     * A tab counts as selected when the text color of its second child, the label, equals the
     * app's dominant color; the casts assume the tab is a ViewGroup with a TextView at index 1.
     */
    private fun isSelected(label: String) = ((tab(label) as ViewGroup).getChildAt(1) as TextView).currentTextColor ==
        ContextCompat.getColor(app.app, R.color.dominant_color)

    /**
     * Builds the broadcast for an opened notification, with the payload JSON in the EXTRA string
     * and a title that becomes the page title for the type 2 link below.
     */
    private fun pushOpened(json: String) = Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
        .putExtra("cn.jpush.android.EXTRA", json).putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "News")

    /**
     * Alias results are read from the broadcasts the app has sent with the receiver's
     * receive-message action.
     */
    private fun aliasAnswers() = shadowOf(app.app).broadcastIntents.filter { it.action == JPushMessageReceiver.ACTION_RECEIVE_MESSAGE }

    @Test
    fun aDeniedPermissionAsksToGoToSettingsAndCancelThereExits() {
        // The default driver is closed before a new one is built with the "deny" setting, under
        // which the permission check fails and the Settings prompt appears.
        app.close()
        app = AppDriver("deny")
        app.launch()
        assertTrue(app.describeScreen().contains("Please allow the location, storage, phone and camera permission in Settings"))
        app.click("Settings")
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, app.outside.single().intent.action)
        // Coming back from Settings with a cancel shows the same prompt again, and Exit then
        // closes every screen.
        app.answerOutside(Activity.RESULT_CANCELED, null)
        assertTrue(app.describeScreen().contains("permission in Settings"))
        app.click("Exit")
        assertTrue(app.screens.isEmpty())
        // only the camera refused: the same prompt
        shadowOf(app.app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE",
            "android.permission.CALL_PHONE")
        app.launch()
        assertTrue(app.describeScreen().contains("Please allow the location, storage, phone and camera permission in Settings"))
    }

    @Test
    fun theGuideShowsOncePerVersionItsButtonOnTheLastPageAndAgainOnALongPressOfAboutUs() {
        app.launch()
        // The button stays hidden through three swipes and shows on the fourth page.
        repeat(3) { assertFalse(app.view("tvExperience").isShown); app.swipe("viewPager", true) }
        assertTrue(app.view("tvExperience").isShown)
        app.click("tvExperience")
        // The guide's button stores the current version code under key_first_launcher, which is
        // why the next launch goes straight to MainActivity.
        assertEquals(AppUtils.getAppVersionCode().toString(), CacheDiskUtils.getInstance().getString("key_first_launcher"))
        app.close()
        app.launch()
        assertTrue(app.top is MainActivity)
        app.click("Me")
        // A long press on About us reopens the guide even after it has been seen.
        app.longClick("tvAboutUs")
        assertTrue(app.top is GuideActivity)
    }

    @Test
    fun anOfferedUpdateDownloadsWithItsProgressShownAndAnUnsignedPackageIsNotInstalled() {
        // With this property set, launching offers an update to 9.9.9; the finally block clears it
        // so that other tests see no update.
        System.setProperty("standin.newVersion", "9.9.9")
        try {
            app.launch()
            val path = SystemTool.getApkPath("PT", "9.9.9")
            // Leftover text at the download path checks that the download replaces the file, since
            // an APK is a zip and the finished file must begin with "PK".
            File(path).writeText("a part of an earlier download")
            assertEquals("Bug fixes and improvements", app.text("tv_update_content"))
            app.click("tv_update_now")
            assertTrue(app.waitFor { app.text("tv_progress") == "100%" })
            assertEquals("PK", File(path).readText().take(2))
            // The stored download record for the package URL must be finished, with a length equal
            // to the file on disk.
            val info = GreenDaoManager.getInstance(app.app).daoSession.downInfoDao.queryBuilder()
                .where(DownInfoDao.Properties.Url.eq("http://127.0.0.1:8089/files/app-9.9.9.apk")).unique()
            assertEquals(DownLoadInfo.STATE_FINISH, info.stateInt)
            assertEquals(File(path).length(), info.countLength)
            assertFalse(RestaurantApplication.isDownloadingApk)
            // No intent with the package-archive type went out, so no install was started for the
            // unsigned package.
            assertTrue(app.outside.none { it.intent.type == "application/vnd.android.package-archive" })
        } finally {
            System.clearProperty("standin.newVersion")
        }
    }

    @Test
    fun anOptionalUpdateCanBeSkippedAndAForcedOneOnlyExits() {
        System.setProperty("standin.newVersion", "9.9.9")
        try {
            app.launch()
            // Skipping the optional update lets startup continue to the guide.
            app.click("tv_update_no")
            assertTrue(app.top is GuideActivity)
            app.close()
            // A required update turns the second button into Exit, which closes every screen
            // instead of continuing.
            System.setProperty("standin.versionMust", "1")
            app.launch()
            assertEquals("Exit", app.text("tv_update_no"))
            app.click("tv_update_no")
            assertTrue(app.screens.isEmpty())
        } finally {
            System.clearProperty("standin.newVersion")
            System.clearProperty("standin.versionMust")
        }
    }

    @Test
    fun mainTabsShowTheSelectedOneTheUserIsRefreshedAndBackOnceOnlyWarns() {
        val user = storeSession()
        // The stored user gets an outdated nickname, so waiting for "Demo user" shows that the
        // main screen refreshes the user from the server after launch.
        user.user_infos.nickname = "Old name"
        GreenDaoManager.getInstance(app.app).daoSession.userInfoDao.insertOrReplace(user)
        launchToMain()
        assertTrue(app.waitFor { RestaurantApplication.getUserInfo()?.user_infos?.nickname == "Demo user" })
        assertTrue(isSelected("Home"))
        app.click("Orders")
        assertTrue(isSelected("Orders") && !isSelected("Home"))
        // One back press on the main screen only shows a toast and keeps MainActivity on top.
        app.back()
        assertEquals("Press back again to exit", app.lastToast())
        assertTrue(app.top is MainActivity)
    }

    @Test
    fun theProcessSetupCatchesAnUncaughtExceptionIntoTheCrashFileAndHandsItOn() {
        val handedOn = ArrayList<Throwable>() // the platform's handler, which ends the process
        // Installed first, so that it is the handler the app's handler finds and forwards to; the
        // assert below checks that the throwable arrives here.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn += e }
        Thread.setDefaultUncaughtExceptionHandler(com.obnobex.restaurant.andr.utils.CustomUncaughtExceptionHandler(app.app))
        app.launch()
        // join returns only after the thread has died, by which time the uncaught exception has
        // passed through both handlers.
        Thread { throw IllegalStateException("boom") }.apply { start(); join() }
        assertEquals(listOf("boom"), handedOn.map { it.message })
        // Exactly one crash file must exist in the external storage root; single fails on zero
        // files or on several.
        val file = File(PathUtils.getExternalStoragePath()).listFiles { _, n -> n.startsWith("crash-") && n.endsWith(".cr.txt") }!!.single()
        // The file is read as GB2312: its first line holds SDK level, release and model, the
        // second the exception, and the third starts with the message.
        val lines = file.readLines(Charset.forName("GB2312"))
        assertEquals("${Build.VERSION.SDK_INT}|${Build.VERSION.RELEASE}|${Build.MODEL}", lines[0])
        assertEquals("java.lang.IllegalStateException: boom", lines[1])
        assertTrue(lines[2].startsWith("boom"))
    }

    @Test
    fun loginSetsThePushAliasToTheUserIdAndLogoutDeletesIt() {
        launchToMain()
        app.click("Me")
        app.click("tvGoToLogin")
        app.type("etMobile", "12345678")
        app.type("etPassword", "123456")
        app.click("cbAgreement")
        app.click("btn_submit")
        assertTrue(app.waitFor { app.top is MainActivity })
        // Login sends exactly one alias answer, and it carries the user id as the alias.
        val set = aliasAnswers().single()
        assertEquals(RestaurantApplication.getUserInfo().uidAndTokens.user_id, set.getStringExtra(JPushMessageReceiver.EXTRA_ALIAS))
        app.click("tvSetting")
        app.click("btn_submit")
        assertTrue(app.top is LoginActivity)
        // Logout from settings adds another answer, whose operation extra is 2.
        assertEquals(2, aliasAnswers().last().getIntExtra(JPushMessageReceiver.EXTRA_OPERATION, 0))
    }

    @Test
    fun anOpenedPushNavigatesByItsTypeAndTypeThreeShowsTheOrderTab() {
        storeSession()
        launchToMain()
        // Type 2 opens the given URL in a web page titled with the notification's title.
        app.broadcast(pushOpened("""{"type":2,"id":0,"id2":0,"url":"http://127.0.0.1:8089/pages/news"}"""))
        assertEquals("News", app.text("tvTitle"))
        // Type 3 opens the order detail for its id, passed on as the orderId extra.
        app.broadcast(pushOpened("""{"type":3,"id":7,"id2":0}"""))
        assertTrue(app.top is OrderDetailActivity)
        assertEquals(7, app.top!!.intent.getIntExtra("orderId", 0))
        // The web page opened by the first push is not left in the stack, which holds only
        // MainActivity and the detail.
        assertEquals(listOf(MainActivity::class.java, OrderDetailActivity::class.java), app.screens.map { it.activity.javaClass })
        app.back()
        // Back from the detail lands on the main screen with the Orders tab selected.
        assertTrue(isSelected("Orders"))
    }

    @Test
    fun aPushOpenedInTheBackgroundIsReplayedByTheMainScreen() {
        launchToMain()
        app.close()
        // With every screen closed, the opened push has to start the app; MainActivity comes up
        // first and then replays the push.
        app.broadcast(pushOpened("""{"type":0,"id":3,"id2":1}"""))
        assertTrue(app.waitFor { app.top is NewTabActivity })
        // For type 0, id2 goes to shopId and id to goodId, so this payload gives shopId 1 and
        // goodId 3.
        assertEquals(listOf(1, 3), listOf("shopId", "goodId").map { app.top!!.intent.getIntExtra(it, 0) })
        assertTrue(app.screens.first().activity is MainActivity)
    }

    @Test
    fun theChosenLanguageRestartsTheMainScreenInItAndGoesOutWithTheNextRequests() {
        storeSession()
        try {
            launchToMain()
            app.click("Me")
            app.click("tvSetting")
            app.click("tvSetLanguage")
            // English is the checked language by default.
            assertTrue((app.view("cbEnglish") as CheckBox).isChecked)
            app.click("cbChinese")
            app.click("btn_submit")
            // Saving the choice restarts the app so that MainActivity alone remains.
            assertTrue(app.waitFor { app.screens.map { it.activity.javaClass } == listOf(MainActivity::class.java) })
            // From here on, tabs and texts are found by their Chinese labels.
            app.click("我的")
            assertEquals("我的地址", app.text("tvReceivingAddress"))
            app.click("tvMyMember")
            // The member description is loaded from the server, so Chinese text there shows that
            // the chosen language goes out with requests.
            assertTrue(app.waitFor { app.text("tvMemberDesc").contains("会员") })
            app.back()
            app.click("tvSetting")
            app.click("tvSetLanguage")
            app.click("rlKhmer")
            app.click("btn_submit")
            assertTrue(app.waitFor { app.describeScreen().contains("ទំព័រដើម") })
            assertTrue(app.describeScreen().contains("\"ស្វែងរកហាង និងម្ហូប\""))
        } finally {
            // Restores both the saved choice and the in-memory language field to 1, so later tests
            // don't inherit the switch.
            LocalManageUtil.saveSelectLanguage(app.app, 1)
            RestaurantApplication.language = 1
        }
    }

    @Test
    fun theNewsNoticeSwitchToastsItsState() {
        launchToMain()
        app.click("Me")
        app.click("tvSetting")
        app.click("tvNewsNotice")
        app.click("tb_news_switch")
        val first = app.lastToast()
        app.click("tb_news_switch")
        // Comparing as a set lets the test pass whichever state the switch started in, while still
        // requiring the two toasts to differ.
        assertEquals(setOf("true", "false"), setOf(first, app.lastToast()))
    }

    @Test
    fun aboutUsOpensTheWebPageWhoseCallLinkDialsAndWhoseBridgeClosesIt() {
        launchToMain()
        app.click("Me")
        app.click("tvAboutUs")
        // The first page is closed by calling its registered JS interface directly, as the page
        // script would; onCancel must destroy it and leave the main screen on top.
        val cancelled = app.top as WebViewActivity
        (shadowOf(app.view("web_view") as WebView).getJavascriptInterface("jsInterface") as WebViewActivity.JSInterface).onCancel(5)
        app.settle()
        assertTrue(cancelled.isDestroyed && app.top is MainActivity)
        app.click("tvAboutUs")
        val page = app.top as WebViewActivity
        val web = app.view("web_view") as WebView
        assertEquals("About us", app.text("tvTitle"))
        assertEquals("https://www.about-page.example/home/about/xcx.html", shadowOf(web).lastLoadedUrl)
        // A minimal request, just enough to hand a link to the page's WebViewClient.
        fun link(url: String) = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // The client takes over tel links and dials the number with its spaces removed.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link("tel:012 345 678")))
        app.settle()
        assertEquals(Intent.ACTION_DIAL to "tel:012345678", app.outside.single().intent.let { it.action to it.data.toString() })
        // mailto links are also taken over and passed to ACTION_SENDTO unchanged.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link("mailto:help@shop.example")))
        app.settle()
        assertEquals(Intent.ACTION_SENDTO to "mailto:help@shop.example", app.outside.last().intent.let { it.action to it.data.toString() })
        (shadowOf(web).getJavascriptInterface("jsInterface") as WebViewActivity.JSInterface).onSuccess(5)
        app.settle()
        // onSuccess from the bridge closes the page with RESULT_OK and returns to the main screen.
        assertTrue(page.isDestroyed)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertTrue(app.top is MainActivity)
    }
}
