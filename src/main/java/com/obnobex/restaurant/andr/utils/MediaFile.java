package com.obnobex.restaurant.andr.utils;

import java.util.Locale;

/**
 * Tells file kinds apart by the extension of their path.
 */
public class MediaFile {

    private static final String[] IMAGE_EXTENSIONS = {
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "wbmp", "heic", "heif"
    };

    /**
     * True when the path ends in an image extension (case ignored), e.g. "/a/b.JPG"; false for a
     * null path or one without an extension.
     */
    public static boolean isImageFileType(String path) {
        if (path == null) {
            return false;
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot == path.length() - 1) {
            return false;
        }
        String extension = path.substring(dot + 1).toLowerCase(Locale.US);
        for (String image : IMAGE_EXTENSIONS) {
            if (image.equals(extension)) {
                return true;
            }
        }
        return false;
    }
}
