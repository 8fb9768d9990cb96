package com.evrinex.plugin.request.download;

/**
 * Callbacks of one download, called on the download's thread: onStart, then updateProgress as
 * bytes arrive (the last call has readLength == countLength), then onNext with the result and
 * onComplete. A failure calls onError instead of the last three.
 *
 * @param <T> type of the result handed to onNext
 */
public abstract class HttpDownOnNextListener<T> {

    /** The finished download's result. */
    public abstract void onNext(T t);

    /** The download begins. */
    public abstract void onStart();

    /** The download has finished. */
    public abstract void onComplete();

    /**
     * Bytes saved so far, out of the total.
     *
     * @param readLength  bytes in the file
     * @param countLength size of the whole file
     */
    public abstract void updateProgress(long readLength, long countLength);

    /** The download failed or was stopped; the bytes saved so far are kept for a resume. */
    public void onError(Throwable e) {
    }
}
