/*
 * Downloads an APK in the background, given a save path and a URL in the start intent, and
 * installs it once the download finishes. Each URL has a DownInfo record stored with GreenDao, so
 * an existing record for that URL is reused. A DownLoadInfo built around that record is handed to
 * HttpDownManager. Its listener creates a notification in onStart. updateProgress then refreshes
 * that notification and sends local broadcasts with a 0–100 percentage. At completion the listener
 * checks that the APK's signing certificates match this app's before installing it. The listener's
 * fields (oldLength, rate, remoteView, notificationManager) are shared state that
 * createNotification must set before updateProgress touches the views.
 */
package com.obnobex.restaurant.andr.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.blankj.utilcode.util.StringUtils;
import com.jointem.dbhelper.gen.DownInfoDao;
import com.evrinex.base.BaseApplication;
import com.evrinex.base.util.SystemTool;
import com.evrinex.base.util.language.LocalManageUtil;
import com.evrinex.dbhelper.DownInfo;
import com.evrinex.dbhelper.GreenDaoManager;
import com.evrinex.plugin.request.download.DownLoadInfo;
import com.evrinex.plugin.request.download.HttpDownManager;
import com.evrinex.plugin.request.download.HttpDownOnNextListener;
import com.evrinex.plugin.request.util.DBRequestUtil;
import com.obnobex.restaurant.andr.R;
import com.obnobex.restaurant.andr.RestaurantApplication;
import com.orhanobut.logger.Logger;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * 包名:com.obnobex.restaurant.andr.service.UpdateService
 */

public class UpdateService extends IntentService {
    /**
     * Action of the local broadcast; its "RATE" extra holds the percentage, with 100 meaning the
     * download ended.
     */
    public static final String APK_DOWNLOAD_BROADCAST = "com.jointem.apk_download";
    public static final String DOWNLOAD_SERVICE_NAME = "com.jointem.download";
    /**
     * The same id is used to post, update and cancel the single download notification.
     */
    public static final int NOTIFICATION_ID = 153;
    /**
     * Rounds the read fraction to two decimals before it becomes a whole percentage.
     */
    private DecimalFormat df1 = new DecimalFormat("0.00");
    private NotificationCompat.Builder mNotifyBuilder;
    private NotificationManager notificationManager;
    private RemoteViews remoteView;
    /**
     * Bytes read at the last reported progress step; it is the baseline for the 4% throttle in
     * updateProgress.
     */
    private long oldLength = 0;
    private DownLoadInfo downLoadInfo;
    /**
     * Last percentage sent; the completion branch overwrites it with 100.
     */
    private int rate;


