/*
 * Holds game-role and login fields parsed from a JSON string stored under the "wxCommunity" key of
 * the root object. parse always returns an object. If that string is missing or cannot be parsed,
 * the JSONException is logged and the fields keep their defaults: platid 0, isGameTestEnv 0 and
 * the strings null.
 */
package com.tencent.tme.live.framework.common;

import android.text.TextUtils;

import com.tencent.tme.log.TMELog;
import com.tencent.tme.tools.TMEJSONObject;

import org.json.JSONException;
import org.json.JSONObject;

public class WXCommunity {
    public int platid;
    public String roleid;
    public String roleName;
    public String gameChannelid;
    public String gameVersion;
    public int isGameTestEnv = 0; // 游戏是否在测试环境 0 不是 ，1是
    public String accessToken; // 登录令牌
    public String partitionName;

    /**
     * True only for exactly 1. A value of 2, for example, returns false.
     */
    public boolean getIsGameTestEnv() {
        return isGameTestEnv == 1;
    }

    /**
     * root must be non-null. platid and isGameTestEnv are converted only when their key exists,
     * with fallbacks of 1 and 0 passed to the converter. Each string field is assigned only when
     * its value is non-empty, so an empty value leaves that field null.
     */
    public static WXCommunity parse(JSONObject root) {
        WXCommunity wxCommunity = new WXCommunity();

        // 解析微信社区信息
        String wxCommStr = root.optString("wxCommunity", "");
        try {
            // This constructor is the only step that throws JSONException here. When it throws, no
            // field has been assigned yet.
            JSONObject wxCommObj = new JSONObject(wxCommStr);
            if (wxCommObj.has("platid")) {
                wxCommunity.platid = TMEJSONObject.optStringToInt(wxCommObj, "platid", 1);
            }
            String optString = wxCommObj.optString("roleid");
            if (!TextUtils.isEmpty(optString)) {
                wxCommunity.roleid = optString;
            }

            optString = wxCommObj.optString("roleName");
            if (!TextUtils.isEmpty(optString)) {
                wxCommunity.roleName = optString;
            }

            optString = wxCommObj.optString("gameChannelid");
            if (!TextUtils.isEmpty(optString)) {
                wxCommunity.gameChannelid = optString;
            }
            optString = wxCommObj.optString("gameVersion");
            if (!TextUtils.isEmpty(optString)) {
                wxCommunity.gameVersion = optString;
            }

            if (wxCommObj.has("isGameTestEnv")) {
                wxCommunity.isGameTestEnv = TMEJSONObject.optStringToInt(wxCommObj, "isGameTestEnv", 0);
            }
            optString = wxCommObj.optString("accessToken");
            if (!TextUtils.isEmpty(optString)) {
                wxCommunity.accessToken = optString;
            }
            optString = wxCommObj.optString("partitionName");
            if (!TextUtils.isEmpty(optString)) {
                wxCommunity.partitionName = optString;
            }

        } catch (JSONException e) {
            TMELog.e(e.getLocalizedMessage());
        }

        return wxCommunity;
    }
}
