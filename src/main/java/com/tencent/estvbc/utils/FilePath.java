package com.tencent.estvbc.utils;

import android.content.Context;

import java.io.File;

/**
 * Files of the SDK under the app's files dir; set by init.
 */
public class FilePath {
    public static File DIR_ROOT;
    public static File DIR_TMP;
    public static File FILE_PLUGIN;
    public static File FILE_SKIN;

    public static void init(Context context) {
        DIR_ROOT = new File(context.getFilesDir(), "estvbc");
        DIR_TMP = new File(DIR_ROOT, "tmp");
        FILE_PLUGIN = new File(DIR_ROOT, "plugin/estvbc-plugin.zip");
        FILE_SKIN = new File(DIR_ROOT, "skin/est.skin");
        DIR_TMP.mkdirs();
    }
}
