package com.evrinex.plugin.request.download;

import com.evrinex.dbhelper.DownInfo;

/**
 * One download: its stored record (URL, save path, lengths, state) and its listener.
 */
public class DownLoadInfo {

    /** Values of {@link DownInfo#getStateInt()}. */
    public static final int STATE_START = 0;
    public static final int STATE_DOWN = 1;
    public static final int STATE_STOP = 2;
    public static final int STATE_ERROR = 3;
    public static final int STATE_FINISH = 4;

    private final DownInfo downInfo;
    private final HttpDownOnNextListener<DownInfo> listener;

    public DownLoadInfo(DownInfo downInfo, HttpDownOnNextListener<DownInfo> listener) {
        this.downInfo = downInfo;
        this.listener = listener;
    }

    public DownInfo getDownInfo() {
        return downInfo;
    }

    public HttpDownOnNextListener<DownInfo> getListener() {
        return listener;
    }
}
