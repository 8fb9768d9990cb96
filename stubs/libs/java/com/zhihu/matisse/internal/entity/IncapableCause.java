// Stand-in for Matisse (com.zhihu.matisse.internal.entity): why a filter refuses an item.
package com.zhihu.matisse.internal.entity;

/** The message shown when a filter refuses an item. */
public class IncapableCause {
    private final String mMessage;

    public IncapableCause(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
