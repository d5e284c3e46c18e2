/*
 * Asks the server for Kuikly version information for the current platform id and hands the outcome
 * to a callback. The platform id is posted as a string under "platid" to core/checkKuiklyVersion.
 * The response handler turns HTTP status, result code and data into a success flag and a JSON
 * string.
 */
package com.tencent.tmes.tkuikly.proxy;

import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.net.HttpProxyCallback;
import com.tencent.tme.live.framework.net.NetAdapter;
import com.tencent.tme.log.TMELog;

import org.json.JSONException;
import org.json.JSONObject;

public class KuiklyProxy {

    private static final String TAG = "KuiklyProxy";

    public void checkKuiklyVersion(KuiklyProxy.CheckKuiklyVersionCallback callback) {
        JSONObject reqBody = new JSONObject();
        String platid = String.valueOf(Globals.getGameBeanSafe().platid);
        try {
            reqBody.put("platid", platid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetAdapter.postJson("core/checkKuiklyVersion", reqBody, new HttpProxyCallback() {
            @Override
            public void respond(int code, String msg, JSONObject response) {
                boolean isSuccess = false;
                JSONObject data = null;
                // Success needs both HTTP 200 and result 0; a missing result counts as -1, which
                // means failure.
                if (code == 200 && response != null) {
                    final int result = response.optInt("result", -1);
                    if (result == 0) {
                        isSuccess = true;
                        data = response.optJSONObject("data");
                    }
                }
                // The local kuiklyBundleDeleteSwitch from SDK config is added into the server data
                // before it is passed on.
                if (data != null) {
                    try {
                        data.put("kuikly_bundle_delete_switch", Globals.getGlobalConfigSafe().getSDKConfigs().kuiklyBundleDeleteSwitch);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                TMELog.d(TAG, "checkKuiklyVersion, code="+ code +" msg="+msg +" data:"+data);
                if (callback != null) {
                    // isSuccess can be true while data is an empty string, when the response
                    // carries no "data" object.
                    callback.onCheckKuiklyVersionCallback(isSuccess, msg, data != null ? data.toString() : "");
                }
            }
        });
    }

    public interface CheckKuiklyVersionCallback {
        void onCheckKuiklyVersionCallback(boolean isSuccess, String msg, String data);
    }
}
