package com.evrinex.plugin.request.rx;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evrinex.base.BaseActivity;
import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;

import io.reactivex.subscribers.ResourceSubscriber;
import retrofit2.HttpException;

/**
 * Subscriber of one request. With isShowProgressDialog it shows the activity's round progress
 * dialog when subscribed and dismisses it when the request ends. Data goes to {@link #_onNext},
 * every failure to {@link #_onError} with a code and a message for the user: the envelope's code
 * and msg for an {@link ApiException}, otherwise one of the codes below.
 *
 * @param <T> type of the reply's data
 */
public abstract class BaseSubscriber<T> extends ResourceSubscriber<T> {

    /** No connection, timeout or another I/O failure. */
    public static final String CODE_NETWORK_ERROR = "-1";
    /** The reply was not the expected JSON. */
    public static final String CODE_PARSE_ERROR = "-2";
    /** Any other failure. */
    public static final String CODE_UNKNOWN_ERROR = "-3";

    private static final String TAG = "BaseSubscriber";

    private final Context context;
    protected boolean isShowProgressDialog;

    /** A subscriber without progress dialog. */
    public BaseSubscriber(Context context) {
        this(context, false);
    }

    public BaseSubscriber(Context context, boolean isShowProgressDialog) {
        this.context = context;
        this.isShowProgressDialog = isShowProgressDialog;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isShowProgressDialog) {
            showProgressDialog(context);
        }
    }

    @Override
    public void onNext(T t) {
        _onNext(t);
    }

    @Override
    public void onError(Throwable e) {
        if (isShowProgressDialog) {
            dismissProgress();
        }
        if (e instanceof ApiException) {
            _onError(((ApiException) e).getCode(), e.getMessage());
        } else if (e instanceof JsonParseException || e instanceof MalformedJsonException) {
            _onError(CODE_PARSE_ERROR, "Data error, please try again later");
        } else if (e instanceof HttpException) {
            _onError(String.valueOf(((HttpException) e).code()), "Server error, please try again later");
        } else if (e instanceof IOException) {
            _onError(CODE_NETWORK_ERROR, "Network error, please check your connection");
        } else {
            _onError(CODE_UNKNOWN_ERROR, e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    @Override
    public void onComplete() {
        if (isShowProgressDialog) {
            dismissProgress();
        }
    }

    /** The reply's data; called only when data is not null. */
    protected abstract void _onNext(T t);

    /**
     * A failed request. This logs it; subclasses show the message.
     *
     * @param code    the envelope's code, an HTTP status, or one of the CODE_ constants
     * @param message text for the user
     */
    protected void _onError(String code, String message) {
        Log.w(TAG, "request failed: code=" + code + ", message=" + message);
    }

    /** Makes this subscriber dismiss the progress dialog when the request ends. */
    public void showProgress() {
        isShowProgressDialog = true;
    }

    /** Shows the round progress dialog of the given activity. */
    public void showProgressDialog(Context context) {
        if (context instanceof BaseActivity) {
            final BaseActivity activity = (BaseActivity) context;
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    activity.showRoundProcessDialog(true);
                }
            });
        }
    }

    /** Dismisses the round progress dialog of this subscriber's activity. */
    public void dismissProgress() {
        if (context instanceof BaseActivity) {
            final BaseActivity activity = (BaseActivity) context;
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    activity.dismissProcessDialog();
                }
            });
        }
    }

    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
