package com.obnobex.restaurant.andr.utils;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;

/**
 * Picker filter for GIFs: a GIF smaller than minWidth x minHeight pixels or larger than
 * maxSizeBytes cannot be picked. Other image types pass.
 */
public class GifSizeFilter extends Filter {

    private final int mMinWidth;
    private final int mMinHeight;
    private final int mMaxSize;

    public GifSizeFilter(int minWidth, int minHeight, int maxSizeBytes) {
        mMinWidth = minWidth;
        mMinHeight = minHeight;
        mMaxSize = maxSizeBytes;
    }

    @Override
    protected Set<MimeType> constraintTypes() {
        return Collections.singleton(MimeType.GIF);
    }

    @Override
    public IncapableCause filter(Context context, Item item) {
        if (!item.isGif()) {
            return null;
        }
        // Only the image bounds are decoded, not the pixels. An unreadable file counts as 0 x 0.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(item.getContentUri())) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            options.outWidth = 0;
            options.outHeight = 0;
        }
        if (options.outWidth < mMinWidth || options.outHeight < mMinHeight || item.size > mMaxSize) {
            return new IncapableCause(String.format(Locale.US,
                    "GIF: at least %dx%d pixels, at most %.1f MB",
                    mMinWidth, mMinHeight, mMaxSize / (float) (K * K)));
        }
        return null;
    }
}
