/*
 * Adds a tap-to-clear icon to a text field: init takes the right-hand drawable or a system cross,
 * sizes it and hides it. onFocusChange and onTextChanged then show it only while the field is
 * focused and holds text. A tap released over the icon empties the field, which hides the icon
 * again through onTextChanged.
 */
package com.evrinex.base.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An EditText with a clear icon at its end. The icon shows while the field has focus and text;
 * tapping it empties the field. The icon is the layout's drawableRight/drawableEnd, or a default
 * cross.
 */
public class ClearEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {

    /**
     * Kept while hidden, since hiding empties drawable slot 2.
     */
    private Drawable clearDrawable;
    /**
     * Last focus state, so onTextChanged knows whether to react.
     */
    private boolean hasFocus;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel);
        }
        if (clearDrawable != null) {
            // Fallback for a drawable with no intrinsic size: 40px text gives 48px.
            int size = (int) (getTextSize() * 1.2f);
            int width = clearDrawable.getIntrinsicWidth() > 0 ? clearDrawable.getIntrinsicWidth() : size;
            int height = clearDrawable.getIntrinsicHeight() > 0 ? clearDrawable.getIntrinsicHeight() : size;
            // setCompoundDrawables draws with these bounds as set, so they are needed.
            clearDrawable.setBounds(0, 0, width, height);
        }
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The hit strip lies between the inner edges of the total and the plain right padding,
            // e.g. width 300, total 60 and padding 10 give x from 240 to 290.
            boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                    && event.getX() < (getWidth() - getPaddingRight());
            if (touchable) {
                setText("");
                // Consumed so the superclass does not handle the tap as well.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        Editable text = getText();
        setClearIconVisible(hasFocus && text != null && text.length() > 0);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        // Unfocused edits leave the icon alone; onFocusChange recomputes it on the next focus
        // change.
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
