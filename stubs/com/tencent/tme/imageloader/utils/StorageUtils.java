// Stand-in for Tencent's image loader library (outside code): cache folders.
package com.tencent.tme.imageloader.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {
    public static File getOwnCacheDirectory(Context context, String cacheDir, boolean preferExternal) {
        File root = null;
        if (preferExternal && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = context.getExternalCacheDir();
        }
        if (root == null) {
            root = context.getCacheDir();
        }
        File dir = new File(root, cacheDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return root;
        }
        return dir;
    }
}
