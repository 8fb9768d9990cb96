// Stand-in for the hedgehog rating bar (com.hedgehog.ratingbar): a row of tappable stars.
package com.hedgehog.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars drawn in code, starting with none filled. Touching star i (counted from 1) fills
 * stars 1..i, so the rating becomes i, and the listener is told.
 */
public class RatingBar extends View {

    /**
     * Star count, size and gap are fixed in this stub, while the library's bar takes its star
     * count and star size from XML attributes.
     */
    private static final int STAR_COUNT = 5;
    private static final int STAR_SIZE_DP = 28;
    private static final int STAR_GAP_DP = 8;

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mEmptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStarPath = new Path();
    private float mStarSize;
    private float mStarGap;
    private float mRating;
    private OnRatingChangeListener mOnRatingChangeListener;

    public RatingBar(Context context) {
        super(context);
        init();
    }

    /**
     * The attributes reach only View here, so XML settings for star count, size and star images do
     * nothing in this stub, unlike the library, which reads them.
     */
    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        mStarSize = STAR_SIZE_DP * density;
        mStarGap = STAR_GAP_DP * density;
        mFillPaint.setColor(Color.rgb(0xFF, 0xB4, 0x00));
        mFillPaint.setStyle(Paint.Style.FILL);
        mEmptyPaint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
        mEmptyPaint.setStyle(Paint.Style.FILL);
        setClickable(true);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        mOnRatingChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.round(STAR_COUNT * mStarSize + (STAR_COUNT - 1) * mStarGap) + getPaddingLeft() + getPaddingRight();
        int height = Math.round(mStarSize) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = getPaddingTop();
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (mStarSize + mStarGap);
            buildStar(left, top, mStarSize);
            canvas.drawPath(mStarPath, i < mRating ? mFillPaint : mEmptyPaint);
        }
    }

    private void buildStar(float left, float top, float size) {
        mStarPath.reset();
        float cx = left + size / 2f;
        float cy = top + size / 2f;
        float outer = size / 2f;
        float inner = outer * 0.4f;
        for (int k = 0; k < 10; k++) {
            double angle = Math.PI / 2 + k * Math.PI / 5;
            float r = (k % 2 == 0) ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy - (float) (r * Math.sin(angle));
            if (k == 0) {
                mStarPath.moveTo(x, y);
            } else {
                mStarPath.lineTo(x, y);
            }
        }
        mStarPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                int star = starAt(event.getX());
                if (star > 0) {
                    // Only whole stars are set in this stub; the library can also set half stars
                    // when half stars are enabled.
                    mRating = star;
                    invalidate();
                    if (mOnRatingChangeListener != null) {
                        mOnRatingChangeListener.onRatingChange(mRating);
                    }
                }
                performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** The star (1..5) under x, or 0 when x is left of the first star. */
    private int starAt(float x) {
        float offset = x - getPaddingLeft();
        if (offset < 0) {
            return 0;
        }
        int star = (int) (offset / (mStarSize + mStarGap)) + 1;
        return Math.min(star, STAR_COUNT);
    }

    /** Told the new number of filled stars. */
    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }
}
