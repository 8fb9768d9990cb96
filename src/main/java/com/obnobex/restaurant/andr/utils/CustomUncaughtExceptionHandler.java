/*
 * Handles uncaught exceptions by writing a crash report, then passing the crash on. The report
 * holds device info, the exception and its stack frames, and goes to a GB2312 text file at the
 * external storage root. After a combined pause of about one second, the crash goes to the default
 * handler that was current when this object was constructed. Other helpers here can restart the
 * app at the splash screen, list ".cr" files, write a short summary file under /sdcard, read a
 * file back as UTF-8 lines, and log a server-style error line.
 */
package com.obnobex.restaurant.andr.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.blankj.utilcode.util.PathUtils;
import com.obnobex.restaurant.andr.activity.SplashActivity;
import com.orhanobut.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

/**
 * 异常捕获工具
 */
public class CustomUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Key under which saveCrashInfoToFile stores its summary in mDeviceCrashInfo.
     */
    private static final String STACK_TRACE = "STACK_TRACE:";
    /**
     * Report names end in ".cr" and then get ".txt" appended, e.g. crash-1700000000000.cr.txt.
     */
    private static final String CRASH_REPORTER_EXTENSION = ".cr";
    /**
     * Filled only by saveCrashInfoToFile.
     */
    private Properties mDeviceCrashInfo = new Properties();
    /**
     * Used only by restartApp, to start the splash activity and finish an activity context.
     */
    private Context context;
    /** The handler installed before this one; on a device it ends the crashed process. */
    private final Thread.UncaughtExceptionHandler mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();


    /**
     * The previous default handler is captured by the field initializer at this point, not when
     * this handler is installed.
     */
    public CustomUncaughtExceptionHandler(Context context) {
        this.context = context;
    }

    /**
     * Writes a crash report, waits, then hands the crash on to the handler installed before this
     * one.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        collectInfo(ex);
        try {
            // Added to the 500 ms sleep in collectInfo, this gives about one second before
            // handing the crash on.
            Thread.sleep(500);
        } catch (InterruptedException e) {

        }
        // If no handler existed at construction, the crash stops here after the report is written.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Builds the report from the message followed by each frame's toString, with no separators, so
     * "boom" plus two frames becomes one unbroken line. Causes are not included, and a null
     * message appends "null".
     */
    private void collectInfo(Throwable ex) {
        StringBuilder crashReport = new StringBuilder();
        crashReport.append(ex.getMessage());
        StackTraceElement[] stackTrace = ex.getStackTrace();
        for (StackTraceElement element : stackTrace) {
            crashReport.append(element.toString());
        }
        Logger.e("The program went wrong:" + ex.toString());
        String model = Build.MODEL;

        // The device line is "SDK_INT|RELEASE|MODEL", for example "28|9|" followed by the model
        // name.
        saveInfo(Build.VERSION.SDK_INT + "|" + Build.VERSION.RELEASE + "|" + model, ex, crashReport.toString());
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {

        }
    }


    /**
     * Starts SplashActivity in a new task that clears activities above it. It then finishes the
     * context if it is an activity and kills this process; System.exit(10) runs only if the kill
     * returns.
     */
    private void restartApp() {
        Intent intentBoot = new Intent(context, SplashActivity.class);
        intentBoot.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intentBoot);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    /**
     * Lists file names ending in ".cr" in internal storage. File.list returns null if the
     * directory cannot be read.
     */
    private String[] getCrashReportFiles(Context ctx) {
        File filesDir = ctx.getFilesDir();
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(CRASH_REPORTER_EXTENSION);
            }
        };

        return filesDir.list(filter);
    }

    /**
     * The file written here receives only the summary: the SDK string, release, model, and the
     * exception's localized message on a second line. It appends to /sdcard/crash-<millis>.cr.txt
     * and always returns null.
     */
    private String saveCrashInfoToFile(Throwable exception) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        exception.printStackTrace(printWriter);
        Throwable cause = exception.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        // Build.VERSION.SDK is the string form of the API level.
        String result = Build.VERSION.SDK + "|" + Build.VERSION.RELEASE + "|" + Build.MODEL + "|" + "\n" + exception.getLocalizedMessage();
        printWriter.close();
        mDeviceCrashInfo.put(STACK_TRACE, result);
        String filename = "crash-" + System.currentTimeMillis() + CRASH_REPORTER_EXTENSION;
        Logger.d("uncaught_filename:" + filename);
        try (FileOutputStream fos = new FileOutputStream("/sdcard/" + filename + ".txt", true);
             OutputStreamWriter osw = new OutputStreamWriter(fos, "gb2312")) {
            osw.write(result);
            osw.write("\n");
            osw.flush();
        } catch (Exception e) {
            Logger.e("m", "file write error");
        }
        return null;

    }

    /**
     * Appends three lines to the file: the device line, the exception's toString, and the
     * concatenated frames from collectInfo. A millisecond timestamp in the name gives each crash
     * its own file.
     */
    private void saveInfo(String deviceInfo, Throwable exception, String crashReport) {

        String name = "crash-" + System.currentTimeMillis() + CRASH_REPORTER_EXTENSION;
        // The report is written as GB2312, so non-ASCII text needs that charset to read back
        // correctly. Both streams are closed even when a write fails.
        try (FileOutputStream fos = new FileOutputStream(PathUtils.getExternalStoragePath() + "/" + name + ".txt", true);
             OutputStreamWriter osw = new OutputStreamWriter(fos, "gb2312")) {
            osw.write(deviceInfo); //系统版本|机型
            osw.write("\n");
            osw.write(exception.toString());
            osw.write("\n");
            osw.write(crashReport);
            osw.write("\n");
            osw.flush();
        } catch (Exception e) {
            Log.e("m", "file write error");
        }
    }

    /**
     * Reads the file as UTF-8 and joins its lines without line breaks. On any I/O error the stack
     * trace is printed, and whatever was read so far, possibly "", is returned.
     */
    public String readFileData(File file) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(
                new FileInputStream(file), "utf-8"))) {
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();

    }

    /**
     * Only logs the three values joined with " | "; nothing is sent anywhere.
     */
    private void uploadExceptionToServer(String versionName, String exceptionName, String error) {
        Logger.e(versionName + " | " + exceptionName + " | " + error);
    }

}
