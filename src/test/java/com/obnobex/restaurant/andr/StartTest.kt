/*
 * Runs the app through start-up in a test harness. One test goes from launch through three guide
 * swipes and the tvExperience tap to MainActivity, then checks the home lists. The other stores a
 * user whose tokens are not-the-token before launch and waits for the app's user info to become
 * null.
 */
package com.obnobex.restaurant.andr

import android.support.v7.widget.RecyclerView
import com.evrinex.dbhelper.GreenDaoManager
import com.evrinex.dbhelper.UserInfo
import com.obnobex.restaurant.andr.activity.GuideActivity
import com.obnobex.restaurant.andr.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {

    @Test
    fun launcherLeadsThroughTheGuideToTheFilledHomeTab() {
        app.launch()
        assertTrue(app.top is GuideActivity)
        repeat(3) { app.swipe("viewPager", true) }
        app.click("tvExperience")
        assertTrue(app.top is MainActivity)
        // The list fills later, so waitFor polls; a missing adapter counts as zero.
        assertTrue(app.waitFor { (app.view("ptr_recycler_like") as RecyclerView).adapter?.itemCount ?: 0 > 0 })
        assertEquals(8, (app.view("ptr_home_category") as RecyclerView).adapter!!.itemCount)
        assertTrue(app.describeScreen().contains("Mekong Riverside Kitchen"))
    }

    @Test
    fun aStoredSessionWithAWrongTokenIsEndedOnStart() {
        val user = UserInfo().apply {
            id = UserInfo.SINGLE_USER_ID
            uidAndTokens = UserInfo.UidAndTokens().apply { user_id = "1"; tokens = "not-the-token" }
        }
        // Stored before launchToMain, so start-up finds this user already saved.
        GreenDaoManager.getInstance(app.app).daoSession.userInfoDao.insertOrReplace(user)
        launchToMain()
        assertTrue(app.waitFor { RestaurantApplication.getUserInfo() == null })
    }
}
