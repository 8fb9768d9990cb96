package com.evrinex.base.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.evrinex.base.BaseApplication;

import java.io.File;

public class SystemTool {

    private SystemTool() {
    }

    /**
     * Whether latest is a higher version than current. Versions are compared part by part as
     * numbers ("1.10.0" is above "1.9.3"; a missing part counts as 0, so "1.2" equals "1.2.0").
     * Non-digits inside a part are ignored. A null or empty version never counts as newer.
     */
    public static boolean hasNewVersion(String current, String latest) {
        if (latest == null || latest.trim().isEmpty()) {
            return false;
        }
        if (current == null || current.trim().isEmpty()) {
            return true;
        }
        String[] cur = current.trim().split("\\.");
        String[] lat = latest.trim().split("\\.");
        int length = Math.max(cur.length, lat.length);
        for (int i = 0; i < length; i++) {
            long c = i < cur.length ? parsePart(cur[i]) : 0;
            long l = i < lat.length ? parsePart(lat[i]) : 0;
            if (l != c) {
                return l > c;
            }
        }
        return false;
    }

    private static long parsePart(String part) {
        String digits = part.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return 0;
        }
        try {
            return Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }

    /**
     * Where the installer of the given version is stored: prefix + "_" + version + ".apk" in the
     * public Download folder, e.g. ".../Download/PT_1.2.0.apk". When external storage is not
     * mounted, the app's own files folder is used instead; null if neither is available.
     */
    public static String getApkPath(String prefix, String version) {
        File dir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        } else {
            Context context = BaseApplication.getContextFromApplication();
            if (context == null) {
                return null;
            }
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, prefix + "_" + version + ".apk").getAbsolutePath();
    }

    /**
     * Opens the system installer for the APK at path. From Android 7 the file is shared through
     * the app's FileProvider (authority packageName + ".fileprovider").
     */
    public static void installApk(Context context, String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
