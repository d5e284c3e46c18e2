/*
 * Classifies a path as video or image from the MIME type that the JDK's URLConnection file-name
 * map assigns to its name. Empty paths and names with no known type both give false.
 */
package com.kwai.opensdk.sdk.model.publish;

import android.text.TextUtils;

import java.net.FileNameMap;
import java.net.URLConnection;

public class FileTypes {
    private static String getMimeType(String filePath) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        return fileNameMap.getContentTypeFor(filePath);
    }

    public static boolean isVideoFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            final String mimeType = getMimeType(filePath);
            // The test is contains rather than startsWith, so any type string holding "video/"
            // counts; a null from the map is stopped by isEmpty before contains runs.
            return !TextUtils.isEmpty(mimeType) && mimeType.contains("video/");
        }
        return false;
    }

    public static boolean isImageFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            final String mimeType = getMimeType(filePath);
            // Same rule as the video check, keyed on "image/"; for example a name mapped to
            // text/plain returns false.
            return !TextUtils.isEmpty(mimeType) && mimeType.contains("image/");
        }
        return false;
    }
}
