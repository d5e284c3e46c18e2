// Stand-in for the NB container's global settings (outside code): debug mode and its default
// module come from the settings "nb.debug" and "nb.defaultModuleId"; the host adds no Hippy
// packages of its own.
package com.tencent.up.nb.core.utils;

import com.tencent.mtt.hippy.HippyAPIProvider;

import java.util.ArrayList;
import java.util.List;

public class GlobalUtil {
    private static final GlobalUtil INSTANCE = new GlobalUtil();

    public static GlobalUtil getInstance() {
        return INSTANCE;
    }

    public boolean isDebug() {
        return Boolean.getBoolean("nb.debug");
    }

    public String defaultModuleID() {
        return System.getProperty("nb.defaultModuleId", "");
    }

    public List<HippyAPIProvider> getHippyPackages() {
        return new ArrayList<>();
    }
}
