package com.tencent.estvbc.utils;

import com.tencent.estvbc.shadow.common.InitParamBean;

import org.json.JSONObject;

public class InitChecker {
    /**
     * True when an earlier init stored a user and startParam names another openId or account
     * type. Invalid startParam counts as no change.
     */
    public static boolean isChangeUser(String startParam, InitParamBean oldParam) {
        if (oldParam == null) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(startParam);
            return !json.optString("openId").equals(oldParam.openId)
                    || !json.optString("accountType").equals(oldParam.accountType);
        } catch (Exception e) {
            L.e("bcsdk_InitChecker", "isChangeUser error : " + e.getMessage());
            return false;
        }
    }
}
