/*
 * Host-side helpers for Kuikly: reporting uncaught exceptions with device context, and unwrapping
 * a "content" field from JSON text for network requests. The methods keep no state between calls.
 */
package com.tencent.tmes.tkuikly.host;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.tme.biz.network.Configs;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.report.Reporter;
import com.tencent.tme.live.framework.tools.MemoryUtils;
import com.tencent.tme.live.framework.tools.ToastUtil;
import com.tencent.tme.live.framework.view.gm.GMConfigs;
import com.tencent.tme.log.TMELog;
import com.tencent.tmes.tkuikly.KuiklyConfigInfo;
import com.tencent.tmes.tkuikly.util.KNetUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TMESUtilService  {

    private static final String TAG = "TMESUtilService";
    private static final String CONTENT = "content";
    /**
     * Caps the reported message length in characters.
     */
    private static final int MAX_ERROR_LENGTH = 2000;

    public void uncaughtException(Throwable e) {
        // Rethrowing and catching gives a non-null Throwable even when e is null, because throw
        // null raises a NullPointerException that the catch then holds.
        Throwable t = null;
        try {
            throw e;
        } catch (Throwable th) {
            t = th;
        }
        TMELog.e(TAG, t.getLocalizedMessage());
        String detailMessage = t.getMessage();
        // Only non-empty messages are reported; a 5000-character message is cut to its first 2000
        // characters, while a shorter one is kept whole.
        if (!TextUtils.isEmpty(detailMessage)) {
            detailMessage = detailMessage.substring(0, Math.min(detailMessage.length(), MAX_ERROR_LENGTH));
            Reporter reporter = Reporter.getInstance();
            Context context;
            if (Globals.getContext() != null) {
                context = Globals.getContext();
            } else {
                context = null;
            }
            int netStatus = 0;
            long total = 0L;
            if (context != null) {
                netStatus = KNetUtils.getCurrentNetStatus();
                total = MemoryUtils.getTotalPhysicalMemoryKB(context);
            }
            reporter.report("KuiklyException", detailMessage, KuiklyConfigInfo.getInstance().getVersion()
                    , Configs.modleName, Configs.systemVersion, String.valueOf(netStatus), String.valueOf(total));


            boolean enableGM = Globals.getGlobalConfigSafe().getSDKConfigs().isGMEnable;
            String curEnv = GMConfigs.getEnvType(Globals.getContext());
            // The toast appears only when GM is enabled in the SDK config and the environment type
            // is "test".
            if (enableGM && "test".equals(curEnv)) {
                ToastUtil.show("【Kuikly存在异常，请告知开发，异常信息已写入日志！！！】", Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Returns the string value of the top-level "content" key; an empty, unparsable or
     * content-less body yields an empty string.
     */
    public String requestUrlSpecialProcess(String body) {
        if (!TextUtils.isEmpty(body)) {
            try {
                JSONObject json = new JSONObject(body);
                return json.optString(CONTENT);
            } catch (JSONException e) {
                TMELog.e(e.getLocalizedMessage());
            }
        }
        return "";
    }

    /**
     * Unwraps a JSON object carried as a string: {"content":"{\"a\": 1}"} returns {"a":1}. The
     * inner parse needs content to be a JSON object; if it is not, the failure is logged and an
     * empty string is returned.
     */
    public String jsonToStringAsPostBody(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                final String body = json.optString(CONTENT);
                if (!TextUtils.isEmpty(body)) {
                    json = new JSONObject(body);
                    return json.toString();
                }
                return "";
            } catch (JSONException e) {
                TMELog.e(e.getLocalizedMessage());
            }
        }
        return "";
    }

}
