package com.evrinex.base.util

import android.content.Context
import com.evrinex.base.view.CustomToast

/*
 * Forms of the BaseExtension.kt helpers that the app calls differently. They live in a file of
 * their own because each has the same JVM signature as its BaseExtension.kt counterpart.
 */

/**
 * Plain-call form of Context.showToast(message): showToast(context, "text").
 */
fun showToast(context: Context, message: String) {
    CustomToast(context, message).show()
}

/**
 * Screen width in pixels, as a property: context.screenW.
 */
val Context.screenW: Int
    get() = this.resources.displayMetrics.widthPixels

/**
 * Null counts as empty, so this returns false for both a null and an empty collection.
 */
fun <T> Collection<T>?.isNotEmptyAny(): Boolean {
    return this != null && !this.isEmpty()
}
