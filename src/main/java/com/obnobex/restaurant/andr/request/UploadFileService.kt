/*
 * Uploads several files in one request. On an IO thread, image paths are compressed with Luban and
 * other paths are used as they are, and each file becomes one part whose key carries its file
 * name. The request then goes through the common service on the main thread. callBack receives
 * true with the returned list and a success text, or false with an empty list and an error
 * message. A progress dialog is shown for a BaseActivity.
 */
package com.obnobex.restaurant.andr.request

import android.content.Context
import com.evrinex.base.BaseActivity
import com.evrinex.base.util.showToast
import com.obnobex.restaurant.andr.utils.MediaFile
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType
import okhttp3.RequestBody
import top.zibin.luban.Luban
import com.evrinex.plugin.request.RetrofitClient
import com.evrinex.plugin.request.rx.RxHelper

object UploadFileService {

    /**
     * 上传多个文件
     */
    fun uploadFileList(context: Context,
                       list: List<String>,
                       callBack: (Boolean, List<String>, String) -> Unit) {
        // Each call has its own files and parts, so two uploads at once do not mix them.
        val fileList = mutableListOf<File>()
        val bodyMap = LinkedHashMap<String, RequestBody>()
        // An empty list returns at once after a toast, and callBack is not called.
        if (list.isEmpty()) {
            showToast(context, "上传文件为空")
            return
        }

        if (context is BaseActivity)
            context.showRoundProcessDialog(true)
        // buffer(list.size) gathers every path into one list emitted once, so the map block runs a
        // single time and sees all paths in order.
        Observable.fromIterable(list) // 遍历
                .buffer(list.size)
                .map {
                    it.forEach { item ->
                        if (MediaFile.isImageFileType(item)) {
                            // MediaFile decides by the path whether Luban runs. With ignoreBy(60),
                            // images under 60 KB stay uncompressed.
                            fileList += Luban.with(context)
                                    .load(item)
                                    .ignoreBy(60)
                                    .get(item)
                        } else {
                            fileList += File(item)
                        }
                    }
                    // Each key embeds the file name in the part's disposition text; for example,
                    // a.jpg gives imgs";filename="fire_a.jpg. Because bodyMap is keyed by that
                    // text, two files with the same name keep only the last body.
                    fileList.forEachIndexed { _ , file ->
                        bodyMap += "imgs\";filename=\"fire_${file.name}" to RequestBody.create(MediaType.parse("application/octet-stream"), file)
                    }
                    // The list only signals that preparation finished; the request below reads
                    // bodyMap.
                    fileList
                }
                .subscribeOn(Schedulers.io()) // 执行子线程的 subscribeOn 只有第一次生效
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // Runs after the prepared list has been delivered, which is after the request
                    // below has been started.
                    if (context is BaseActivity)
                        context.dismissProcessDialog()
                }.subscribe({
                    with(RetrofitClient
                            .getInstance()
                            .create<APIStores.CommonService>(APIStores.CommonService::class.java)
                            .upLoadFiles(bodyMap)) {
                        this
                                .compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
                                .subscribe(object : HandleSidInvalidBaseSubscriber<List<String>>(context, true) {
                                    // A null reply triggers no callback; otherwise the server's
                                    // list is copied before it is passed on.
                                    override fun _onNext(t: List<String>?) {
                                        t?.let {
                                            callBack(true, it.toMutableList(), "上传成功")
                                        }
                                    }

                                    // Runs the base error handling, then reports false with an
                                    // empty list and the server's message.
                                    override fun _onError(code: String, message: String) {
                                        super._onError(code, message)
                                        callBack(false, mutableListOf(), message)
                                    }
                                })
                    }
                }, {
                    // Reading or compressing a file failed: no request is sent.
                    callBack(false, mutableListOf(), it.message ?: "")
                })
    }

}