    /**
     * Title and text come from the application context because the service's own base context is
     * not attached yet while the constructor runs.
     */
    public UpdateService() {
        super(DOWNLOAD_SERVICE_NAME);
        mNotifyBuilder = new NotificationCompat.Builder(this);
        mNotifyBuilder.setContentTitle(RestaurantApplication.getContextFromApplication().getResources().getString(R.string.app_name))
                .setContentText(RestaurantApplication.getContextFromApplication().getResources().getString(R.string.downloading))
                .setSmallIcon(R.mipmap.ic_logo);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale from LocalManageUtil, so getString calls in this
        // service use the app's chosen language.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            String storeFilePath = intent.getStringExtra("STORE_PATH");
            String url = intent.getStringExtra("URL");
            // Both extras are required; if either is missing or empty, the intent is dropped
            // without downloading.
            if (StringUtils.isEmpty(storeFilePath) || StringUtils.isEmpty(url)) {
                return;
            }
            downloadNewestApk(storeFilePath, url);
        }
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    private void downloadNewestApk(final String storeFilePath, String url) {
        // downLoadInfo is built once per service instance and reused for every later intent this
        // instance handles, whatever URL those intents carry.
        if (downLoadInfo == null) {
            List<DownInfo> downInfos = GreenDaoManager.getInstance(BaseApplication.getContextFromApplication()).getDaoSession()
                    .getDownInfoDao()
                    .queryBuilder()
                    .where(DownInfoDao.Properties.Url.eq(url))
                    .list();
            final DownInfo downInfo;
            // With no stored record for this URL, a fresh one starts at zero lengths and is saved,
            // so later runs can find it by URL.
            if (downInfos.size() == 0) {
                downInfo = new DownInfo();
                downInfo.setStateInt(DownLoadInfo.STATE_START);
                downInfo.setCountLength(0L);
                downInfo.setReadLength(0L);
                downInfo.setUrl(url);
                downInfo.setSavePath(storeFilePath);
                DBRequestUtil.insertOrReplaceDownInfo(getBaseContext(), downInfo);
            } else {
                // If several records share the URL, only the first returned is used.
                downInfo = downInfos.get(0);
            }
            downLoadInfo = new DownLoadInfo(downInfo, new HttpDownOnNextListener() {
                @Override
                public void onNext(Object o) {
                    Logger.d("onNext");
                }

                @Override
                public void onStart() {
                    createNotification();
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void updateProgress(long readLength, long countLength) {
                    // The flag stays true while bytes remain. When readLength equals countLength,
                    // including both being zero, the completion branch below runs.
                    RestaurantApplication.isDownloadingApk = readLength != countLength;
                    if (readLength != countLength) {
                        RestaurantApplication.isDownloadingApk = true;
                        // Reports only after more than 4% of the total has arrived since the last
                        // report. Example: countLength 10,000,000 gives a threshold of 400,000
                        // bytes. With oldLength 2,000,000 and readLength 2,500,000, the
                        // 500,000-byte step exceeds it and is reported.
                        if (readLength - oldLength > (((double) countLength) * 0.04)) {
                            // For the example above, 2,500,000 / 10,000,000 formats as "0.25",
                            // which gives a rate of 25.
                            String s = df1.format(readLength * 1.0 / countLength);
                            rate = (int) (Float.parseFloat(s) * 100);
                            sendBroadcast(rate);
                            remoteView.setTextViewText(R.id.notificationPercent, String.format(getString(R.string.text_percent), rate));
                            remoteView.setProgressBar(R.id.notificationProgress, 100
                                    , rate, false);
                            // The notification must be rebuilt and re-posted for the RemoteViews
                            // changes to show. This relies on createNotification having run from
                            // onStart.
                            notificationManager.notify(NOTIFICATION_ID, mNotifyBuilder.build());
                            Log.i("tag", "updateProgress()_" + rate);
                            oldLength = readLength;
                        }
                    } else {
                        // The download is complete: 100 tells the splash screen it has ended.
                        sendBroadcast(rate = 100);
                        // Installation proceeds only when the downloaded file is signed with the
                        // same certificate set as this app. Otherwise it is only logged.
                        if (hasSameSignatureAsApp(storeFilePath)) {
                            SystemTool.installApk(UpdateService.this, storeFilePath);
                        } else {
                            Logger.e("downloaded apk signature mismatch");
                        }
                        RestaurantApplication.isDownloadingApk = false;
                        notificationManager.cancel(NOTIFICATION_ID);
                    }

                }
            });
        }

        // Runs on every handled intent, whether the DownLoadInfo is new or reused.
        HttpDownManager.getInstance(BaseApplication.getContextFromApplication()).startDown(downLoadInfo);

    }

    /**
     * Compares the downloaded archive's signing certificates with the installed app's as sets, so
     * order does not matter and duplicates collapse. It returns false when the archive cannot be
     * parsed, carries no signatures, or this package cannot be looked up.
     */
    private boolean hasSameSignatureAsApp(String apkPath) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return own.signatures != null
                    && new HashSet<>(Arrays.asList(own.signatures)).equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void sendBroadcast(int rate) {
        Intent intent = new Intent(APK_DOWNLOAD_BROADCAST);
        intent.putExtra("RATE", rate);
        // LocalBroadcastManager delivers only to receivers inside this process.
        LocalBroadcastManager.getInstance(UpdateService.this).sendBroadcast(intent);
    }

    /**
     * 创建notification
     */
    public void createNotification() {
        // Sets up the manager and custom view that updateProgress later uses. It is called from
        // the listener's onStart, before any progress arrives.
        notificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
        remoteView = new RemoteViews(getPackageName(), R.layout.notification_item);
        mNotifyBuilder.setContent(remoteView);
        Notification notification = mNotifyBuilder.build();
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    @Override
    public void onDestroy() {
        // Stops the transfer held by downLoadInfo when the service is torn down. The null check
        // covers the case where no valid intent was ever handled.
        if (downLoadInfo != null) {
            HttpDownManager.getInstance(BaseApplication.getContextFromApplication()).stopDown(downLoadInfo);
        }
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // notificationManager is null if the download never reached onStart, so there is nothing
        // to cancel.
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }
}
