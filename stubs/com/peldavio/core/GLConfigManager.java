// Stand-in for the PeldaVio game plug-in core (outside code): the module switches, read from the
// "PeldaVio" preferences (key "<appId>.<module>"); a module not configured is on.
package com.peldavio.core;

import android.app.Activity;
import android.content.Context;

public class GLConfigManager {
    public static boolean getModuleSwitcher(String appId, String module) {
        Activity activity = GLPlatform.getActivity();
        if (activity == null) {
            return true;
        }
        return activity.getSharedPreferences("PeldaVio", Context.MODE_PRIVATE).getBoolean(appId + "." + module, true);
    }
}
