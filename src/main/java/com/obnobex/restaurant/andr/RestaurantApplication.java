/*
 * Starts the app's shared services when the process starts and keeps process-wide state in static
 * fields that any class reads or writes directly: the cached user, the user base bean, the current
 * order id, the chosen language, the located city and several UI flags. onCreate first stores the
 * application context and the saved language, then installs the crash handler and starts the map,
 * logging, network, utility, push, places and MobSDK libraries in that order. initPhoneMessage is
 * separate from onCreate and copies device details into the static request fields of ReqParams.
 * getUserInfo and deleteUserInfo use the context stored by onCreate, so they need onCreate to have
 * run first.
 */
package com.obnobex.restaurant.andr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.blankj.utilcode.util.MetaDataUtils;
import com.blankj.utilcode.util.Utils;
import com.google.android.libraries.places.api.Places;
import com.jointem.baidu_lbs.LocateCity;
import com.evrinex.base.BaseApplication;
import com.evrinex.base.param.ReqParams;
import com.evrinex.base.util.language.SPUtilLanguage;
import com.evrinex.dbhelper.UserInfo;
import com.evrinex.plugin.request.GetInterfaceConfig;
import com.evrinex.plugin.request.RetrofitClient;
import com.evrinex.plugin.request.util.DBRequestUtil;
import com.obnobex.restaurant.andr.bean.UserBaseBean;
import com.obnobex.restaurant.andr.utils.CustomUncaughtExceptionHandler;
import com.obnobex.restaurant.andr.utils.LocationWrap;
import com.mob.MobSDK;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

public class RestaurantApplication extends BaseApplication {

    /**
     * 用户信息
     */
    private static UserInfo userInfo;

    /**
     * Held only in memory, with no database fallback, so it stays null until setUserBaseBean is
     * called.
     */
    private static UserBaseBean userBaseBean;

    /**
     * Starts at -1 and is read and written directly by other classes.
     */
    public static int orderId = -1;

    /**
     * Set in onCreate; getUserInfo and deleteUserInfo hand it to the database helper.
     */
    private static Context applicationContext;

    /**
     * 是否正在下载安装包
     */
    public static boolean isDownloadingApk = false;
    /**
     * 是否用户定位
     */
    public static boolean isUserBdLocation = false;
    /**
     * 是否正在显示登录界面
     */
    public static boolean isShowingLoginPage = false;
    /**
     * 定位信息
     */
    public static LocateCity locateCity;
    /**
     * 当前语言: 0 Chinese, 1 English, 2 Khmer. Sent as language_type with every request; read from the
     * saved choice at start and set again when the user changes the language.
     */
    public static int language;


    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before anything else because the language lookup and the crash handler below both
        // take this context.
        applicationContext = getApplicationContext();
        language = SPUtilLanguage.getInstance(applicationContext).getSelectLanguage();
        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(new CustomUncaughtExceptionHandler(applicationContext));
        //百度地图
        LocationWrap.getInstance();
        // The map SDK is given the application context, and HTTPS is switched on right after it
        // starts.
        SDKInitializer.initialize(getApplicationContext());
        SDKInitializer.setHttpsEnable(true);

        //初始化日志
        initLog();

        //网络框架,第二个参数为是否开启调试模式,true：是，false：否
        RetrofitClient.initContext(getContextFromApplication(), !GetInterfaceConfig.isReleaseEnvironment);
        //工具库
        Utils.init(this);

        //极光推送
        JPushInterface.setDebugMode(false);
        // Debug mode is set before init so push runs without debug output from the start.
        JPushInterface.init(this);
        //谷歌map初始化
        Places.initialize(applicationContext, MetaDataUtils.getMetaDataInApp("com.google.android.geo.API_KEY"));

        //MobSDK初始化
        MobSDK.init(this);
    }

    /**
     * Fills the device fields that every request body carries: the phone's device id (its IMEI
     * when READ_PHONE_STATE allows it, else the Android id), the app's version name, the Android
     * release and the model. Bodies built before this call keep the earlier values.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static void initPhoneMessage(Context context) {
        // Starts null so that both a missing telephony service and a denied permission fall
        // through to the Android id below.
        String serialNumber = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSystemService can return null when the device has no telephony service.
            if (tm != null) {
                serialNumber = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            // Android 10 and later keep the IMEI from ordinary apps.
        }
        // A null or empty IMEI, for any reason, is replaced by the Android id.
        if (TextUtils.isEmpty(serialNumber)) {
            serialNumber = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // A null id is stored as "" so request bodies never carry null here.
        ReqParams.sSerialNumber = serialNumber == null ? "" : serialNumber;
        try {
            // Flag 0 asks for no extra package details; only the version name is needed.
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            ReqParams.sCurrentVersion = versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to "" so the field is never left holding a stale value.
            ReqParams.sCurrentVersion = "";
        }
        // Build values are checked for null and stored as "" for the same reason as the device id.
        ReqParams.sSystemVersion = Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
        ReqParams.sModel = Build.MODEL == null ? "" : Build.MODEL;
    }

    /**
     * Builds a pretty format that hides thread info, uses no stack offset and tags every line
     * "restaurant", then adds one adapter whose filter allows output only outside the release
     * environment.
     */
    private void initLog() {
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)  //（可选）是否显示线程信息。 默认值为true
                .methodOffset(0)        //（可选）方法栈偏移量
                .tag("restaurant")  //（可选）每个日志的全局标记。 默认PRETTY_LOGGER
                .build();

        //输出Log日志,在测试环境开启，在生产环境关闭
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                // Checked on every log call, so the filter follows the current value of
                // isReleaseEnvironment rather than the value at start.
                return !GetInterfaceConfig.isReleaseEnvironment;
            }
        });
    }


    /** 删除用户信息 */
    public static void deleteUserInfo() {
        // The cache is cleared as well as the database row, so the next getUserInfo call goes back
        // to the database instead of returning the old user.
        setUserInfo(null);
        DBRequestUtil.deleteUserInfo(applicationContext);
    }

    /**
     * Passing null only clears the cache; getUserInfo will then read the database again.
     */
    public static void setUserInfo(UserInfo userInfo) {
        RestaurantApplication.userInfo = userInfo;
    }

    public static UserInfo getUserInfo() {
        // Loads lazily: an empty cache triggers a read of the first stored user, and if that read
        // also returns null, every later call queries the database again.
        if (userInfo == null) {
            userInfo = DBRequestUtil.getFirstUser(applicationContext);
            return userInfo;
        }
        return userInfo;
    }

    public static UserBaseBean getUserBaseBean() {
        return userBaseBean;
    }

    /**
     * Only replaces the in-memory value; nothing is written to the database.
     */
    public static void setUserBaseBean(UserBaseBean userBaseBean) {
        RestaurantApplication.userBaseBean = userBaseBean;
    }
}
