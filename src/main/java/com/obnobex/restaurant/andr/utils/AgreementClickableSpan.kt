/*
 * Makes a span of text look and act like a link to the user agreement: it is drawn in the given
 * colour with no underline, and a tap opens WebViewActivity with the agreement URL, which carries
 * RestaurantApplication.language, and the agreement title.
 */
package com.obnobex.restaurant.andr.utils

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.RestaurantApplication
import com.obnobex.restaurant.andr.activity.WebViewActivity

import org.jetbrains.anko.startActivity

class AgreementClickableSpan(val context: Context, private val colorRes: Int = R.color.green_deep) : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint?) {
        // super applies the default link style first; the lines after it then override the
        // underline and the colour.
        super.updateDrawState(ds)
        ds?.isUnderlineText = false
        ds?.color = ContextCompat.getColor(context, colorRes)
    }

    override fun onClick(widget: View?) {
        context.startActivity<WebViewActivity>(
                "url" to "https://agreement.example/index/Index/index?language_type=${RestaurantApplication.language}",
                "title" to context.getString(R.string.agreement))
        if (widget is TextView) {
            widget.highlightColor = ContextCompat.getColor(context, android.R.color.transparent)
        }
    }
}
