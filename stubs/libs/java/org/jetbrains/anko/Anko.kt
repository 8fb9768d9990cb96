// Stand-in for Anko commons (org.jetbrains.anko): starting activities with extras, dip, find, textColor.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.support.annotation.IdRes
import android.view.View
import android.widget.TextView
import org.jetbrains.anko.internals.AnkoInternals

/** Starts activity [T]; each pair becomes an Intent extra of the value's type. */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)

/** Starts activity [T] for a result with [requestCode]; each pair becomes an Intent extra. */
inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivityForResult(this, T::class.java, requestCode, params)

/** [value] density-independent pixels in pixels. */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

/** The descendant view with [id], which must exist. */
@Suppress("UNCHECKED_CAST")
inline fun <reified T : View> View.find(@IdRes id: Int): T = findViewById<View>(id) as T

/** The text colour (read as the current text colour). */
var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)
