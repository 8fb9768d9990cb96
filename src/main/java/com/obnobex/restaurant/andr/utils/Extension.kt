/*
 * Kotlin top-level extensions and helpers shared across the app, covering image loading with
 * Glide, permission-gated image picking, calling and texting, string and number formatting,
 * payment-method list setup, push aliases and notification navigation. The background login path
 * works as a chain: backgroundLogin reads the cached login way, threeLogin or accountLogin rebuild
 * a request from disk cache and call UserInfoInterface, and loginSuccess then stores the user in
 * memory and in the database and announces it. RestaurantApplication's stored user is shared state
 * read by setToken, backgroundLogin, setJGAlias and deleteJGAlias, so those calls depend on what
 * loginSuccess and updateLocalUserInfo have saved.
 */
package com.obnobex.restaurant.andr.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.StrictMode
import android.util.Log
import android.widget.ImageView
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.CacheDiskUtils
import com.blankj.utilcode.util.PhoneUtils
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.evrinex.base.util.showToast
import com.evrinex.dbhelper.GreenDaoManager
import com.evrinex.dbhelper.UserInfo
import com.evrinex.plugin.request.rx.BaseSubscriber
import com.evrinex.plugin.request.util.GsonUtils
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.RestaurantApplication
import com.obnobex.restaurant.andr.activity.NewTabActivity
import com.obnobex.restaurant.andr.activity.OrderDetailActivity
import com.obnobex.restaurant.andr.activity.WebViewActivity
import com.obnobex.restaurant.andr.bean.PayWayBean
import com.obnobex.restaurant.andr.event.EventConstant
import com.obnobex.restaurant.andr.param.ReqParamsAppOauth
import com.obnobex.restaurant.andr.param.ReqParamsCheckToken
import com.obnobex.restaurant.andr.param.ReqParamsLogin
import com.obnobex.restaurant.andr.request.UserInfoInterface
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.filter.Filter
import com.zhihu.matisse.internal.entity.CaptureStrategy
import java.io.File
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dip

/**
 * 解决vm exposed 问题
 */
fun setStrictMode() {
    // The builder adds no checks, so the policy set here replaces any earlier VM policy with one
    // that detects nothing. That is how the exposure problem named in the doc comment is avoided
    // on Android N and later.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
    }
}

/**
 * 头像加载通用类
 */
@JvmOverloads
fun ImageView.loadHeadPortrait(url: String, defImg: Int = R.mipmap.img_def_avatar) {
    // Only the default placeholder differs from loadImage, which does all of the loading.
    loadImage(url, defImg)
}

/**
 * 加载图片通用类
 */
@JvmOverloads
fun ImageView.loadImage(url: String, defImg: Int = R.mipmap.img_def) {
    // The same defImg serves as the placeholder while loading and as the fallback when the load
    // fails.
    Glide.with(context)
        .load(url)
        .placeholder(defImg)
        .error(defImg)
        .centerCrop()
        .into(this)
    Log.i("info", url)
}


/**
 * 加载头像--可指定头像默认值&&角度
 */
fun ImageView.loadCircleHeadPortrait(url: String, defImg: Int = R.mipmap.img_def_avatar, rc: RoundedCorners = RoundedCorners(20)) {
    loadCircleImage(url, defImg, rc)
}

/**
 * 加载图片--可指定头像默认值&&角度
 */
fun ImageView.loadCircleImage(url: String, defImg: Int = R.mipmap.img_def, rc: RoundedCorners = RoundedCorners(5)) {
    // The corner transform is wrapped in RequestOptions so it can be applied after centerCrop on
    // the same request.
    val options = RequestOptions.bitmapTransform(rc)
    Glide.with(context)
        .load(url)
        .placeholder(defImg)
        .error(defImg)
        .centerCrop()
        .apply(options)
        .into(this)
    Log.i("info", url)
}


/**
 * 加载图片通用类
 */
