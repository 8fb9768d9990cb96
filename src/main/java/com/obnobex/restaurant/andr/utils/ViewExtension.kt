/*
 * Extension helpers for Android views, dialogs, pop-up windows, pull-to-refresh lists and text,
 * each acting only on its receiver and arguments with no shared state. The dialog helpers must run
 * in a fixed order: window setup, then show, then set content, clear the keyboard flag and size
 * the window. The verification-code helper drives a button from an Rx countdown observed on the
 * main thread.
 */
package com.obnobex.restaurant.andr.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.support.annotation.LayoutRes
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.example.zhouwei.library.CustomPopWindow
import com.handmark.pulltorefresh.library.PullToRefreshScrollView
import com.handmark.pulltorefresh.library.rv.PullToRefreshRecyclerView
import com.evrinex.base.util.screenW
import com.evrinex.base.util.showToast
import com.evrinex.plugin.request.GetInterfaceConfig
import com.obnobex.restaurant.andr.R

import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.IOException

fun View.singleClick(l: (View) -> Unit) {
    setOnClickListener(l)
}

fun View.longClick(l: View.OnLongClickListener) {
    setOnLongClickListener(l)
}

fun View.visible(show: Boolean = true) {
    visibility = if (show) View.VISIBLE else View.GONE
}

/**
 * The layout is inflated against this group as parent, so its root gets this group's layout
 * params; with attachToRoot true the returned view is this group, not the inflated child.
 */
fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View {
    return (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(layoutRes, this, attachToRoot)
}

/**
 * The root defaults to null, so the layout_ attributes of the inflated root are dropped; the
 * receiver only supplies the context.
 */
fun ViewGroup.inflate(@LayoutRes layoutRes: Int, root: ViewGroup? = null, attachToRoot: Boolean = false): View {
    return (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(layoutRes, root, attachToRoot)
}

/*判断是否是下拉刷新*/
fun PullToRefreshRecyclerView.isPullDown(currentPage: String, totalPage: String): Boolean {
    // toInt throws NumberFormatException on blank or non-numeric page strings; both bounds are set
    // before onRefreshComplete, and the result is isClearData as read after that call.
    maxPageNo = totalPage.toInt()
    curPageNo = currentPage.toInt()
    onRefreshComplete()
    return isClearData
}

/*判断是否是下拉刷新*/
fun PullToRefreshRecyclerView.isPullDown(curCount: Int, totalCount: Int): Boolean {
    // Takes item counts instead of page numbers, so no parsing can fail here.
    setmCurCount(curCount)
    setmTotalCount(totalCount)
    onRefreshComplete()
    return isClearData
}


/*判断是否是下拉刷新*/
fun PullToRefreshScrollView.isPullDown(currentPage: String, totalPage: String): Boolean {
    maxPageNo = totalPage.toInt()
    curPageNo = currentPage.toInt()
    onRefreshComplete()
    return isClearData
}

/*判断是否是下拉刷新*/
fun PullToRefreshScrollView.isPullDown(curCount: Int, totalCount: Int): Boolean {
    setmCurCount(curCount)
    setmTotalCount(totalCount)
    onRefreshComplete()
    return isClearData
}

/*条目点击效果*/
fun View.ripple() {
    this.setBackgroundResource(R.drawable.ripple_item_clicked_with_mask)
}

/**
 * 加载图片
 */
fun ImageView.loadImage(url: String?, isLocalFile: Boolean = false, placeholder: Int = R.mipmap.img_def) {
    // 仅解析图片地址，未加载到控件
    var imageUrl = if(url == null || isLocalFile || url.startsWith("http")){
        // Null, local files and addresses beginning with http (including https) pass through
        // unchanged.
        url
    }else{
        // A leading | is dropped before joining, so both "|img/a.jpg" and "img/a.jpg" become
        // URL_IMAGE_SERVER + "img/a.jpg".
        if(url.startsWith("|")){
            GetInterfaceConfig.URL_IMAGE_SERVER+url.substring(1);
        }else{
            GetInterfaceConfig.URL_IMAGE_SERVER+url;
        }
    }
}


/**
 * 获取视频缩略图
 */
@Throws(IOException::class)
fun ImageView.createVideoThumbnail(url: String, width: Int, height: Int): Bitmap? {
    var bitmap: Bitmap? = null
    val retriever = MediaMetadataRetriever()
    try {
        // The header-map overload accepts a network URL; any RuntimeException from reading leaves
        // bitmap null, so callers get null instead of an exception.
        retriever.setDataSource(url, HashMap())
        bitmap = retriever.frameAtTime
    } catch (e: RuntimeException) {
        // 无法读取时返回 null
    } finally {
        try {
            // Release is attempted on every path, and its own failure is swallowed so it cannot
            // replace the result.
            retriever.release()
        } catch (e: RuntimeException) {
        }
    }
    return bitmap
}


/**
 * dialog在手机中间显示
 */
fun View.showCenterDialog(dialog: AlertDialog, isTouchCancel: Boolean = true) {
    val window = dialog.window
    window.setGravity(Gravity.CENTER)
    window.setWindowAnimations(R.style.dialog1) //设置窗口弹出动画
    setBackgroundColor(Color.WHITE)
    dialog.setCanceledOnTouchOutside(isTouchCancel) //设置点击Dialog外部任意区域关闭Dialog
    // show comes before setContentView because the dialog builds its own layout on first show,
    // which would otherwise replace this view.
    dialog.show()
    dialog.setContentView(this)
    //解决在dialog中输入文字的问题
    // AlertDialog sets this flag when its own content has no text editor. That keeps the soft
    // keyboard from appearing for fields in the custom view.
    window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    // Width is 80% of the screen rounded to the nearest pixel: a 1079 px screen gives 863.2 + 0.5
    // = 863.7, truncated to 863.
    window.setLayout((context.screenW * 0.8f + 0.5).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
}

/**
 * dialog在手机底部显示
 */
@JvmOverloads
fun View.showBottomDialog(dialog: AlertDialog = AlertDialog.Builder(context, R.style.dialog1).create(), width: Int = MATCH_PARENT, height: Int = WRAP_CONTENT, isTouchCancel: Boolean = true) {
    // By default a new dialog themed with dialog1 is created, and @JvmOverloads lets Java callers
    // omit trailing arguments.
    val window = dialog.window
    window.setGravity(Gravity.BOTTOM)
    window.setWindowAnimations(R.style.popupWindowAnimationBottom) //设置窗口弹出动画
    setBackgroundColor(Color.WHITE)
    dialog.setCanceledOnTouchOutside(isTouchCancel) //设置点击Dialog外部任意区域关闭Dialog
    dialog.show()
    dialog.setContentView(this)
    //解决在dialog中输入文字的问题
    window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    window.setLayout(width, height)
    // Only content views containing tv_dialog_cancel get a dismiss button.
    findViewById<TextView>(R.id.tv_dialog_cancel)?.singleClick { dialog.dismiss() }
}

/**
 * 创建底部弹框
 */
fun Context.createCustomPopWindow(parentView: View, contentView: View): CustomPopWindow {
    /* Popwindow初始化及相关方法封装 推荐 */
    return CustomPopWindow.PopupWindowBuilder(this)
            .setView(contentView)
            .size(MATCH_PARENT, WRAP_CONTENT)//显示大小
            .enableBackgroundDark(true) //弹出popWindow时，背景是否变暗
            .setAnimationStyle(R.style.popupWindowAnimationBottom)
            .setBgDarkAlpha(0.5f)//控制亮度
            .create()//创建PopWindow
            .showAtLocation(parentView, Gravity.BOTTOM, 0, 0) //底部显示
}

/**
 * 创建popwindow
 */
fun Context.createCustomPopWindowTopRight(parentView: View, contentView: View): CustomPopWindow {
    /* Popwindow初始化及相关方法封装 推荐 */
    return CustomPopWindow.PopupWindowBuilder(this)
            .setView(contentView)
            .size(WRAP_CONTENT, WRAP_CONTENT)//显示大小
            .enableBackgroundDark(true) //弹出popWindow时，背景是否变暗
            .setAnimationStyle(R.style.popupWindowAnimationScale)
            .setBgDarkAlpha(0.9f)//控制亮度
            .create()//创建PopWindow
            .showAsDropDown(parentView, 0, 0, Gravity.BOTTOM) //底部显示
}
/**
 * 发送验证码成功后
 */
fun Activity.sendCodeSuccess(tv: TextView) {
    showToast(com.obnobex.restaurant.andr.R.string.verify_code_send_success)
    // Each countdown value is shown with an S suffix while the button stays disabled, and
    // completion restores the label and re-enables it.
    RxUtil.countDown(60)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                tv.text = ("${it}S")
                tv.isEnabled = false
            }, {}, {
                // Runs only on completion; an error goes to the empty handler, leaving the last
                // count shown and the button disabled.
                tv.text = resources.getString(com.obnobex.restaurant.andr.R.string.get_verification_code)
                tv.isEnabled = true
            })
}

fun TextView.initSpanString(s1: String, s2: String, clickableSpan: ClickableSpan) {
    val string = SpannableString(s1)
    // The span covers the last s2.length characters of s1, on the assumption that s1 ends with s2.
    // For example, "Agree to Terms" with "Terms" spans 9 to 14, while a longer s2 gives a negative
    // start and setSpan throws.
    string.setSpan(clickableSpan, s1.length - s2.length, s1.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    // Without LinkMovementMethod, touches never reach the ClickableSpan.
    movementMethod = LinkMovementMethod.getInstance()
    text = string
}

/*批量设置点击事件*/
fun singleClickMoreView(l: (View) -> Unit, vararg views: View?) {
    for (view in views) {
        // A null entry throws at !!, and views earlier in the list keep the listener they already
        // received.
        view!!.setOnClickListener(l)
    }
}
