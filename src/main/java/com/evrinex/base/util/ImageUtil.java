package com.evrinex.base.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageUtil {

    private ImageUtil() {
    }

    /**
     * A new picture file name from the current time, e.g. "IMG_20190315_142301.jpg". The
     * directory {@link CommonConstants#PICTURE_PATH} is created if missing, so a file of this name
     * can be written there.
     */
    public static String getPicName() {
        File dir = new File(CommonConstants.PICTURE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
    }
}
