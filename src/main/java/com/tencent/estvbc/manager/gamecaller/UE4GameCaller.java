/*
 * Sends JSON messages from the SDK to a UE4 game through a native method, tagged with the client
 * type given at construction. Messages whose "type" is "99" are diverted instead: their "data"
 * field is written to the debug config file under FilePath.DIR_ROOT, the same file that
 * ESTPluginTool.readLocalSwitchBeanInFile reads.
 */
package com.tencent.estvbc.manager.gamecaller;

import android.text.TextUtils;

import com.tencent.estvbc.shadow.common.IGameCaller;
import com.tencent.estvbc.utils.FilePath;
import com.tencent.estvbc.utils.FileUtils;
import com.tencent.estvbc.utils.L;
import com.tencent.estvbc.utils.SPUtils;

import java.io.File;

import org.json.JSONObject;

public class UE4GameCaller implements IGameCaller {

    private final int clientType;

    public UE4GameCaller(int clientType) {
        this.clientType = clientType;
    }

    @Override
    public void call(String json) {
        // Catching Throwable also covers errors such as UnsatisfiedLinkError from the native call,
        // so a failure is logged and does not reach the caller.
        try {
            if (shouldInterruptCallback(json)) {
                operateCallback(json);
                return;
            }
            callHost(clientType, json);
        } catch (Throwable e) {
            L.e("UE4GameCaller", "callHost error : " + e.getMessage());
        }
    }

    private void operateCallback(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The type is checked again after a second parse, so this method writes nothing if it
            // is handed any other type.
            if (!TextUtils.equals(jsonObject.optString("type"), "99")) return;
            String data = jsonObject.optString("data");
            if (FileUtils.writeFileFromString(new File(FilePath.DIR_ROOT, SPUtils.DEBUG_CONFIG_IN_GAME), data, false)) {
                L.d("UE4GameCaller", "operateCallback succ: " + json);
            } else {
                L.e("UE4GameCaller", "operateCallback failed: " + json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * JSON that fails to parse returns false, so it is passed to the host unchanged.
     */
    private boolean shouldInterruptCallback(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String type = jsonObject.optString("type");
            return TextUtils.equals(type, "99");
        } catch (Exception e) {
            L.e("UE4GameCaller", "shouldInterruptCallback error : " + e.getMessage());
            return false;
        }

    }

    public native static void callHost(int clientType, String json);
}
