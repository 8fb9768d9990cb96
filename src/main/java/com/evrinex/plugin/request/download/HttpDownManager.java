package com.evrinex.plugin.request.download;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.evrinex.dbhelper.DownInfo;
import com.evrinex.plugin.request.util.DBRequestUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads files over HTTP into their DownInfo's save path. A download resumes where the file on
 * disk ends, asking the server for the rest with a Range header; a server that answers with the
 * whole file (200) starts the file over. Lengths and state are kept in the DownInfo and stored
 * through {@link DBRequestUtil} whenever the state changes.
 */
public class HttpDownManager {

    private static final String TAG = "HttpDownManager";
    private static final int BUFFER_SIZE = 8192;
    private static final int HTTP_PARTIAL_CONTENT = 206;
    private static final int HTTP_RANGE_NOT_SATISFIABLE = 416;

    private static volatile HttpDownManager instance;

    private final Context context;
    private final OkHttpClient client;
    /** Downloads now running, with their current HTTP call once it exists. */
    private final Map<DownLoadInfo, Call> running = new HashMap<>();
    /** Running downloads that stopDown asked to end. */
    private final Set<DownLoadInfo> stopping = new HashSet<>();

    private HttpDownManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static HttpDownManager getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpDownManager.class) {
                if (instance == null) {
                    instance = new HttpDownManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Starts or resumes a download; nothing happens while the same one is running. On a worker
     * thread (such as an IntentService's onHandleIntent) it runs on that thread and returns when
     * the download ends, so the service is not destroyed mid-download; on the main thread it runs
     * on a new thread.
     */
    public void startDown(final DownLoadInfo info) {
        synchronized (this) {
            if (running.containsKey(info)) {
                return;
            }
            running.put(info, null);
            stopping.remove(info);
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                download(info);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(task, TAG).start();
        } else {
            task.run();
        }
    }

    /** Stops a running download; its bytes are kept, so the next startDown resumes it. */
    public void stopDown(DownLoadInfo info) {
        Call call;
        synchronized (this) {
            if (!running.containsKey(info)) {
                return;
            }
            stopping.add(info);
            call = running.get(info);
        }
        if (call != null) {
            call.cancel();
        }
    }

    private void download(DownLoadInfo info) {
        DownInfo downInfo = info.getDownInfo();
        HttpDownOnNextListener<DownInfo> listener = info.getListener();
        try {
            listener.onStart();
            transfer(info, true);
        } catch (Exception e) {
            boolean stopped;
            synchronized (this) {
                stopped = stopping.contains(info);
            }
            Log.w(TAG, (stopped ? "stopped: " : "failed: ") + downInfo.getUrl(), e);
            downInfo.setStateInt(stopped ? DownLoadInfo.STATE_STOP : DownLoadInfo.STATE_ERROR);
            save(downInfo);
            listener.onError(e);
        } finally {
            synchronized (this) {
                running.remove(info);
                stopping.remove(info);
            }
        }
    }

    /**
     * @param mayRestart whether a refused resume may start the file over once
     */
    private void transfer(DownLoadInfo info, boolean mayRestart) throws IOException {
        DownInfo downInfo = info.getDownInfo();
        File file = new File(downInfo.getSavePath());
        long offset = file.exists() ? file.length() : 0;
        long known = downInfo.getCountLength();
        if (known > 0 && offset > known) {
            deleteFile(file);
            offset = 0;
        }
        if (known > 0 && offset == known) {
            finish(info, offset);
            return;
        }

        Request.Builder builder = new Request.Builder().url(downInfo.getUrl());
        if (offset > 0) {
            builder.header("Range", "bytes=" + offset + "-");
        }
        Call call = client.newCall(builder.build());
        synchronized (this) {
            if (stopping.contains(info)) {
                throw new IOException("Canceled");
            }
            running.put(info, call);
        }

        Response response = call.execute();
        try {
            if (response.code() == HTTP_RANGE_NOT_SATISFIABLE && offset > 0) {
                // Nothing lies after offset: the file is complete if the server's size says so.
                long total = totalFromContentRange(response.header("Content-Range"));
                if (total == offset) {
                    finish(info, offset);
                    return;
                }
                if (mayRestart) {
                    response.close();
                    deleteFile(file);
                    downInfo.setCountLength(0L);
                    transfer(info, false);
                    return;
                }
            }
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + downInfo.getUrl());
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("Empty body for " + downInfo.getUrl());
            }
            boolean append = offset > 0 && response.code() == HTTP_PARTIAL_CONTENT;
            long contentLength = body.contentLength();
            long total;
            if (append) {
                total = totalFromContentRange(response.header("Content-Range"));
                if (total < 0 && contentLength >= 0) {
                    total = offset + contentLength;
                }
            } else {
                offset = 0;
                total = contentLength;
            }

            downInfo.setCountLength(total > 0 ? total : 0L);
            downInfo.setReadLength(offset);
            downInfo.setStateInt(DownLoadInfo.STATE_DOWN);
            save(downInfo);

            File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.exists()) {
                throw new IOException("Cannot create " + parent);
            }
            HttpDownOnNextListener<DownInfo> listener = info.getListener();
            long read = offset;
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    read += count;
                    downInfo.setReadLength(read);
                    // The call with readLength == countLength comes from finish, once the file
                    // is closed.
                    if (total > 0 && read < total) {
                        listener.updateProgress(read, total);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (total > 0 && read != total) {
                throw new IOException("Got " + read + " of " + total + " bytes from " + downInfo.getUrl());
            }
            finish(info, read);
        } finally {
            response.close();
        }
    }

    private void finish(DownLoadInfo info, long length) {
        DownInfo downInfo = info.getDownInfo();
        HttpDownOnNextListener<DownInfo> listener = info.getListener();
        downInfo.setReadLength(length);
        downInfo.setCountLength(length);
        downInfo.setStateInt(DownLoadInfo.STATE_FINISH);
        save(downInfo);
        listener.updateProgress(length, length);
        listener.onNext(downInfo);
        listener.onComplete();
    }

    /** The size after "/" in a Content-Range header such as "bytes 100-199/200", or -1. */
    private static long totalFromContentRange(String contentRange) {
        if (contentRange == null) {
            return -1;
        }
        int slash = contentRange.lastIndexOf('/');
        if (slash < 0) {
            return -1;
        }
        try {
            return Long.parseLong(contentRange.substring(slash + 1).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void deleteFile(File file) {
        if (file.exists() && !file.delete()) {
            Log.w(TAG, "cannot delete " + file);
        }
    }

    private void save(DownInfo downInfo) {
        try {
            DBRequestUtil.insertOrReplaceDownInfo(context, downInfo);
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot store download state", e);
        }
    }
}
