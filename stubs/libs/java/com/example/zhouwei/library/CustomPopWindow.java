// Stand-in for CustomPopWindow (com.example.zhouwei.library): a builder around android.widget.PopupWindow.
package com.example.zhouwei.library;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A focusable PopupWindow showing the given view, dismissed by a touch outside it or the back
 * key. With the background dark option the activity window's alpha is lowered while it shows and
 * set back to 1 when it is dismissed.
 */
public class CustomPopWindow {

    private final Context mContext;
    private final View mContentView;
    private final int mWidth;
    private final int mHeight;
    private final boolean mIsBackgroundDark;
    private final float mBackgroundDarkValue;
    private final int mAnimationStyle;
    private PopupWindow mPopupWindow;
    private Window mDimmedWindow;

    private CustomPopWindow(PopupWindowBuilder builder) {
        mContext = builder.mContext;
        mContentView = builder.mContentView;
        mWidth = builder.mWidth;
        mHeight = builder.mHeight;
        mIsBackgroundDark = builder.mIsBackgroundDark;
        mBackgroundDarkValue = builder.mBackgroundDarkValue;
        mAnimationStyle = builder.mAnimationStyle;
    }

    private PopupWindow build() {
        mPopupWindow = new PopupWindow(mContentView, mWidth, mHeight);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (mAnimationStyle != -1) {
            mPopupWindow.setAnimationStyle(mAnimationStyle);
        }
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                restoreBackground();
            }
        });
        return mPopupWindow;
    }

    public CustomPopWindow showAtLocation(View parent, int gravity, int x, int y) {
        if (mPopupWindow != null) {
            darkenBackground();
            mPopupWindow.showAtLocation(parent, gravity, x, y);
        }
        return this;
    }

    public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff, int gravity) {
        if (mPopupWindow != null) {
            darkenBackground();
            mPopupWindow.showAsDropDown(anchor, xOff, yOff, gravity);
        }
        return this;
    }

    /** Dismisses the popup (the library's own spelling). */
    public void dissmiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            restoreBackground();
        }
    }

    private void darkenBackground() {
        if (!mIsBackgroundDark) {
            return;
        }
        Activity activity = findActivity(mContext);
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = mBackgroundDarkValue;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(lp);
        mDimmedWindow = window;
    }

    private void restoreBackground() {
        if (mDimmedWindow == null) {
            return;
        }
        WindowManager.LayoutParams lp = mDimmedWindow.getAttributes();
        lp.alpha = 1.0f;
        mDimmedWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDimmedWindow.setAttributes(lp);
        mDimmedWindow = null;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static class PopupWindowBuilder {
        private final Context mContext;
        private View mContentView;
        private int mWidth = WindowManager.LayoutParams.WRAP_CONTENT;
        private int mHeight = WindowManager.LayoutParams.WRAP_CONTENT;
        private boolean mIsBackgroundDark;
        private float mBackgroundDarkValue = 0.7f;
        private int mAnimationStyle = -1;

        public PopupWindowBuilder(Context context) {
            mContext = context;
        }

        /**
         * Only a View can be given here, and the builder has no focus, outside-touch or
         * dismiss-listener options; the library's builder also takes a layout resource id in
         * setView and offers setFocusable, setOutsideTouchable and a dismiss listener, while this
         * stub always makes the popup focusable and outside-touchable.
         */
        public PopupWindowBuilder setView(View view) {
            mContentView = view;
            return this;
        }

        public PopupWindowBuilder size(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        public PopupWindowBuilder enableBackgroundDark(boolean isDark) {
            mIsBackgroundDark = isDark;
            return this;
        }

        public PopupWindowBuilder setAnimationStyle(int animationStyle) {
            mAnimationStyle = animationStyle;
            return this;
        }

        public PopupWindowBuilder setBgDarkAlpha(float darkValue) {
            mBackgroundDarkValue = darkValue;
            return this;
        }

        public CustomPopWindow create() {
            CustomPopWindow popWindow = new CustomPopWindow(this);
            popWindow.build();
            return popWindow;
        }
    }
}
