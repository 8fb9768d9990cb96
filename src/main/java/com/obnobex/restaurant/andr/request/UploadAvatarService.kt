/*
 * Uploads one picture as a user avatar. The path is compressed with Luban on an IO thread and
 * packed into a multipart form holding the image and, if given, the account and device fields; the
 * form is then posted through the common service on the main thread. A progress dialog is shown
 * when the context is a BaseActivity, and the compression stream and the upload handlers each
 * dismiss it. The caller learns the outcome through callBack: true with the avatar value from the
 * server reply, or false with an error message.
 */
package com.obnobex.restaurant.andr.request

import android.content.Context
import com.evrinex.base.BaseActivity
import com.evrinex.base.util.showToast
import com.obnobex.restaurant.andr.param.ReqParamsEditUserAvatar
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import top.zibin.luban.Luban
import com.evrinex.plugin.request.RetrofitClient
import com.evrinex.plugin.request.rx.RxHelper
import com.obnobex.restaurant.andr.bean.EditUserInfoBean

object UploadAvatarService {

    /**
     * 上传单文件 图片
     */
    fun uploadFile(context: Context,
                   filePath: String,
                   reqParamsEditUserAvatar: ReqParamsEditUserAvatar?,
                   callBack: (Boolean, String?) -> Unit) {
        // Each call has its own file and body, so two uploads at once do not mix them.
        var file: File? = null
        lateinit var requestBody: RequestBody
        // An empty path returns before any dialog or thread work, so callBack is not called in
        // this case.
        if (filePath.isEmpty()) {
            showToast(context, "上传文件为空")
            return
        }
        // Only a BaseActivity can show the dialog; other contexts go on without one.
        if (context is BaseActivity)
            context.showRoundProcessDialog(true)
        // just emits the path once, so doOnNext runs once per call on the IO scheduler chosen by
        // subscribeOn. Luban.get compresses synchronously there. setFocusAlpha(false) keeps no
        // alpha channel, and ignoreBy(60) leaves files under the 60 KB threshold uncompressed.
        Observable.just(filePath)
                .doOnNext {
                    //鲁班压缩类
                    file = Luban.with(context)
                            .load(it)
                            .setFocusAlpha(false)
                            .ignoreBy(60)
                            .get(it)
                    if (file != null) {
                        val fileBody = RequestBody.create(MediaType.parse("image/jpg"), file!!)

                        val builder = MultipartBody.Builder()
                        builder.setType(MultipartBody.FORM)
                        // The picture always goes under the form field avatar with the fixed file
                        // name head_image.jpg, whatever the source file was called.
                        builder.addFormDataPart("avatar", "head_image.jpg", fileBody)
                        // With no params only the picture is sent. With params, each field is sent
                        // as text; for example, a flag of 1 becomes "1".
                        if (reqParamsEditUserAvatar != null) {
                            builder.addFormDataPart("imagetype", "multipart/form-data")
                                    .addFormDataPart("flag", reqParamsEditUserAvatar.flag.toString())
                                    .addFormDataPart("tokens", reqParamsEditUserAvatar.tokens)
                                    .addFormDataPart("user_id", reqParamsEditUserAvatar.user_id)
                                    .addFormDataPart("language_type", reqParamsEditUserAvatar.language_type.toString())
                                    .addFormDataPart("devType", reqParamsEditUserAvatar.devType.toString())
                                    .addFormDataPart("serialNumber", reqParamsEditUserAvatar.serialNumber)
                                    .addFormDataPart("currentVersion", reqParamsEditUserAvatar.currentVersion)
                                    .addFormDataPart("systemVersion", reqParamsEditUserAvatar.systemVersion)
                                    .addFormDataPart("model", reqParamsEditUserAvatar.model)
                        }
                        // requestBody is shared with the subscribe lambda below, which reads it on
                        // the main thread after this block has run.
                        requestBody = builder.build()
                    }
                }
                .subscribeOn(Schedulers.io()) // 执行子线程的 subscribeOn 只有第一次生效
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // This runs after the subscribe lambda has handled the single emission and
                    // started the request below, not when the upload ends.
                    if (context is BaseActivity)
                        context.dismissProcessDialog()
                }
                .subscribe({
                    // Runs on the main thread. Passing lifecycleSubject to handleResult ties the
                    // request to the activity's lifecycle.
                    with(RetrofitClient
                            .getInstance()
                            .create<APIStores.CommonService>(APIStores.CommonService::class.java)
                            .upLoadFile(requestBody)) {
                        this
                                .compose(RxHelper.handleResult((context as BaseActivity).lifecycleSubject))
                                .subscribe(object : HandleSidInvalidBaseSubscriber<EditUserInfoBean>(context, true) {
                                    // A null reply body triggers no callback at all.
                                    override fun _onNext(t: EditUserInfoBean?) {
                                        t?.let {
                                            callBack(true, it.avatar)
                                        }
                                    }

                                    // Calls the base completion first, then dismisses the dialog
                                    // that was opened for this upload.
                                    override fun onComplete() {
                                        super.onComplete()
                                        (context as BaseActivity).dismissProcessDialog()
                                    }

                                    // Runs the base error handling first, then reports false with
                                    // the server's message, which may be null.
                                    override fun _onError(code: String, message: String?) {
                                        super._onError(code, message)
                                        (context as BaseActivity).dismissProcessDialog()
                                        callBack(false, message)
                                    }
                                })
                    }
                }, {
                    // The compression failed (e.g. an unreadable picture): no request is sent.
                    callBack(false, it.message)
                })
    }

}