@JvmOverloads
fun ImageView.loadImage(resourceId: Int, defImg: Int = R.mipmap.img_def) {
    // This overload takes a drawable resource id instead of a URL and does not log.
    Glide.with(context)
            .load(resourceId)
            .placeholder(defImg)
            .error(defImg)
            .centerCrop()
            .into(this)
}


/**
 * 保存完图片更新相册
 */
fun Activity.updatePhotos(imageFile: File) {
    // 最后通知图库更新
    this.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)))
}

/**
 * 展示图片选择控件
 */
@SuppressLint("CheckResult")
@JvmOverloads
fun Activity.selectImage(rxPermissions: RxPermissions = RxPermissions(this), max: Int = 1, requestCode: Int = 101) {
    // The StrictMode change is made before the camera capture in the picker can hand out a file
    // Uri.
    setStrictMode()
    // The subscriber receives a single Boolean, which is true only when all three permissions are
    // granted.
    rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA).subscribe { granted ->
        // Always true pre-M
        if (granted) {
            // All requested permissions are granted
            Matisse.from(this)
                    .choose(MimeType.ofImage())
                    .countable(max != 1)
                    .capture(true)
                    .captureStrategy(CaptureStrategy(true, "com.obnobex.restaurant.andr.fileprovider"))
                    .maxSelectable(max)
                    .addFilter(GifSizeFilter(320, 320, 5 * Filter.K * Filter.K))
                    .gridExpectedSize(this.dip(120))
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .thumbnailScale(0.85f)
                    .imageEngine(CustomGlideEngine())
                    .forResult(requestCode)
        } else {
            // At least one permission is denied
            showToast(this, String.format(getString(R.string.permission_content_format), getString(R.string.permission_camera_storage)))
        }
    }
}

/**
 * Dials phoneNumber only after CALL_PHONE is granted; a denial shows a toast built from the
 * permission format string.
 */
@SuppressLint("CheckResult")
fun Activity.call(rxPermissions: RxPermissions = RxPermissions(this), phoneNumber: String) {
    setStrictMode()
    rxPermissions.request(Manifest.permission.CALL_PHONE).subscribe { granted ->
        // Always true pre-M
        if (granted) {
            // All requested permissions are granted
            PhoneUtils.dial(phoneNumber)
        } else {
            // At least one permission is denied
            showToast(this, String.format(getString(R.string.permission_content_format), getString(R.string.permission_call)))
        }
    }
}

/**
 * Hands phoneNumber to PhoneUtils.sendSms with empty message text once SEND_SMS is granted; a
 * denial shows a toast.
 */
@SuppressLint("CheckResult")
fun Activity.sendSms(rxPermissions: RxPermissions = RxPermissions(this), phoneNumber: String) {
    setStrictMode()
    rxPermissions.request(Manifest.permission.SEND_SMS).subscribe { granted ->
        // Always true pre-M
        if (granted) {
            // All requested permissions are granted
            PhoneUtils.sendSms(phoneNumber, "")
        } else {
            // At least one permission is denied
            showToast(this, String.format(getString(R.string.permission_content_format), getString(R.string.permission_sms)))
        }
    }
}

/**
 * 把str中的大写英文字母转化成小写，其余字符不变
 * StringBuilder#append 拼接字符串比+=效率高
 */
fun String.toLowerCase(str: String): String {
    val strToLowerCase = StringBuilder()

    // Works on the argument str and not on the receiver string.
    for (i in 0 until str.length) {
        val ch = str[i].toInt()

        // Codes 65 to 90 are moved up by 32, so 'A' (65) becomes 'a' (97). Every other character,
        // including non-ASCII letters, is copied unchanged.
        if (65 <= ch && 90 >= ch) {
            strToLowerCase.append((ch + 32).toChar())
        } else {
            strToLowerCase.append(ch.toChar())
        }
    }

    return strToLowerCase.toString()
}

/**
 * String类型转化为AreaCode
 */
