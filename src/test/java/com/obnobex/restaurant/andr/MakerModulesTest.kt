/*
 * Checks helper modules on their own, without launching the app: the response-envelope handling in
 * RxHelper.handleResult, SystemTool's version comparison, and BdDistance's distance with its unit
 * formatting.
 */
package com.obnobex.restaurant.andr

import android.os.Looper
import com.evrinex.base.ActivityLifeCycleEvent
import com.evrinex.base.util.SystemTool
import com.evrinex.plugin.request.rx.ApiException
import com.evrinex.plugin.request.rx.BaseResponse
import com.evrinex.plugin.request.rx.RxHelper
import com.jointem.baidu_lbs.util.BdDistance
import io.reactivex.Flowable
import io.reactivex.subjects.BehaviorSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MakerModulesTest {

    /**
     * Wraps a BaseResponse with the given code, data and message "message <code>" in a Flowable,
     * composes handleResult with a fresh lifecycle subject and subscribes a test subscriber. The
     * loop sleeps 10 ms and idles Robolectric's main looper until the stream ends, so events
     * delivered through the main looper arrive.
     */
    private fun <T> unwrap(code: String, data: T?, lifecycle: BehaviorSubject<ActivityLifeCycleEvent> = BehaviorSubject.create()) =
        Flowable.just(BaseResponse<T>().apply { this.code = code; msg = "message $code"; this.data = data })
            .compose(RxHelper.handleResult<T>(lifecycle)).test()
            .also { while (!it.isTerminated) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() } }

    @Test
    fun envelopeGivesDataOnSuccessAndItsCodeOtherwise() {
        // Code "200" emits the data and completes. Code "200" with null data completes with no
        // value. Code 100008 emits nothing and fails.
        unwrap("200", "shops").assertValue("shops").assertComplete()
        unwrap<String>("200", null).assertNoValues().assertComplete()
        val failed = unwrap("100008", "ignored").assertNoValues()
        // The failure is an ApiException carrying the envelope's code and msg.
        val error = failed.errors().single() as ApiException
        assertEquals("100008", error.code)
        assertEquals("message 100008", error.message)
    }

    @Test
    fun versionsCompareNumericallyPartByPart() {
        // Parts compare as numbers, so 9 < 10 makes 1.10.0 newer. A missing part counts like 0, so
        // 1.2.0 is not newer than 1.2. A null new version gives false.
        assertTrue(SystemTool.hasNewVersion("1.9.3", "1.10.0"))
        assertFalse(SystemTool.hasNewVersion("1.10.0", "1.9.3"))
        assertFalse(SystemTool.hasNewVersion("1.2", "1.2.0"))
        assertTrue(SystemTool.hasNewVersion("1.2", "1.2.1"))
        assertFalse(SystemTool.hasNewVersion("1.0", null))
    }

    @Test
    fun distanceIsTheGreatCircleAndReadsInMetresOrKilometres() {
        val d = BdDistance.getInstance()
        // Phnom Penh to Siem Reap, about 230 km apart
        val km = d.getDistance(104.9282, 11.5564, 103.8600, 13.3671) / 1000
        assertTrue("was $km", km in 228.0..236.0)
        assertEquals(0.0, d.getDistance(104.9, 11.5, 104.9, 11.5), 1e-9)
        // Below a kilometre the text is whole metres; 1250 reads as 1.25km.
        assertEquals("850m", d.transUnit(850.0))
        assertEquals("1.25km", d.transUnit(1250.0))
    }
}
