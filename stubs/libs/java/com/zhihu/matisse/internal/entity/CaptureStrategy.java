// Stand-in for Matisse (com.zhihu.matisse.internal.entity): where a photo taken from the picker is stored.
package com.zhihu.matisse.internal.entity;

/** Whether captured photos go to public storage, and the FileProvider authority that shares them. */
public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
