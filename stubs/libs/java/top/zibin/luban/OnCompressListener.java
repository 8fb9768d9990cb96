// Stand-in for Luban (top.zibin.luban): callbacks of an asynchronous compression.
package top.zibin.luban;

import java.io.File;

/** Told, on the main thread, when a compression starts and how it ended. */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
