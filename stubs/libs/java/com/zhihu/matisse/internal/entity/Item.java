// Stand-in for Matisse (com.zhihu.matisse.internal.entity): one picked media item, as a filter sees it.
package com.zhihu.matisse.internal.entity;

import android.net.Uri;

/** A media item: its content Uri, MIME type and size in bytes. */
public class Item {
    public final String mimeType;
    public final Uri uri;
    public final long size;

    public Item(Uri uri, String mimeType, long size) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.size = size;
    }

    public Uri getContentUri() {
        return uri;
    }

    public boolean isGif() {
        return "image/gif".equals(mimeType);
    }
}
