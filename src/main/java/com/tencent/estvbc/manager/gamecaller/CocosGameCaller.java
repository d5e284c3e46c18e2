/*
 * Routes a JSON message from the SDK to the game. A message whose type is "99" has its data field
 * written to the debug config file under FilePath.DIR_ROOT. Any other message goes to send, which
 * calls the native callHost with this caller's clientType. Subclasses override send to reach their
 * own native entry.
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

/**
 * Cocos engine: messages go to the game's native callHost, as with UE4. Type "99" messages are
 * written to the debug config file instead.
 */
public class CocosGameCaller implements IGameCaller {

    protected final int clientType;

    public CocosGameCaller(int clientType) {
        this.clientType = clientType;
    }

    @Override
    public void call(String json) {
        try {
            if (isDebugConfig(json)) {
                String data = new JSONObject(json).optString("data");
                // append false replaces the whole file; a failed write is only logged.
                if (!FileUtils.writeFileFromString(new File(FilePath.DIR_ROOT, SPUtils.DEBUG_CONFIG_IN_GAME), data, false)) {
                    L.e(getClass().getSimpleName(), "operateCallback failed: " + json);
                }
                return;
            }
            send(json);
        } catch (Throwable e) {
            L.e(getClass().getSimpleName(), "callHost error : " + e.getMessage());
        }
    }

    protected void send(String json) {
        callHost(clientType, json);
    }

    /**
     * Invalid JSON is not a debug config, so call passes it to send.
     */
    private boolean isDebugConfig(String json) {
        try {
            return TextUtils.equals(new JSONObject(json).optString("type"), "99");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Bound at runtime to the game's native library.
     */
    public native static void callHost(int clientType, String json);
}
