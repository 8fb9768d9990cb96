// Stand-in for JPush's client entry point: no push service here; alias calls are answered locally to the app's JPushMessageReceiver.
package cn.jpush.android.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import cn.jpush.android.service.JPushMessageReceiver;

public final class JPushInterface {

    // Broadcast actions and extras, with the strings a JPush broadcast carries.
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static final int OP_SET_ALIAS = 1;
    private static final int OP_DELETE_ALIAS = 2;

    private JPushInterface() {
    }

    /** Nothing to configure: there is no push connection. */
    public static void setDebugMode(boolean debug) {
    }

    /** Nothing to start: there is no push connection. */
    public static void init(Context context) {
    }

    /** Answers asynchronously (on the main looper) with success to the app's JPushMessageReceiver. */
    public static void setAlias(Context context, int sequence, String alias) {
        answerAlias(context, OP_SET_ALIAS, sequence, alias);
    }

    /** Answers asynchronously (on the main looper) with success to the app's JPushMessageReceiver. */
    public static void deleteAlias(Context context, int sequence) {
        answerAlias(context, OP_DELETE_ALIAS, sequence, null);
    }

    private static void answerAlias(Context context, final int op, final int sequence, final String alias) {
        if (context == null) {
            return;
        }
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent query = new Intent(JPushMessageReceiver.ACTION_RECEIVE_MESSAGE);
                query.setPackage(app.getPackageName());
                List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(query, 0);
                if (receivers == null) {
                    return;
                }
                for (ResolveInfo info : receivers) {
                    if (info.activityInfo == null) {
                        continue;
                    }
                    Intent intent = new Intent(JPushMessageReceiver.ACTION_RECEIVE_MESSAGE);
                    intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                    intent.putExtra(JPushMessageReceiver.EXTRA_OPERATION, op);
                    intent.putExtra(JPushMessageReceiver.EXTRA_SEQUENCE, sequence);
                    intent.putExtra(JPushMessageReceiver.EXTRA_ALIAS, alias);
                    // The code is always 0 here, so every alias call reports success; the real
                    // JPush service can answer with a nonzero code when an alias operation fails.
                    intent.putExtra(JPushMessageReceiver.EXTRA_ERROR_CODE, 0);
                    app.sendBroadcast(intent);
                }
            }
        });
    }
}
