/*
 * Builds a toast once and replaces its default view with a centred white 14sp label on a rounded,
 * partly transparent black box; show can be called again on the same toast.
 */
package com.evrinex.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A short toast in the middle of the screen: white text on a dark rounded box.
 */
public class CustomToast {

    private final Toast toast;

    public CustomToast(Context context, int resId) {
        this(context, context.getString(resId));
    }

    public CustomToast(Context context, String message) {
        // The application context keeps the toast from holding on to an activity; the given
        // context is used when none is returned.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        toast = Toast.makeText(appContext, message, Toast.LENGTH_SHORT);

        float density = appContext.getResources().getDisplayMetrics().density;
        TextView textView = new TextView(appContext);
        textView.setText(message);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        // Padding and corner radius are in dp scaled by density, e.g. density 2 gives 32px by 20px
        // padding and a 12px radius.
        int horizontal = (int) (16 * density);
        int vertical = (int) (10 * density);
        textView.setPadding(horizontal, vertical, horizontal, vertical);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(6 * density);
        textView.setBackground(background);

        toast.setView(textView);
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    public void show() {
        toast.show();
    }
}
