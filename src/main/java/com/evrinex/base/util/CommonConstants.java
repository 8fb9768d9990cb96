package com.evrinex.base.util;

import android.os.Environment;

public class CommonConstants {

    private CommonConstants() {
    }

    /** Directory for pictures the app writes (e.g. a cropped avatar): the public Pictures folder. */
    public static final String PICTURE_PATH =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
}
