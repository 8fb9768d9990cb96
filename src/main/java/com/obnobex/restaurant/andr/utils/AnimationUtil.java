package com.obnobex.restaurant.andr.utils;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides a bottom bar (the shop page's cart bar) in and out by a given height.
 */
public class AnimationUtil {

    /**
     * Slides the view up from heightPx below its place into its place.
     */
    public static Animation createInAnimation(Context context, int heightPx) {
        TranslateAnimation in = new TranslateAnimation(0, 0, heightPx, 0);
        in.setDuration(duration(context));
        in.setFillAfter(true);
        return in;
    }

    /**
     * Slides the view down by heightPx and keeps it there, out of sight below the screen edge.
     */
    public static Animation createOutAnimation(Context context, int heightPx) {
        TranslateAnimation out = new TranslateAnimation(0, 0, 0, heightPx);
        out.setDuration(duration(context));
        out.setFillAfter(true);
        return out;
    }

    private static long duration(Context context) {
        return context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }
}
