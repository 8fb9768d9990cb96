/*
 * Subscriber base that turns two session error codes from the server into a local logout. It calls
 * deleteJGAlias, deletes the stored user info, posts LOGOUT on EventBus and may open LoginActivity
 * for a result. Any other error falls through to BaseSubscriber. Each error reaching _onError is
 * also shown as a toast.
 */
package com.obnobex.restaurant.andr.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evrinex.base.util.AlertDialogHelper;
import com.evrinex.base.util.BaseExtensionKt;
import com.evrinex.base.util.IDialogCallBack;
import com.evrinex.plugin.request.rx.ApiException;
import com.evrinex.plugin.request.rx.BaseSubscriber;
import com.obnobex.restaurant.andr.RestaurantApplication;
import com.obnobex.restaurant.andr.activity.LoginActivity;
import com.obnobex.restaurant.andr.event.EventConstant;
import com.obnobex.restaurant.andr.utils.ComConstants;
import com.obnobex.restaurant.andr.utils.ExtensionKt;

import org.greenrobot.eventbus.EventBus;

/**
 * sessionId无效后，弹出登录页面
 *
 * @param <T>
 */
public abstract class HandleSidInvalidBaseSubscriber<T> extends BaseSubscriber<T> {

    /**
     * Used for toasts, dialogs and starting LoginActivity. Launching the login page casts it to
     * Activity.
     */
    private Context context;

    public HandleSidInvalidBaseSubscriber(Context context) {
        super(context);
        this.context = context;
    }

    public HandleSidInvalidBaseSubscriber(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
        this.context = context;
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            //用户没有登录 或 未验证
            if ("100008".equals(apiException.getCode()) || "100007".equals(apiException.getCode())) {
                // This path returns without calling super.onError, so any progress dialog is
                // dismissed here.
                if (isShowProgressDialog) dismissProgress();
                ExtensionKt.deleteJGAlias();
                // User info is deleted before LOGOUT is posted, so LOGOUT handlers find it already
                // gone.
                RestaurantApplication.deleteUserInfo();
                EventBus.getDefault().post(EventConstant.LOGOUT);
                // The login page opens only while isShowingLoginPage is true. Its result returns
                // under ComConstants.REQUEST_CODE_LOGIN.
                if (RestaurantApplication.isShowingLoginPage) {
                    ((Activity) context).startActivityForResult(new Intent(context, LoginActivity.class), ComConstants.REQUEST_CODE_LOGIN);
                }
                return;
            }
        }
        super.onError(e);
    }

    @Override
    protected void _onError(String code, String message) {
        super._onError(code, message);
        BaseExtensionKt.showToast(context, message);
    }

    /**
     * Dialog-based variant. Nothing is cleared until the user confirms, and then only if context
     * is an Activity. It opens the login page without checking isShowingLoginPage, and cancelling
     * does nothing.
     */
    protected void handleSessionIdInvalid(String message) {
        AlertDialogHelper.getInstance().buildSimpleDialog(context, message, new IDialogCallBack() {
            @Override
            public void onSure(String message) {
                if (context instanceof Activity) {
                    ExtensionKt.deleteJGAlias();
                    RestaurantApplication.deleteUserInfo();
                    EventBus.getDefault().post(EventConstant.LOGOUT);
                    ((Activity) context).startActivityForResult(new Intent(context, LoginActivity.class), ComConstants.REQUEST_CODE_LOGIN);
                }
            }

            @Override
            public void onCancel(String message) {

            }
        });
    }
}
