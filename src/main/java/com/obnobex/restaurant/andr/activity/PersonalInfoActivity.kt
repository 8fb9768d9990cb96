/*
 * Shows the signed-in user's profile fields and lets them replace their avatar. Tapping the avatar
 * asks for camera and storage permissions, then opens a single-image picker. The picked image goes
 * to the system crop screen, which writes to cropUri. That cropped file is then uploaded,
 * compressed for the on-screen preview and announced over EventBus. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy. While registered, a REFRESH_USER_INFO string
 * event re-runs loadData so the fields reflect the stored user info.
 */
package com.obnobex.restaurant.andr.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.widget.TextView
import com.evrinex.base.util.AlertDialogHelper
import com.evrinex.base.util.CommonConstants
import com.evrinex.base.util.DialogCallBack
import com.evrinex.base.util.ImageUtil
import com.evrinex.base.util.IntentUtil
import com.evrinex.base.util.isNotEmptyAny
import com.evrinex.base.util.showToast
import com.obnobex.restaurant.andr.BaseCheckLoginActivity
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.RestaurantApplication
import com.obnobex.restaurant.andr.event.AvatarEvent
import com.obnobex.restaurant.andr.event.EventConstant
import com.obnobex.restaurant.andr.param.ReqParamsEditUserAvatar
import com.obnobex.restaurant.andr.request.UploadAvatarService
import com.obnobex.restaurant.andr.utils.loadHeadPortrait
import com.obnobex.restaurant.andr.utils.selectImage
import com.obnobex.restaurant.andr.utils.setToken
import com.obnobex.restaurant.andr.utils.singleClick
import com.obnobex.restaurant.andr.utils.updateLocalUserInfo
import com.obnobex.restaurant.andr.view.CircleImageView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zhihu.matisse.Matisse
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File

class PersonalInfoActivity : BaseCheckLoginActivity() {
    /**
     * Request code for the crop screen; it, requestCodePermissionSettings and the picker's 101
     * must stay distinct because onActivityResult dispatches on them alone.
     */
    private val requestCodeCropPic = 7
    private val reqParamsEditUserAvatar = ReqParamsEditUserAvatar()
    private val requestCodePermissionSettings = 2
    /**
     * Target file of the crop. It is set just before the crop screen starts and read when that
     * screen returns RESULT_OK.
     */
    private var cropUri : Uri? = null

    override fun setRootView() {
        setContentView(R.layout.activity_personal_info)
    }

    override fun initWidget() {
        super.initWidget()
        tvTitle.text = this.getText(R.string.title_personal_info)
        findViewById<CircleImageView>(R.id.imv_avatar).singleClick {
            selectPhoto()
        }
        findViewById<TextView>(R.id.tvNickname).singleClick {
            // The flag extra selects which field EditNickNameActivity edits. The sex row also
            // passes the current value.
            startActivity<EditNickNameActivity>("flag" to 1)
        }
        findViewById<TextView>(R.id.tvSex).singleClick {
            startActivity<EditNickNameActivity>("flag" to 2, "sex" to RestaurantApplication.getUserInfo().user_infos.sex)
        }
        // The phone number cannot be edited here
        findViewById<TextView>(R.id.tvPhone).singleClick {
        }
        findViewById<TextView>(R.id.tvEmail).singleClick {
            startActivity<EditNickNameActivity>("flag" to 4)
        }
    }

