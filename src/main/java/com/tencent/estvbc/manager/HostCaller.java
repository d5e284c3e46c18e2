/*
 * Lets the host invoke an operation by name; the only name acted on is
 * setBroadcastingCallbackActivity, and every other name is ignored. That operation reads two class
 * names from JSON and, by reflection, calls a static setStartActClass(Class) on the first class,
 * passing the second class.
 */
package com.tencent.estvbc.manager;

import android.text.TextUtils;

import com.tencent.estvbc.shadow.common.IHostCaller;
import com.tencent.estvbc.utils.L;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class HostCaller implements IHostCaller {
    private static final String TAG = "bcsdk_HostCaller";

    @Override
    public void callHostMethod(final String methodName, final String methodParams, final HostCallback result) {
        if ("setBroadcastingCallbackActivity".equals(methodName)) {
            try {
                JSONObject jsonObject = new JSONObject(methodParams);
                String clazz = jsonObject.optString("wxEntryPath");
                String callbackClazz = jsonObject.optString("callbackClazz");
                setBroadcastingCallbackActivity(clazz, callbackClazz);
            } catch (Exception e) {
                L.e(TAG, "callHostMethod error, method = " + methodName + ", error = " + e.getMessage());
            }
        }
    }

    private void setBroadcastingCallbackActivity(String wxEntryPath, String callbackClazz) {
        L.d(TAG, "set WXEntryActivity : " + wxEntryPath + ", callbackClazz = " + callbackClazz);
        try {
            // The method lookup happens before callbackClazz is checked, so a missing class or
            // method is logged even when callbackClazz is empty. invoke with a null target works
            // only because setStartActClass is expected to be static.
            Method method = Class.forName(wxEntryPath).getDeclaredMethod("setStartActClass", Class.class);
            if (!TextUtils.isEmpty(callbackClazz)) {
                method.invoke(null, Class.forName(callbackClazz));
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "setCallbackActivity error : " + e.getMessage());
        }
    }
}
