package com.evrinex.base.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class IntentUtil {

    private IntentUtil() {
    }

    /**
     * Opens this app's page in the system settings, where permissions can be granted. The return
     * comes to activity.onActivityResult with requestCode.
     */
    public static void gotoPermissionSettings(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }
}
