// Stand-in for the NB bundle configuration reader (outside code): reads config.json of an unpacked
// bundle; errorCode 1002 means it is missing, 1003 that it is unreadable.
package com.tencent.up.nb.core.manager;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

public class ResFileManager {
    public static final String CONFIG_FILE = "config.json";

    public static ConfigBean getConfig(String path) {
        ConfigBean bean = new ConfigBean();
        File file = new File(path, CONFIG_FILE);
        if (!file.isFile()) {
            bean.errorCode = 1002;
            return bean;
        }
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            bean.moduleId = json.optString("moduleId");
            bean.baseEntry = json.optString("baseEntry");
            bean.businessEntry = json.getString("businessEntry");
            bean.webUrl = json.optString("webUrl");
            bean.miniSdkVersion = json.optInt("miniSdkVersion");
            bean.path = path;
        } catch (Exception e) {
            bean.errorCode = 1003;
        }
        return bean;
    }
}
