/*
 * Empty singleton with no members; referencing it creates the object but does nothing else.
 */
package com.obnobex.restaurant.andr.pay.easypay

object EasyPayUtil
