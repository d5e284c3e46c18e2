// Stand-in for Tencent's Shadow plug-in framework (outside code): it loads nothing; it checks
// that the plug-in zip is readable, records each activity start and method call it is asked for
// (see records()) and answers through the callback.
package com.tencent.estvbc.host;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.tencent.estv.shadow.dynamic.host.EnterCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

public class Shadow {
    private static final String TAG = "Shadow";
    private static final List<String> RECORDS = Collections.synchronizedList(new ArrayList<>());
    private static File loadedPlugin;

    public static void startActivity(Context context, File pluginZip, String activityClass, Bundle args) {
        if (!isPlugin(pluginZip)) {
            Log.e(TAG, "startActivity " + activityClass + ": no plug-in at " + pluginZip);
            return;
        }
        loadedPlugin = pluginZip;
        record("startActivity " + activityClass + " " + args);
    }

    public static void callMethod(Context context, String className, String method, String params, EnterCallback callback) {
        if (!isPlugin(loadedPlugin)) {
            callback.onEnterError("plug-in not loaded");
            return;
        }
        record("callMethod " + className + "." + method + "(" + params + ")");
        Map<String, Object> result = new HashMap<>();
        result.put("method", method);
        callback.onLoadComplete(result);
        callback.onEnterComplete();
    }

    /** What the plug-in was asked for, oldest first. */
    public static List<String> records() {
        return new ArrayList<>(RECORDS);
    }

    private static void record(String call) {
        Log.i(TAG, call);
        System.out.println("[shadow] " + call);
        RECORDS.add(call);
    }

    private static boolean isPlugin(File zip) {
        if (zip == null || !zip.isFile()) {
            return false;
        }
        try (ZipFile ignored = new ZipFile(zip)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
