/*
 * Produces RxJava tick streams: countDown emits one integer per second, the first at subscription,
 * and waitUtil maps a polled condition every 200 ms.
 */
package com.obnobex.restaurant.andr.utils

import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class RxUtil {
    companion object {
        fun countDown(time: Int = 0, reverse: Boolean = true): Observable<Int> {
            // Negative times are clamped, so countDown(-5) emits just 0.
            val counttime: Int = if (time < 0) 0 else time

            return Observable.interval(0, 1, TimeUnit.SECONDS)
                .map { aLong ->
                    if (reverse) {
                        (counttime - aLong).toInt()
                    } else
                        aLong.toInt()
                }.takeUntil {
                    // takeUntil also emits the matching item, so time 3 gives 3,2,1,0 reversed and
                    // 0,1,2,3 forward.
                    if (reverse)
                        it < 1
                    else
                        it > counttime - 1
                }
        }

        fun waitUtil(func: () -> Boolean = { true }) {
            val interval = Observable.interval(200, TimeUnit.MILLISECONDS).map {
                func()
            }
            val takeUntil = interval.takeUntil {
                func()
            }
        }
    }
}
