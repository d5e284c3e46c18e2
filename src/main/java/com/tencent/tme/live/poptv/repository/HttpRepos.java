/*
 * Fetches the pop-up TV configuration from the "popupwin" HTTP module and limits how often the
 * pop-up TV may open. getPopUpWindowCfg posts the adult status and hands a parsed PopTVCfgBean to
 * the listener. updateOpenPopTVTimestamp records an opening both in memory and in preferences.
 * openPopTVTooManyTimes measures the time since that record against PopTVCfgBean.intervalSec,
 * loading the stored value when the in-memory one is unset. The check therefore only sees openings
 * that were reported through updateOpenPopTVTimestamp.
 */
package com.tencent.tme.live.poptv.repository;

import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.common.UserInfoPref;
import com.tencent.tme.live.framework.model.PopTVCfgBean;
import com.tencent.tme.live.framework.net.NetAdapter;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.tools.TMEJSONObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description poptv http repos
 */

public class HttpRepos {
    private static final String TAG = "PopTVCfgFetcher";

    public static final String HTTP_MODULE = "popupwin";
    /**
     * 最后一次弹开弹窗tv的时间戳
     */
    private static long lastPopTVOpenTimestamp = 0;

    /**
     * The listener is called with null on a non-200 code and with the parsed bean on success. A
     * null response body or a non-zero business result only logs and never calls the listener, so
     * callers cannot count on a callback.
     */
    public static void getPopUpWindowCfg(com.tencent.tme.live.framework.common.HttpRepos.ReposListener<PopTVCfgBean> listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adult", Globals.getGameBeanSafe().adultStatus);
            NetAdapter.postJsonWithoutAuth(HTTP_MODULE, "getPopupWin", jsonObject, (code, msg, responseJson) -> {
                if (listener == null) {
                    TMELog.e(TAG, "getPopupWin callback is null");
                    return;
                }

                if (code != 200) {
                    TMELog.e(TAG, "getPopupWin failed, code:" + code);
                    listener.callback(null);
                    return;
                }

                if (responseJson == null) {
                    TMELog.e(TAG, "getPopupWin responseJson is null");
                    return;
                }
                // The "result" field is read as a string turned into an int with 0 as default, so
                // a response without "result" is treated as success.
                int resultBiz = TMEJSONObject.optStringToInt(responseJson, "result", 0);
                if (resultBiz != 0) {
                    TMELog.e(TAG, "getPopupWin resultBiz is:" + resultBiz);
                    return;
                }
                TMELog.d(TAG, "getPopupWin, resultBiz:" + resultBiz +
                        ", msgBiz:" + responseJson.optString("msg", ""));

                PopTVCfgBean managerCfgBean = PopTVCfgBean.parse(responseJson.optJSONObject("data"));
                listener.callback(managerCfgBean);
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新上一次打开弹窗的时间戳，仅打开弹窗时调用
     */
    public static void updateOpenPopTVTimestamp() {
        long now = System.currentTimeMillis();
        lastPopTVOpenTimestamp = now;
        UserInfoPref.saveLivePopTvOpenTimestamp(now);
    }

    /**
     * 弹窗打开太多次，处于间隔内，返回true，否则返回false
     * 未在[intervalSec]时间内弹出弹窗tv，返回false
     *
     * true不能弹开，false可以弹开
     */
    public static boolean openPopTVTooManyTimes() {
        // The persisted timestamp is read lazily on the first check. If nothing was stored the
        // default 0 stays, the elapsed time equals the current epoch millis, and the result is
        // false.
        if (lastPopTVOpenTimestamp <= 0) {
            lastPopTVOpenTimestamp = UserInfoPref.getLivePopTvOpenTimestamp(0);
        }
        // For example, with intervalSec 60 the window is 60000 ms; an opening 30 s ago gives 30000
        // < 60000, so this returns true and the pop-up must not open.
        return System.currentTimeMillis() - lastPopTVOpenTimestamp < PopTVCfgBean.intervalSec * 1000;
    }
}
