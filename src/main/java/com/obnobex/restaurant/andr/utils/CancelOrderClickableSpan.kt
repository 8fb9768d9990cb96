/*
 * Styles a span as a coloured clickable region with no underline; tapping it starts nothing and
 * only makes the TextView's tap highlight transparent.
 */
package com.obnobex.restaurant.andr.utils

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import com.obnobex.restaurant.andr.R

class CancelOrderClickableSpan(val context: Context, private val colorRes: Int = R.color.green_deep) : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint?) {
        super.updateDrawState(ds)
        ds?.isUnderlineText = false
        ds?.color = ContextCompat.getColor(context, colorRes)
    }

    override fun onClick(widget: View?) {
        // The type check skips the highlight change when the span sits in a view that is not a
        // TextView.
        if (widget is TextView) {
            widget.highlightColor = ContextCompat.getColor(context, android.R.color.transparent)
        }
    }
}
