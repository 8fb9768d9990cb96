/*
 * Lets the Matisse media picker load its images through Glide. Every method centre-crops to the
 * requested size, and only the thumbnail methods use a placeholder. Calls that use asBitmap show a
 * still image, and calls that use asGif animate. Because supportAnimatedGif returns true, Matisse
 * may request GIFs in animated form.
 */
package com.obnobex.restaurant.andr.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.engine.ImageEngine;

/**
 * @Package com.obnobex.restaurant.andr.utils
 * @ClassName: CustomGlideEngine
 */
public class CustomGlideEngine implements ImageEngine {
    /**
     * asBitmap decodes only a still frame, so GIF files also appear static here. override(resize,
     * resize) makes the thumbnail square.
     */
    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(placeholder)
                .override(resize, resize);
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(options)
                .into(imageView);
    }

    /**
     * asGif keeps the animation; a non-GIF URI makes Glide fail this load.
     */
    @Override
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(placeholder)
                .override(resize, resize);
        Glide.with(context)
                .asGif()
                .load(uri)
                .apply(options)
                .into(imageView);
    }

    /**
     * No asBitmap or asGif, so Glide picks the resource type itself. HIGH priority puts this
     * full-size preview ahead of thumbnail loads.
     */
    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .override(resizeX, resizeY)
                .priority(Priority.HIGH);
        Glide.with(context)
                .load(uri)
                .apply(options)
                .into(imageView);
    }

    /**
     * Same as loadImage but forced to an animated GIF, without raised priority.
     */
    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .override(resizeX, resizeY);

        Glide.with(context)
                .asGif()
                .load(uri)
                .apply(options)
                .into(imageView);
    }

    /**
     * Returning true tells Matisse it can use loadGifThumbnail and loadGifImage for GIFs.
     */
    @Override
    public boolean supportAnimatedGif() {
        return true;
    }
}
