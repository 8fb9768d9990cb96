/*
 * Context helpers that show a CustomToast from a string resource or text and read the screen size
 * in pixels, plus a null-safe non-empty collection check.
 */
package com.evrinex.base.util

import android.content.Context
import com.evrinex.base.view.CustomToast

fun Context.showToast(resId: Int) {
    val customToast = CustomToast(this, resId)
    customToast.show()
}

@JvmOverloads
fun Context.showToast(message: String) {
    val customToast = CustomToast(this, message)
    customToast.show()
}

fun Context.getScreenW(): Int {
    return this.resources.displayMetrics.widthPixels
}

fun Context.getScreenH(): Int {
    return this.resources.displayMetrics.heightPixels
}

/**
 * Null and empty collections both return false.
 */
fun <T> isNotEmptyAny(list: Collection<T>?): Boolean {
    if (list == null) {
        return false
    }
    return !list.isEmpty()
}
