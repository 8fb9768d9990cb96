/*
 * Runs app start-up: it asks for runtime permissions, starts location, asks the server for the
 * latest Android version and then opens either the guide screen or the main screen. Control moves
 * from initWidget (after the permission grant) to getInitApp, then to either createUpdateDialog or
 * turnToNextActivity. Choosing "update now" in the dialog starts a second flow:
 * requestPermissionStorage registers a local broadcast receiver and starts UpdateService, and the
 * receiver then moves the dialog's progress bar. versionBean must be set by getInitApp before the
 * dialog or the download code reads it. Refused permissions lead to the system settings screen,
 * and returning from there restarts the permission flow.
 */
package com.obnobex.restaurant.andr.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.CacheDiskUtils
import com.blankj.utilcode.util.ScreenUtils
import com.evrinex.base.ActivityHelper
import com.evrinex.base.BaseActivity
import com.evrinex.base.util.AlertDialogHelper
import com.evrinex.base.util.DialogCallBack
import com.evrinex.base.util.IntentUtil
import com.evrinex.base.util.SystemTool
import com.evrinex.plugin.request.rx.BaseSubscriber
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.RestaurantApplication
import com.obnobex.restaurant.andr.bean.AndroidVersionBean
import com.obnobex.restaurant.andr.bean.VersionBean
import com.obnobex.restaurant.andr.param.ReqParamsSpecial
import com.obnobex.restaurant.andr.request.AppInitInterface
import com.obnobex.restaurant.andr.service.UpdateService
import com.obnobex.restaurant.andr.utils.GoogleLocationWrap
import com.obnobex.restaurant.andr.utils.LocationWrap
import com.tbruyelle.rxpermissions2.RxPermissions
import org.jetbrains.anko.startActivity

class SplashActivity : BaseActivity() {
    /**
     * Assigned only in createUpdateDialog; the receiver reads it, which is safe in the shown flow
     * because the receiver is registered only from a button inside this dialog.
     */
    private lateinit var dialog: AlertDialog
    /**
     * tvProgress, pbUpdate and llBtn all come from the update dialog layout, so onResume touches
     * the first two only after checking that llBtn is non-null.
     */
    private lateinit var tvProgress: TextView
    private lateinit var pbUpdate: ProgressBar
    internal lateinit var rxPermissions: RxPermissions
    private var isDowned: Boolean = false

    /**
     * Stays null until registerReceiver runs, so the safe call in onDestroy skips unregistering
     * when no download was started.
     */
    private var lbm: LocalBroadcastManager? = null
    /**
     * Passed to the system permission settings screen; onActivityResult matches it to rerun the
     * permission request.
     */
    private val requestCodePermissionSettings = 1
    private var llBtn: LinearLayout? = null
    /**
     * Filled in getInitApp from the server response; createUpdateDialog and
     * requestPermissionStorage read desc, app_path and version from it.
     */
    private lateinit var versionBean: AndroidVersionBean

    override fun setRootView() {
        setContentView(R.layout.activity_splash)
    }

