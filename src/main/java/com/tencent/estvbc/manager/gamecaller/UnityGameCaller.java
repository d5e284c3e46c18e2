/*
 * Delivers JSON messages to a Unity game by calling UnityPlayer.UnitySendMessage through
 * reflection, addressed to the game object and method named at construction. As in the UE4 caller,
 * messages with "type" "99" never reach the game; their "data" field is written to the debug
 * config file under FilePath.DIR_ROOT instead.
 */
package com.tencent.estvbc.manager.gamecaller;

import android.text.TextUtils;

import com.tencent.estvbc.shadow.common.IGameCaller;
import com.tencent.estvbc.utils.FilePath;
import com.tencent.estvbc.utils.FileUtils;
import com.tencent.estvbc.utils.L;
import com.tencent.estvbc.utils.SPUtils;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class UnityGameCaller implements IGameCaller {

    private final String gameCallObjName;
    private final String gameCallObjMethod;

    public UnityGameCaller(String gameCallObjName, String gameCallObjMethod) {
        this.gameCallObjName = gameCallObjName;
        this.gameCallObjMethod = gameCallObjMethod;
    }

    @Override
    public void call(String json) {
        try {
            if (shouldInterruptCallback(json)) {
                operateCallback(json);
                return;
            }
            // The class is looked up by name on each call, so the SDK needs no compile-time Unity
            // dependency; if the class is absent, the ClassNotFoundException is caught and
            // printed.
            Class<?> aClass = Class.forName("com.unity3d.player.UnityPlayer");
            Method unitySendMessage = aClass.getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
            // UnitySendMessage is static, hence the null receiver.
            unitySendMessage.invoke(null, gameCallObjName, gameCallObjMethod, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void operateCallback(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The type is checked again after parsing, so this method writes nothing if called
            // directly with another type.
            if (!TextUtils.equals(jsonObject.optString("type"), "99")) return;
            String data = jsonObject.optString("data");
            if (FileUtils.writeFileFromString(new File(FilePath.DIR_ROOT, SPUtils.DEBUG_CONFIG_IN_GAME), data, false)) {
                L.d("UnityGameCaller", "operateCallback succ: " + json);
            } else {
                L.e("UnityGameCaller", "operateCallback failed: " + json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * JSON that fails to parse returns false, so the raw text is still sent to Unity.
     */
    private boolean shouldInterruptCallback(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String type = jsonObject.optString("type");
            return TextUtils.equals(type, "99");
        } catch (Exception e) {
            L.e("UnityGameCaller", "shouldInterruptCallback error : " + e.getMessage());
            return false;
        }

    }

}