    private fun selectPhoto() {
        // RxPermissions emits true only when all three permissions are granted. Otherwise the
        // else-if finds a denied one and offers the settings dialog, which loops back here through
        // onActivityResult.
        RxPermissions(activity).request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe { isAgree ->
                if (isAgree) {
                    selectImage(max = 1)
                } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ) {
                    val permissionPmt = String.format(getString(R.string.permission_content_format), getString(R.string.permission_camera_storage))
                    showPermissionPmt(permissionPmt)
                }
            }
    }

    /**
     * Fills the rows from the cached user info. It does nothing if the info or its user_infos is
     * null. It is re-run on each REFRESH_USER_INFO event.
     */
    override fun loadData() {
        super.loadData()
        val userInfo = RestaurantApplication.getUserInfo()
        userInfo?.user_infos?.let { user_infos ->
            user_infos.avatar?.let {
                findViewById<CircleImageView>(R.id.imv_avatar).loadHeadPortrait(it)
            }
            findViewById<TextView>(R.id.tvNickname).text = user_infos.nickname
            // Sex codes map as 1 to man and 2 to woman. Zero and any other value show unknown.
            when (user_infos.sex) {
                0 -> findViewById<TextView>(R.id.tvSex).text = getString(R.string.unknown)
                1 -> findViewById<TextView>(R.id.tvSex).text = getString(R.string.man)
                2 -> findViewById<TextView>(R.id.tvSex).text = getString(R.string.woman)
                else -> findViewById<TextView>(R.id.tvSex).text = getString(R.string.unknown)
            }
            findViewById<TextView>(R.id.tvPhone).text = user_infos.mobile
            findViewById<TextView>(R.id.tvEmail).text = user_infos.email
        }
    }

    /**
     * Uploads the cropped file. On success, info is stored as the new avatar in the cached user
     * info and persisted locally. That update runs right after the compression is launched, not
     * after it finishes.
     */
    private fun handleImage(filePath: String) {
        reqParamsEditUserAvatar.flag = 0
        UploadAvatarService.uploadFile(context, filePath, reqParamsEditUserAvatar.setToken()) { isSuccess: Boolean, info: String? ->
            if (isSuccess) {
                info?.let {
                    // Luban compresses asynchronously and skips files under 100 KB. The result is
                    // only used for the local preview and the AvatarEvent; the upload above
                    // already used the uncompressed file.
                    Luban.with(context).load(filePath).ignoreBy(100).setCompressListener(object :
                        OnCompressListener {
                        // When compression fails, REFRESH_USER_INFO makes loadData redraw the
                        // avatar from the stored info.
                        override fun onError(e: Throwable?) {
                            dismissProcessDialog()
                            EventBus.getDefault().post(EventConstant.REFRESH_USER_INFO)
                        }

                        // A null file falls back to the same refresh path as an error.
                        override fun onSuccess(file: File?) {
                            dismissProcessDialog()
                            file?.let {
                                findViewById<CircleImageView>(R.id.imv_avatar).loadHeadPortrait(it.path)
                                EventBus.getDefault().post(AvatarEvent(it.path))
                            } ?: kotlin.run {
                                EventBus.getDefault().post(EventConstant.REFRESH_USER_INFO)
                            }
                        }

                        // The progress dialog shown here is dismissed in both onError and
                        // onSuccess.
                        override fun onStart() {
                            showRoundProcessDialog(true)
                        }
                    }).launch()
                    val userInfo = RestaurantApplication.getUserInfo()
                    userInfo.user_infos.avatar = info
                    userInfo.updateLocalUserInfo(context)
                }
            } else {
                // On upload failure, info is treated as a message and shown only if present.
                info?.let {
                    showToast(it)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode) {
            // Only successful results reach the crop or picker branches. A cancelled crop leaves
            // the avatar unchanged.
            if (requestCodeCropPic == requestCode) {
                cropUri?.let {
                    handleImage(it.path)
                }

            } else if (requestCode == 101) {
                // The picker result arrives under request code 101. Only its first URI is cropped,
                // into a freshly named file under the picture path.
                val result = Matisse.obtainResult(data)
                if (result.isNotEmptyAny()) {
                    cropUri = Uri.fromFile(
                        File(
                        CommonConstants.PICTURE_PATH, ImageUtil.getPicName())
                    )
                    startCrop(result[0], cropUri!!, requestCodeCropPic)
                }
            }
        }

        // Returning from the permission settings screen
        if (requestCode == requestCodePermissionSettings) {
            selectPhoto()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: String) {
        // Other string events are ignored.
        when (event) {
            EventConstant.REFRESH_USER_INFO -> {
                loadData()
            }
        }
    }

    private fun startCrop(intoPicUri: Uri, outPicUri: Uri, requestCode: Int) {
        // Asks the media scanner to index the input image before it is handed to the crop
        // activity.
        sendBroadcast(Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", intoPicUri))
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(intoPicUri, "image/*")
        // The crop activity needs these grants to read the input URI and write the output URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // The cropped image is written to outPicUri. That is why onActivityResult reads cropUri
        // rather than the returned Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPicUri)
        intent.putExtra("crop", "true")
        intent.putExtra("scale", true)
        intent.putExtra("scaleUpIfNeeded", true)
        intent.putExtra("noFaceDetection", false)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG)

        // A model name containing huawei gets an aspectY of 1.1; all other devices get a 1:1
        // ratio.
        if (Build.MODEL.toLowerCase().contains("huawei")) {
            intent.putExtra("aspectX", 1)
            intent.putExtra("aspectY", 1.1)
        } else {
            intent.putExtra("aspectX", 1)
            intent.putExtra("aspectY", 1)
        }
        // The crop output size is 400 by 400 pixels in both branches.
        intent.putExtra("outputX", 400)
        intent.putExtra("outputY", 400)
        startActivityForResult(intent, requestCode)
    }

    /**
     * Builds a confirm dialog whose sure button opens the app's permission settings with
     * requestCodePermissionSettings. The button labels are set after the dialog is built.
     */
    private fun showPermissionPmt(pmtStr: String, dlgFlag: String = "") {
        val helper = AlertDialogHelper.getInstance()
        helper.buildSimpleDialog(context, pmtStr, dlgFlag,
            object : DialogCallBack() {
                override fun onSure(tag: String) {
                    IntentUtil.gotoPermissionSettings(this@PersonalInfoActivity.activity, requestCodePermissionSettings)
                }

                override fun onCancel(tag: String) {
                    super.onCancel(tag)
                }
            })
        helper.setCancelText(getString(R.string.cancel))
        helper.setSureText(getString(R.string.setting))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration is needed for onMessageEvent to receive REFRESH_USER_INFO. It is paired
        // with the unregister in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