    override fun initWidget() {
        super.initWidget()
        // Runs 100 ms later through the root layout's message queue; rxPermissions is first
        // created here, and requestPermissionStorage depends on that.
        findViewById<FrameLayout>(R.id.fl_root).postDelayed({
            rxPermissions = RxPermissions(this)
            rxPermissions.request(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.CALL_PHONE
            )
                    .subscribe { granted ->
                        if (granted) {
                            // Runs only when all seven permissions are granted, because
                            // RxPermissions emits true only when every permission in one request
                            // is granted.
                            RestaurantApplication.initPhoneMessage(context)
                            // The application flag decides the location provider: LocationWrap
                            // when set, GoogleLocationWrap otherwise.
                            if (RestaurantApplication.isUserBdLocation) {
                                LocationWrap.getInstance().initLocation()
                            } else {
                                GoogleLocationWrap.getInstance().startLocation()
                            }
                            getInitApp()
                        } else {
                            // A false result means at least one permission was refused; each of
                            // the seven is checked again, and the settings prompt appears if any
                            // is still missing. The WRITE_EXTERNAL_STORAGE tag makes "exit" close
                            // the app.
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                                    PackageManager.PERMISSION_GRANTED
                                    || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) !=
                                    PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) !=
                                    PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                                    PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                                    PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                    PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) !=
                                    PackageManager.PERMISSION_GRANTED) {
                                showPermissionPmt(
                                        String.format(getString(R.string.permission_content_format), getString(R.string.permission_init_content)),
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                )
                            }
                        }
                    }
        }, 100)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Colours the navigation bar from API 21 and its divider from API 28, the levels where
        // these window properties exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setNavigationBarColor(ContextCompat.getColor(context, R.color.green_deep))
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.navigationBarDividerColor =
                    ContextCompat.getColor(context, R.color.green_deep)

        }
    }

    fun getInitApp() {
        AppInitInterface.getVersion(context, ReqParamsSpecial(), object : BaseSubscriber<VersionBean>(context, true) {
            override fun _onNext(t: VersionBean?) {
                if (t != null) {
                    if (t.android != null) {
                        versionBean = t.android!!
                        if (SystemTool.hasNewVersion(AppUtils.getAppVersionName(), versionBean.version)) {
                            // is_must 0 gives an optional update and 1 a forced one; any other
                            // value, for example 2, skips the dialog and continues as if no update
                            // existed.
                            when (versionBean.is_must) {

                                0 -> createUpdateDialog(false)

                                1 -> createUpdateDialog(true)

                                else -> turnToNextActivity()
                            }

                        } else {
                            turnToNextActivity()
                        }
                    } else {
                        turnToNextActivity()
                    }
                }

            }

            override fun onComplete() {
                super.onComplete()
            }

            // A failed version check does not block start-up; it goes straight on to the next
            // screen.
            override fun onError(e: Throwable?) {
                super.onError(e)
                turnToNextActivity()
            }
        })
    }

    private fun turnToNextActivity() {
        // The stored value is the version code recorded under "key_first_launcher", with "0" as
        // the default. With code 5 installed, a missing entry gives 0 < 5 and opens the guide,
        // while a stored "5" opens the main screen. A null result also opens the guide. Every
        // branch calls finish, so the splash screen leaves the back stack.
        findViewById<ImageView>(R.id.img_splash_logo).postDelayed({
            CacheDiskUtils.getInstance().getString("key_first_launcher", "0")?.let {
                if (it.toInt() < AppUtils.getAppVersionCode()) {
                    startActivity<GuideActivity>()
                    finish()
                } else {
                    startActivity<MainActivity>()
                    finish()
                }


            } ?: run {
                startActivity<GuideActivity>()
                finish()
            }

        }, 100)
    }

    private fun createUpdateDialog(isForce: Boolean) {
        // The dialog is shown before its content view and width are set. The width is 9/10 of the
        // screen, worked in integer division: 1080 / 10 * 9 = 972 px.
        dialog = AlertDialog.Builder(context)
                .create()
        dialog.show()
        val dlg = View.inflate(this, R.layout.dlg_download, null)
        if (dialog.window != null) {
            dialog.window.setLayout(ScreenUtils.getScreenWidth() / 10 * 9, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val tvUpdateNo = dlg.findViewById<TextView>(R.id.tv_update_no)
        val tvUpdateNow = dlg.findViewById<TextView>(R.id.tv_update_now)
        val tvUpdateTitle = dlg.findViewById<TextView>(R.id.tv_update_title)
        val tvUpdateContent = dlg.findViewById<TextView>(R.id.tv_update_content)
        tvProgress = dlg.findViewById<TextView>(R.id.tv_progress)
        llBtn = dlg.findViewById<LinearLayout>(R.id.ll_udate_btn)
        pbUpdate = dlg.findViewById<ProgressBar>(R.id.pb_update)
        dialog.setContentView(dlg)
        dialog.setCanceledOnTouchOutside(false)
        // The dialog cannot be cancelled, so the user must press one of its two buttons.
        dialog.setCancelable(false)

        if (isForce) {
            tvUpdateNo.text = getString(R.string.exit)
        } else {
            tvUpdateNo.text = getString(R.string.not_updated)
        }

        tvUpdateContent.text = versionBean.desc

        tvUpdateNow.setOnClickListener {
            requestPermissionStorage()
        }

        tvUpdateNo.setOnClickListener {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
            // In a forced update the "no" button exits the app; in an optional one it continues
            // start-up.
            if (isForce) {
                ActivityHelper.getInstance().exitApplication()
            } else {
                turnToNextActivity()
            }
        }
    }

    /**
     * The receiver passes 100 as total, so rate is a percentage: a rate of 42 fills 42 of 100 and
     * shows "42%".
     */
    @SuppressLint("SetTextI18n")
    fun updateDlgProgress(total: Int, rate: Int) {
        pbUpdate.max = total
        pbUpdate.visibility = View.VISIBLE
        pbUpdate.progress = rate
        tvProgress.visibility = View.VISIBLE
        tvProgress.text = "$rate%"
    }

    private fun requestPermissionStorage() {
        // Asks again for storage permissions because the downloaded APK is written to external
        // storage. The receiver is registered before the service starts so that no progress
        // broadcast is missed.
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe {
                    if (it) {
                        registerReceiver()
                        isDowned = true
                        val url = versionBean.app_path
                        val filePath = SystemTool.getApkPath("PT", versionBean.version)
                        startUpdateService(filePath!!, url!!)
                        // Hides the dialog buttons while the download runs; onResume shows them
                        // again once no download is in progress.
                        llBtn?.visibility = View.GONE
                        tvProgress.visibility = View.VISIBLE
                        pbUpdate.visibility = View.VISIBLE
                    } else {
                        showPermissionPmt(String.format(getString(R.string.permission_content_format), getString(R.string.permission_storage)), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    }
                }
    }


    /**
     * Sends the destination path and the download URL to UpdateService as the STORE_PATH and URL
     * extras.
     */
    private fun startUpdateService(storeFilePath: String, url: String) {
        val intent = Intent(this, UpdateService::class.java)
        intent.putExtra("STORE_PATH", storeFilePath)
        intent.putExtra("URL", url)
        startService(intent)
    }

    /**
     * "Setting" opens the system permission screen. "Exit" closes the app only when the tag equals
     * WRITE_EXTERNAL_STORAGE, which is what both shown callers pass; the default empty tag only
     * dismisses the dialog.
     */
    fun showPermissionPmt(pmtStr: String, dlgFlag: String = "") {
        val helper = AlertDialogHelper.getInstance()
        helper.buildSimpleDialog(context, pmtStr, dlgFlag, object : DialogCallBack() {
            override fun onSure(tag: String) {
                IntentUtil.gotoPermissionSettings(activity, requestCodePermissionSettings)
            }

            override fun onCancel(tag: String) {
                super.onCancel(tag)
                if (TextUtils.equals(tag, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityHelper.getInstance().exitApplication()
                }
            }
        })
        // The button texts are changed on the shared helper after the dialog is built.
        helper.setCancelText(getString(R.string.exit))
        helper.setSureText(getString(R.string.setting))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On return from the settings screen, initWidget runs again and repeats the delayed
        // permission request.
        if (requestCode == requestCodePermissionSettings) {
            initWidget()
        }
    }

    private fun registerReceiver() {
        val filter = IntentFilter()
        filter.addAction("com.jointem.apk_download")
        // Registers with the local broadcast manager, so only broadcasts sent inside this app's
        // process arrive.
        lbm = LocalBroadcastManager.getInstance(this)
        lbm?.registerReceiver(receiver, filter)
    }


    override fun onResume() {
        super.onResume()
        // The application-wide flag is cleared by the receiver when the rate reaches 100. If no
        // download is running, the buttons come back and the progress views are hidden, so the
        // user can choose again.
        if (!RestaurantApplication.isDownloadingApk && llBtn != null) {
            llBtn?.visibility = View.VISIBLE
            tvProgress.visibility = View.GONE
            pbUpdate.visibility = View.GONE
        }
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("com.jointem.apk_download" == intent.action) {
                // A missing RATE extra counts as 0; only a value of exactly 100 marks the download
                // as finished.
                val rate = intent.getIntExtra("RATE", 0)
                Log.i("info", "update progress $rate")
                if (rate == 100) {
                    RestaurantApplication.isDownloadingApk = false
                }
                // The progress views are updated only while the dialog is on screen.
                if (dialog.isShowing) {
                    updateDlgProgress(100, rate)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering happens only if registerReceiver ran; GoogleLocationWrap is stopped
        // whichever provider was chosen at start-up.
        lbm?.unregisterReceiver(receiver)
        GoogleLocationWrap.getInstance().stopLocation()
    }
}
