package com.obnobex.restaurant.andr

import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.StandInServer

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
    fun closeApp() = app.close()

    /** From the launcher through the guide's four pages to the main screen. */
    fun launchToMain() {
        app.launch()
        repeat(3) { app.swipe("viewPager", true) }
        app.click("tvExperience")
    }
}
