/*
 * Draws a two-state switch itself and keeps the state in toggleOn. A click flips the flag, asks
 * for a redraw and then hands the new value to the listener. onDraw reads the flag to pick the
 * track colour and which end the knob sits at.
 */
package com.evrinex.base.view.tooglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a round knob. A click flips it and reports the
 * new state to the {@link OnToggleChanged} listener. It starts off.
 */
public class ToggleButton extends View {

    /** Called after each click with the new state. */
    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private static final int COLOR_ON = 0xFF4CD964;
    private static final int COLOR_OFF = 0xFFE5E5E5;
    private static final int COLOR_KNOB = 0xFFFFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean toggleOn = false;
    private OnToggleChanged listener;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips before the listener runs, so the callback and the next draw both
                // see the new state.
                toggleOn = !toggleOn;
                invalidate();
                if (listener != null) {
                    listener.onToggle(toggleOn);
                }
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
        this.listener = onToggleChanged;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Prefers 50 by 30 dp; resolveSize keeps an exact size from the parent and shrinks to an
        // at-most limit, e.g. density 3 asks for 150 by 90 px.
        int width = resolveSize((int) (50 * density), widthMeasureSpec);
        int height = resolveSize((int) (30 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Padding can leave no room; drawing is then skipped rather than drawing inverted shapes.
        if (width <= 0 || height <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = height / 2f;
        track.set(left, top, left + width, top + height);
        paint.setColor(toggleOn ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(track, radius, radius, paint);

        // The knob sits inside the track with a gap of 6% of the height, at least 2px: height 90
        // gives radius 45 minus 5.4, i.e. 39.6.
        float knobRadius = radius - Math.max(2f, height * 0.06f);
        // The centre is one radius in from the right end when on, from the left end when off.
        float knobX = toggleOn ? left + width - radius : left + radius;
        paint.setColor(COLOR_KNOB);
        canvas.drawCircle(knobX, top + radius, knobRadius, paint);
    }
}
