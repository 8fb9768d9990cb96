package com.obnobex.restaurant.andr

import com.evrinex.dbhelper.GreenDaoManager
import com.evrinex.dbhelper.UserInfo
import com.evrinex.plugin.request.util.GsonUtils
import com.google.gson.JsonParser
import com.obnobex.restaurant.andr.utils.CipherUtils
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.StandInServer
import java.net.HttpURLConnection
import java.net.URL

/** Runs each test against a fresh backend stand-in and a freshly launched app, as a person starts it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var app: AppDriver

    @Before
    fun startApp() {
        StandIns.start()
        StandInServer.reset()
        RestaurantApplication.setUserInfo(null)
        app = AppDriver()
    }

    @After
    fun closeApp() {
        app.close()
        // each test's app installs its crash handler over the one before: start the next from none
        Thread.setDefaultUncaughtExceptionHandler(null)
    }

    /**
     * A session kept from an earlier login of the stand-in's demo account (855 12345678, password
     * 123456), as the app keeps it: the user in greenDAO. For jobs behind the login.
     */
    fun storeSession(mobile: String = "12345678", password: String = "123456"): UserInfo {
        val body = """{"area_code":"855","mobile":"$mobile","password":"${CipherUtils.md5(password)}"}"""
        val c = URL(System.getProperty("restaurant.api.base", "http://127.0.0.1:8089/") + "api/v1/login").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
        c.outputStream.use { it.write(body.toByteArray()) }
        val data = JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject["data"]
        val user = GsonUtils.getInstance().changeGsonToBean(data.toString(), UserInfo::class.java)
        user.id = UserInfo.SINGLE_USER_ID
        GreenDaoManager.getInstance(app.app).daoSession.userInfoDao.insertOrReplace(user)
        return user
    }

    /** From the launcher through the guide's four pages to the main screen. */
    fun launchToMain() {
        app.launch()
        app.waitFor { app.top is com.obnobex.restaurant.andr.activity.GuideActivity } // a slow getVersion reply holds the splash
        repeat(3) { app.swipe("viewPager", true) }
        app.click("tvExperience")
    }
}
