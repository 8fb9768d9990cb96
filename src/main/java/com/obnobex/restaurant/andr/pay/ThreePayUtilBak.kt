/*
 * Declares an empty singleton object with no members.
 */
package com.obnobex.restaurant.andr.pay

object ThreePayUtilBak
