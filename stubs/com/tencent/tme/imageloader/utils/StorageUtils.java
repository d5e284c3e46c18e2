// Stand-in for Tencent's image loader library (outside code): cache folders, in the app's own cache
// folder (the only caller does not prefer external storage).
package com.tencent.tme.imageloader.utils;

import android.content.Context;

import java.io.File;

public class StorageUtils {
    public static File getOwnCacheDirectory(Context context, String cacheDir, boolean preferExternal) {
        File root = context.getCacheDir();
        File dir = new File(root, cacheDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return root;
        }
        return dir;
    }
}
