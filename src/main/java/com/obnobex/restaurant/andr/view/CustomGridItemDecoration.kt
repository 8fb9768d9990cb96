package com.obnobex.restaurant.andr.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.obnobex.restaurant.andr.R

/**
 * Divider lines in one color for vertical lists, horizontal lists and grids. horizontalSpan is the
 * height in px of the lines between rows, verticalSpan the width in px of the lines between
 * columns (between the items of a horizontal list). There are no lines on the outer edges, except
 * after the last row (after the last item of a horizontal list) when showLastLine is true. The
 * color defaults to divider_gray.
 */
class CustomGridItemDecoration private constructor(
        color: Int,
        private val verticalSpan: Int,
        private val horizontalSpan: Int,
        private val showLastLine: Boolean
) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply {
        this.color = color
        style = Paint.Style.FILL
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = state.itemCount
        if (position == RecyclerView.NO_POSITION || count == 0) {
            outRect.set(0, 0, 0, 0)
            return
        }
        val layoutManager = parent.layoutManager
        if (layoutManager is LinearLayoutManager && layoutManager !is GridLayoutManager
                && layoutManager.orientation == LinearLayoutManager.HORIZONTAL) {
            // One row: lines only between the items.
            val right = if (position < count - 1 || showLastLine) verticalSpan else 0
            outRect.set(0, 0, right, 0)
            return
        }
        var spanCount = 1
        var column = 0
        var row = position
        var lastRow = count - 1
        if (layoutManager is GridLayoutManager) {
            spanCount = layoutManager.spanCount
            val lookup = layoutManager.spanSizeLookup
            column = lookup.getSpanIndex(position, spanCount)
            row = lookup.getSpanGroupIndex(position, spanCount)
            lastRow = lookup.getSpanGroupIndex(count - 1, spanCount)
        }
        // Every column gives up the same width, so the columns stay equally wide.
        val left = column * verticalSpan / spanCount
        val right = verticalSpan - (column + 1) * verticalSpan / spanCount
        val bottom = if (row < lastRow || showLastLine) horizontalSpan else 0
        outRect.set(left, 0, right, bottom)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val layoutManager = parent.layoutManager ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            // The decorated bounds less the child's own bounds are the offsets given above.
            val left = layoutManager.getDecoratedLeft(child).toFloat()
            val top = layoutManager.getDecoratedTop(child).toFloat()
            val right = layoutManager.getDecoratedRight(child).toFloat()
            val bottom = layoutManager.getDecoratedBottom(child).toFloat()
            val childLeft = (child.left - params.leftMargin).toFloat()
            val childTop = (child.top - params.topMargin).toFloat()
            val childRight = (child.right + params.rightMargin).toFloat()
            val childBottom = (child.bottom + params.bottomMargin).toFloat()
            if (childLeft > left) c.drawRect(left, top, childLeft, bottom, paint)
            if (right > childRight) c.drawRect(childRight, top, right, bottom, paint)
            if (childTop > top) c.drawRect(childLeft, top, childRight, childTop, paint)
            if (bottom > childBottom) c.drawRect(childLeft, childBottom, childRight, bottom, paint)
        }
    }

    class Builder(context: Context) {
        private var color = ContextCompat.getColor(context, R.color.divider_gray)
        private var verticalSpan = 0f
        private var horizontalSpan = 0f
        private var showLastLine = true

        fun setColor(color: Int): Builder {
            this.color = color
            return this
        }

        fun setVerticalSpan(span: Float): Builder {
            verticalSpan = span
            return this
        }

        fun setHorizontalSpan(span: Float): Builder {
            horizontalSpan = span
            return this
        }

        fun setShowLastLine(show: Boolean): Builder {
            showLastLine = show
            return this
        }

        fun build(): RecyclerView.ItemDecoration =
                CustomGridItemDecoration(color, verticalSpan.toInt(), horizontalSpan.toInt(), showLastLine)
    }
}
