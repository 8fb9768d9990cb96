/*
 * Empty singleton with no members, so referencing it holds no state and runs no code.
 */
package com.obnobex.restaurant.andr.pay.ali

object AliPayUtil
