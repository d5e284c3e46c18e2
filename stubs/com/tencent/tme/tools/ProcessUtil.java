// Stand-in for Tencent's tools library (outside code).
package com.tencent.tme.tools;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

public class ProcessUtil {
    /** Whether this is the app's main process (its name is the package's process name). */
    public static boolean isMainProcess(Context context) throws PackageManager.NameNotFoundException {
        String main = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).processName;
        return main.equals(Application.getProcessName());
    }
}
