// Stand-in for Luban (top.zibin.luban): image compression to a smaller JPEG.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Compresses image files: files no larger than {@code ignoreBy} KB are returned unchanged; others
 * are decoded with a power-of-two {@code inSampleSize} (longest side brought to at most 1280 px),
 * turned upright from their EXIF orientation, and written as a JPEG at quality 60 (PNG when
 * {@code setFocusAlpha(true)} and the image has transparency) into the app's cache directory.
 */
public final class Luban {

    private static final String DEFAULT_DISK_CACHE_DIR = "luban_disk_cache";
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context mContext;
        private final List<String> mPaths = new ArrayList<>();
        private int mLeastCompressSizeKb = 100;
        private boolean mFocusAlpha;
        private OnCompressListener mListener;

        Builder(Context context) {
            mContext = context;
        }

        public Builder load(String path) {
            mPaths.add(path);
            return this;
        }

        /** Files of at most {@code size} KB are not compressed. */
        public Builder ignoreBy(int size) {
            mLeastCompressSizeKb = size;
            return this;
        }

        /** Whether to keep transparency (writing PNG) for images that have it. */
        public Builder setFocusAlpha(boolean focusAlpha) {
            mFocusAlpha = focusAlpha;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            mListener = listener;
            return this;
        }

        /** Compresses {@code path} on the calling thread and returns the resulting file. */
        public File get(String path) throws IOException {
            return compress(path);
        }

        /**
         * Compresses every loaded path on a background thread; for each, the listener's onStart,
         * then onSuccess or onError, are called on the main thread.
         */
        public void launch() {
            final Handler main = new Handler(Looper.getMainLooper());
            final OnCompressListener listener = mListener;
            final List<String> paths = new ArrayList<>(mPaths);
            if (paths.isEmpty() && listener != null) {
                main.post(() -> listener.onError(new NullPointerException("image file cannot be null")));
                return;
            }
            // Each path gets its own thread, so with several paths the results can finish and be
            // reported in any order; real Luban compresses them one after another on a serial
            // executor.
            for (final String path : paths) {
                main.post(() -> {
                    if (listener != null) {
                        listener.onStart();
                    }
                    Thread worker = new Thread(() -> {
                        try {
                            final File result = compress(path);
                            main.post(() -> {
                                if (listener != null) {
                                    listener.onSuccess(result);
                                }
                            });
                        } catch (final Throwable e) {
                            main.post(() -> {
                                if (listener != null) {
                                    listener.onError(e);
                                }
                            });
                        }
                    }, "Luban");
                    worker.start();
                });
            }
        }

        private File compress(String path) throws IOException {
            if (path == null) {
                throw new IOException("image path is null");
            }
            File source = new File(path);
            if (!source.isFile()) {
                throw new IOException("no image file at " + path);
            }
            if (source.length() <= (long) mLeastCompressSizeKb * 1024L) {
                return source;
            }

            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            int width = bounds.outWidth;
            int height = bounds.outHeight;
            if (width <= 0 || height <= 0) {
                throw new IOException("not a decodable image: " + path);
            }
            int sampleSize = 1;
            // Doubles the sample size until the longest side is at most 1280 px: a 4000 x 3000
            // image goes 4000 > 1280, 2000 > 1280, then 1000, so sampleSize is 4. Real Luban
            // chooses its sample size from the side ratio and other size thresholds instead.
            while (Math.max(width, height) / sampleSize > MAX_SIDE) {
                sampleSize *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                throw new IOException("could not decode " + path);
            }
            bitmap = rotateFromExif(path, bitmap);

            boolean keepAlpha = mFocusAlpha && bitmap.hasAlpha();
            File target = newTargetFile(keepAlpha ? ".png" : ".jpg");
            FileOutputStream out = new FileOutputStream(target);
            try {
                boolean ok = bitmap.compress(keepAlpha ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                        QUALITY, out);
                if (!ok) {
                    throw new IOException("could not encode " + path);
                }
            } finally {
                out.close();
                bitmap.recycle();
            }
            return target;
        }

        private static Bitmap rotateFromExif(String path, Bitmap bitmap) {
            int degrees;
            try {
                int orientation = new ExifInterface(path).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degrees = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degrees = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degrees = 270;
                        break;
                    default:
                        degrees = 0;
                        break;
                }
            } catch (IOException | RuntimeException e) {
                degrees = 0;
            }
            if (degrees == 0) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            return rotated;
        }

        private File newTargetFile(String suffix) throws IOException {
            File base = mContext.getExternalCacheDir();
            // Falls back to the internal cache when there is no external cache directory; real
            // Luban uses only the external cache directory.
            if (base == null) {
                base = mContext.getCacheDir();
            }
            File dir = new File(base, DEFAULT_DISK_CACHE_DIR);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            return new File(dir, System.currentTimeMillis() + "" + (new Random().nextInt(9000) + 1000) + suffix);
        }
    }
}
