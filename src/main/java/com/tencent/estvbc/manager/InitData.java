/*
 * Shared instance that carries state between startup steps. setParams fills initParamBean,
 * msdkParam and localSwitch from one JSON document. Other fields such as authInfo, pluginZipFile
 * and pluginVersion are written later by the flow tasks that receive this object.
 */
package com.tencent.estvbc.manager;

import android.text.TextUtils;

import com.tencent.estvbc.shadow.common.AuthBean;
import com.tencent.estvbc.shadow.common.InitParamBean;
import com.tencent.estvbc.shadow.common.LocalSwitchBean;
import com.tencent.estvbc.shadow.common.TabConfigBean;
import com.tencent.estvbc.utils.GsonUtils;
import com.tencent.estvbc.utils.L;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class InitData {

    public InitParamBean initParamBean;
    public AuthBean authInfo;

    public TabConfigBean tabConfigBean;
    public LocalSwitchBean localSwitch;

    public File libraryDir;
    public File pluginZipFile;
    public long pluginVersion;
    public String msdkParam;


    public File skinFilePath;
    public long skinVersion;
    public boolean shouldSpBroadcasting;
    public int envId;
    public String broadcastingEncoder;
    public String broadcastingProductId;
    public String appConfig;

    public static InitData getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Expects the keys "init" and "local_switch" to hold nested JSON text, which GsonUtils turns
     * into beans. If the outer document is malformed, the first line throws and no field is
     * changed.
     */
    public void setParams(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            initParamBean = GsonUtils.fromJson(jsonObject.optString("init"), InitParamBean.class);
            msdkParam = jsonObject.optString("msdk_param");
            localSwitch = GsonUtils.fromJson(jsonObject.optString("local_switch"), LocalSwitchBean.class);
            // Turns on debug logging globally when either the local Debug switch is set or
            // init.isDebug equals "1". Log output before this call uses the old setting.
            L.DEBUG = InitData.getInstance().localSwitch.Debug || TextUtils.equals("1", initParamBean.isDebug);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazy holder, so the instance is built on first getInstance call.
     */
    private static class Holder {
        private static final InitData INSTANCE = new InitData();
    }
}