fun String.handleAreaCode(): String = if (this.startsWith("+")) this.replace("+", "") else this

// 保留一位小数
fun Float.handleScore(): Float {
    // Rounds to one decimal place. For example, 4.36 becomes 43.6, which rounds to 44 and gives
    // 4.4. Math.round rounds halves upward, so -2.25 becomes -22 and then -2.2.
    return BigDecimal(Math.round(this * 10) / 10.0).toFloat()
}

/**
 * The Double overload rounds the same way but still returns a Float.
 */
fun Double.handleScore(): Float {
    return BigDecimal(Math.round(this * 10) / 10.0).toFloat()
}


/**
 * Returns the same instance so it can be chained when building a request.
 */
fun <T : ReqParamsCheckToken> T.setToken(): T {
    this.apply {
        // user_id and tokens are filled only when a stored user with tokens exists. Otherwise they
        // keep their current values, while language_type is always set.
        RestaurantApplication.getUserInfo()?.uidAndTokens?.let {
            user_id = it.user_id
            tokens = it.tokens
        }
        language_type = RestaurantApplication.language
    }
    return this
}

/**
 * String 通过“，“ 分割
 */
fun String.split2list(): List<String> {
    // Only one leading comma is removed: ",a,b" gives ["a","b"], but "a,,b" gives ["a","","b"],
    // and a trailing comma adds a final empty entry.
    val trimmed = if (this.startsWith(",")) this.substring(1) else this
    return trimmed.split(",")
}

/**
 * An empty string splits to [""], so the result is "" instead of an exception. If the string has
 * no comma, the whole string is returned.
 */
fun String.getFirstImg(): String = this.split2list()[0]

/**
 * 周期单位转换（1:day，2:week，3:month，4:year）
 */
fun String?.cycleUnitTransformation(): String {
    // Null and any unlisted code fall back to the "1" unit.
    return when (this) {
        "1" -> "日"
        "2" -> "周"
        "3" -> "月"
        "4" -> "年"
        else -> "日"
    }
}


/**
 * Replaces the current primary clip with plain text under the label "Label".
 */
fun Context.copyText(str: String) {
    //获取剪贴板管理器
    val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // 创建普通字符型ClipData
    val mClipData = ClipData.newPlainText("Label", str)
    // 将ClipData内容放到系统剪贴板里。
    cm.primaryClip = mClipData
}


/**
 * 更新用户信息
 */
fun UserInfo.updateLocalUserInfo(context: Context) {
    // Holds the receiver's user_infos. Everything below is saved only when this value is non-null.
    val userInfos = user_infos
    // temp gets the receiver's uidAndTokens and shares the receiver's user_infos object, with no
    // copy made.
    val temp = UserInfo().apply {
        uidAndTokens = this@updateLocalUserInfo.uidAndTokens
        userInfos?.let {
            user_infos = this@updateLocalUserInfo.user_infos.apply {
                avatar = it.avatar
                email = it.email
                nickname = it.nickname
                mobile = it.mobile
                sex = it.sex
            }
        }
    }
    if (userInfos != null) {
        // The old user is cleared before temp is set, so the in-memory user and the
        // insertOrReplace row both end up as temp.
        RestaurantApplication.deleteUserInfo()
        RestaurantApplication.setUserInfo(temp)
        //更新本地数据库
        GreenDaoManager.getInstance(context).daoSession.userInfoDao.insertOrReplace(temp)
    }
}


/**
 * Rebuilds the list in place from parallel arrays indexed by position. If the pay_way string array
 * has more than four entries, the icon and flag lookups go out of bounds.
 */
