// Stand-in for Matisse (com.zhihu.matisse.filter): a rule that may refuse picked items.
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.util.Set;

/** Refuses items of its {@link #constraintTypes()} for which {@link #filter} gives a cause. */
public abstract class Filter {
    /** One kilo (bytes), for size limits such as {@code 5 * K * K}. */
    public static final int K = 1024;

    /** The MIME types this filter looks at. */
    protected abstract Set<MimeType> constraintTypes();

    /** Why {@code item} is refused, or null when it is accepted. */
    public abstract IncapableCause filter(Context context, Item item);
}
