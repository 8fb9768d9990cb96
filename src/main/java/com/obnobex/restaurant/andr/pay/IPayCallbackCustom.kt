/*
 * Receives a payment's outcome; fail() without a message passes "fail".
 */
package com.obnobex.restaurant.andr.pay

interface IPayCallbackCustom {
    fun fail(message: String)

    fun fail() {
        fail("fail")
    }

    fun success()

    fun cancel()
}