fun MutableList<PayWayBean>.initData(context: Context,
                                     selectedFlag: PayWayBean.Flag? = null,
                                     enableFlags: List<PayWayBean.Flag>? = mutableListOf(PayWayBean.Flag.MEMBER_PAY)) {
    // 支付方式数据，按顺序
    val payWays = context.resources.getStringArray(R.array.pay_way)
    // 支付方式图标，按顺序
    val payWayIcons = intArrayOf(
            R.mipmap.icon_ali_pay,
            R.mipmap.icon_m_pay,
            R.mipmap.icon_pay_off_line,
            R.mipmap.icon_pay_member
    )
    // 支付方式Flag，按顺序
    val payWayFlags = mutableListOf(
            PayWayBean.Flag.ALI_PAY,
            PayWayBean.Flag.M_PAY,
            PayWayBean.Flag.OFF_LINE,
            PayWayBean.Flag.MEMBER_PAY
    )

    // Clearing first stops repeated calls from adding duplicate entries.
    clear()
    payWays.forEachIndexed { index, name ->
        add(PayWayBean().apply {
            this.name = name
            iconRes = payWayIcons[index]
            flag = payWayFlags[index]
            // Selection and enabled state change only when their argument is non-null. With the
            // defaults, only MEMBER_PAY is enabled, and passing ALI_PAY as selectedFlag selects
            // just the first item.
            if (selectedFlag != null) this.isSelected = selectedFlag == this.flag
            if (enableFlags != null) this.isEnable = enableFlags.contains(this.flag)
        })
    }
}

/**
 * 后台自动登录
 */
fun Context.backgroundLogin() {
    // Nothing happens unless a user is already stored.
    if (RestaurantApplication.getUserInfo() != null){
        // "1" and "2" take the third-party path. "0", a missing key or any other value falls back
        // to phone and password login.
        when (CacheDiskUtils.getInstance().getString("keyLoginWay")) {
            "0" -> {
                accountLogin(this)
            }
            "1" -> {
                threeLogin(this, "1")
            }
            "2" -> {
                threeLogin(this, "2")
            }
            else -> accountLogin(this)
        }
    }
}

private fun threeLogin(context: Context, loginWay: String) {
    // If no third-party login info is cached, the method returns without any request.
    val threeLogin = CacheDiskUtils.getInstance().getJSONObject("keyThreeLoginInfo")
    if (threeLogin != null) {
        val reqParams = GsonUtils.getInstance().changeGsonToBean(threeLogin.toString(), ReqParamsAppOauth::class.java)
        UserInfoInterface.appOauth(context, reqParams, object : BaseSubscriber<UserInfo>(context) {
            override fun _onNext(t: UserInfo?) {
                // After a successful request, the login way and the same request parameters are
                // written back to the cache so the next background login takes this path again.
                when (loginWay) {
                    "1" -> {
                        CacheDiskUtils.getInstance().put("keyLoginWay", "1")
                        CacheDiskUtils.getInstance().put("keyThreeLoginInfo", GsonUtils.getInstance().toJsonString(reqParams))
                    }
                    "2" -> {
                        CacheDiskUtils.getInstance().put("keyLoginWay", "2")
                        CacheDiskUtils.getInstance().put("keyThreeLoginInfo", GsonUtils.getInstance().toJsonString(reqParams))
                    }
                }
                if (t != null) {
                    loginSuccess(context,t)
                }
            }
        })
    }

}

private fun accountLogin(context: Context){
    // All three cached values must be non-empty; otherwise no request is sent.
    if (!StringUtils.isEmpty(CacheDiskUtils.getInstance().getString("keyUPhone")) &&
        !StringUtils.isEmpty(CacheDiskUtils.getInstance().getString("keyAreaCode")) &&
        !StringUtils.isEmpty(CacheDiskUtils.getInstance().getString("keyUPW"))){
        val login = ReqParamsLogin().apply {
            area_code = CacheDiskUtils.getInstance().getString("keyAreaCode")
            // The cached password is passed through CipherUtils.open before being sent.
            password = CipherUtils.open(CacheDiskUtils.getInstance().getString("keyUPW"))
            mobile = CacheDiskUtils.getInstance().getString("keyUPhone")
        }

        UserInfoInterface.login(context, login, object : BaseSubscriber<UserInfo>(context) {
            override fun _onNext(t: UserInfo?) {
                if (t != null) {
                    loginSuccess(context, t)
                }
            }
        })
    }
}

