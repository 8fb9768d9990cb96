/*
 * Builds each confirm dialog in code, with no layout file, and keeps the views of the latest one
 * in the singleton's fields, so every chained setter and showNoteTip acts on that most recent
 * dialog. buildSimpleDialog first closes any dialog still showing, then builds and stores the new
 * one, and the setters only change the text, colours and backgrounds of the stored views. Calls
 * therefore belong in the order build, then restyle; a later build replaces the views the setters
 * reach.
 */
package com.evrinex.base.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Simple confirm dialogs: a message, an optional note line and two buttons. buildSimpleDialog
 * shows the dialog at once; the setters after it restyle the dialog just shown, so they chain:
 * {@code getInstance().buildSimpleDialog(...).setSureText(...).setCancelText(...)}.
 * Either button closes the dialog and then calls the callback with the dialog's tag.
 */
public class AlertDialogHelper {

    private static volatile AlertDialogHelper instance;

    /**
     * Latest dialog built, whether shown or not; replaced on each build and never cleared.
     */
    private Dialog dialog;
    private TextView tvMessage;
    private TextView tvNoteTip;
    private TextView tvCancel;
    private TextView tvSure;

    private AlertDialogHelper() {
    }

    public static AlertDialogHelper getInstance() {
        if (instance == null) {
            synchronized (AlertDialogHelper.class) {
                if (instance == null) {
                    instance = new AlertDialogHelper();
                }
            }
        }
        return instance;
    }

    /** Shows a dialog whose tag is the message itself. */
    public AlertDialogHelper buildSimpleDialog(Context context, String msg, IDialogCallBack callBack) {
        return buildSimpleDialog(context, msg, msg, callBack);
    }

    /**
     * Shows a dialog with msg and the buttons Cancel and OK. tag is passed back to
     * callBack.onSure / onCancel, so one callback can tell several dialogs apart. A dialog still
     * open from an earlier call is closed first.
     */
    public AlertDialogHelper buildSimpleDialog(Context context, String msg, final String tag, final IDialogCallBack callBack) {
        // Only one dialog is tracked, so an earlier one left open would stay on screen where no
        // setter could reach it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        final Dialog newDialog = new Dialog(context);
        newDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back key and outside taps are ignored, so pressing one of the two buttons is the only
        // way to close the dialog.
        newDialog.setCancelable(false);
        newDialog.setCanceledOnTouchOutside(false);

        // Sizes below are in dp times density; at density 2 the padding is 40 px on three sides
        // and 20 px at the bottom.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        content.setBackground(background);
        content.setPadding(padding, padding, padding, padding / 2);

        tvMessage = new TextView(context);
        tvMessage.setText(msg);
        tvMessage.setTextColor(0xFF333333);
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvMessage.setGravity(Gravity.CENTER);
        content.addView(tvMessage, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        tvNoteTip = new TextView(context);
        tvNoteTip.setTextColor(0xFF999999);
        tvNoteTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tvNoteTip.setGravity(Gravity.CENTER);
        // Hidden until showNoteTip makes it visible; GONE takes no space, so the message sits
        // straight above the buttons.
        tvNoteTip.setVisibility(View.GONE);
        LinearLayout.LayoutParams noteParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        noteParams.topMargin = (int) (10 * density);
        content.addView(tvNoteTip, noteParams);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = padding;
        content.addView(buttons, buttonsParams);

        tvCancel = createButton(context, context.getString(android.R.string.cancel), 0xFF666666, density);
        tvSure = createButton(context, context.getString(android.R.string.ok), 0xFF1E88E5, density);
        int buttonMargin = (int) (5 * density);
        // Width 0 with weight 1 on both buttons splits the row into two equal halves; each is 40
        // dp tall, 80 px at density 2.
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(0, (int) (40 * density), 1);
        cancelParams.rightMargin = buttonMargin;
        LinearLayout.LayoutParams sureParams = new LinearLayout.LayoutParams(0, (int) (40 * density), 1);
        sureParams.leftMargin = buttonMargin;
        buttons.addView(tvCancel, cancelParams);
        buttons.addView(tvSure, sureParams);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the dialog captured here, not the field, so a tap on a dialog that is
                // no longer the latest still closes its own window; the callback runs after the
                // close.
                newDialog.dismiss();
                if (callBack != null) {
                    callBack.onCancel(tag);
                }
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newDialog.dismiss();
                if (callBack != null) {
                    callBack.onSure(tag);
                }
            }
        });

        newDialog.setContentView(content);
        Window window = newDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Width is 80 percent of the screen width, truncated to int, so a 1080 px wide screen
            // gives 864 px; the height follows the content.
            window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Stored before the show check, so the setters reach it even when it is never shown.
        dialog = newDialog;
        // Any Context that is not an Activity is shown; an Activity that is finishing gets no
        // dialog, though the views are still built and stored.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            newDialog.show();
        }
        return this;
    }

    /**
     * Each button is a TextView with a light grey rounded background; its size comes from the
     * layout params the caller adds it with.
     */
    private static TextView createButton(Context context, String text, int textColor, float density) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(textColor);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFF2F2F2);
        background.setCornerRadius(4 * density);
        button.setBackground(background);
        return button;
    }

    public AlertDialogHelper setCancelText(String text) {
        // Null before the first build, so a call then changes nothing; every setter returns this
        // for chaining either way.
        if (tvCancel != null) {
            tvCancel.setText(text);
        }
        return this;
    }

    public AlertDialogHelper setSureText(String text) {
        if (tvSure != null) {
            tvSure.setText(text);
        }
        return this;
    }

    public AlertDialogHelper setCancelBackground(Drawable drawable) {
        if (tvCancel != null) {
            tvCancel.setBackground(drawable);
        }
        return this;
    }

    public AlertDialogHelper setCancelTextColor(int color) {
        if (tvCancel != null) {
            tvCancel.setTextColor(color);
        }
        return this;
    }

    public AlertDialogHelper setSureBackGround(Drawable drawable) {
        if (tvSure != null) {
            tvSure.setBackground(drawable);
        }
        return this;
    }

    public AlertDialogHelper setSureTextColor(int color) {
        if (tvSure != null) {
            tvSure.setTextColor(color);
        }
        return this;
    }

    /** Shows the note line under the message and returns it, so the caller can fill it. */
    public TextView showNoteTip() {
        // There is no null check here, so this needs an earlier buildSimpleDialog call; the
        // returned view belongs to the latest dialog.
        tvNoteTip.setVisibility(View.VISIBLE);
        return tvNoteTip;
    }
}
