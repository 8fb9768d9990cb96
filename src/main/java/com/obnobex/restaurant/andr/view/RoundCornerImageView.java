/*
 * Clips the ImageView's normal drawing to a rounded rectangle covering the whole view while the
 * radius is positive; zero or less draws exactly as ImageView does. The setter redraws only when
 * the radius changes. onDraw rebuilds the path from the current size on every draw, so resizing
 * needs no extra handling.
 */
package com.obnobex.restaurant.andr.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn inside a rectangle with rounded corners; the radius is set in pixels with
 * setmBorderRadius (0, the default, draws square corners).
 */
public class RoundCornerImageView extends ImageView {

    private int mBorderRadius;
    /**
     * Reused across draws so that onDraw allocates nothing.
     */
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public RoundCornerImageView(Context context) {
        super(context);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setmBorderRadius(int borderRadius) {
        if (mBorderRadius != borderRadius) {
            mBorderRadius = borderRadius;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBorderRadius <= 0) {
            super.onDraw(canvas);
            return;
        }
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, mBorderRadius, mBorderRadius, Path.Direction.CW);
        // Restoring to the saved count removes the clip, so drawing that follows on the same
        // canvas is not clipped.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