fun loginSuccess(context: Context, userInfo: UserInfo) {
    // The user is stored in memory first because setJGAlias reads user_id from
    // RestaurantApplication.getUserInfo(). After that the user is persisted and LOGIN_SUCCESS is
    // posted.
    RestaurantApplication.setUserInfo(userInfo)
    setJGAlias()
    GreenDaoManager.getInstance(context).daoSession.userInfoDao.insertOrReplace(userInfo)
    EventBus.getDefault().post(EventConstant.LOGIN_SUCCESS)
}

fun getDateFormat(formatStr: String): SimpleDateFormat {
    // A new instance is returned on each call, so no SimpleDateFormat is shared between callers or
    // threads.
    return SimpleDateFormat(formatStr, Locale.getDefault())
}

/**
 * Whether the "HH:mm" time [now] lies in a shop's hours [start] to [end]. Times are compared as
 * HHmm integers ("09:30" is 930), both ends count as inside, and an end before the start (e.g.
 * 18:00-02:00) runs past midnight. Non-numeric times throw NumberFormatException.
 */
fun isWithinHours(now: String, start: String, end: String): Boolean {
    val n = now.replace(":", "").toInt()
    val s = start.replace(":", "").toInt()
    val e = end.replace(":", "").toInt()
    // Overnight example for 18:00 to 02:00 with now at 01:30: n=130, s=1800 and e=200. Since s >
    // e, the test is n >= s || n <= e, and 130 <= 200 gives true.
    return if (s <= e) n in s..e else n >= s || n <= e
}

fun setJGAlias() {
    // The push alias is the stored user_id. If no user id is present, nothing is set.
    RestaurantApplication.getUserInfo()?.uidAndTokens?.user_id?.let {
        JPushInterface.setAlias(RestaurantApplication.getContextFromApplication(),
                ComConstants.SEQUENCE_SET_ALIAS, it)
    }
}

fun deleteJGAlias() {
    // The check uses the stored user, so this must be called before the user info is cleared, or
    // the alias stays in place.
    if (RestaurantApplication.getUserInfo()?.uidAndTokens?.user_id != null) {
        JPushInterface.deleteAlias(RestaurantApplication.getContextFromApplication(), ComConstants.SEQUENCE_DELETE_ALIAS)
    }
}

/**
 * 跳转
 */
fun notifyTurnTo(context: Context?, type: Int, id: Int, id2: Int, url: String? = "", title: String? = "") {
    // Types 0 and 1 open the shop screen, 2 opens a web page and 3 opens an order. Any other type
    // does nothing.
    when (type) {
        // For type 0, id is the goods id and id2 is the shop id; the other types use only id or
        // only url and title.
        0 -> {
            val intent = Intent(context, NewTabActivity::class.java).apply {
                putExtra("shopId", id2)
                putExtra("goodId", id) // 商品ID
                // FLAG_ACTIVITY_NEW_TASK allows the start from a Context that is not an Activity.
                // CLEAR_TOP removes any activities above an existing instance of the target.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            context?.startActivity(intent)
        }
        1 -> {
            val intent = Intent(context, NewTabActivity::class.java).apply {
                putExtra("shopId", id) // 门店ID
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            context?.startActivity(intent)
        }
        2 -> {
            val intent = Intent(context, WebViewActivity::class.java).apply {
                putExtra(WebViewActivity.URL, url)
                putExtra(WebViewActivity.TITLE, title)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            context?.startActivity(intent)
        }
        3 -> {
            val intent = Intent(context, OrderDetailActivity::class.java).apply {
                putExtra("orderId", id) // 订单ID
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            context?.startActivity(intent)
        }
    }
}
