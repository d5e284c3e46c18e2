/*
 * Turns a JSON string of connection-monitor settings into a MinaMonitorConfig built from a fresh
 * builder. Each check flag is read as an integer where only 1 means on. Empty input or malformed
 * JSON skips every setter, so the builder's own defaults are used. A config object is returned in
 * every one of these cases.
 */
package com.tencent.tme.live.framework.model;

import android.text.TextUtils;

import com.tencent.tme.biz.network.MinaMonitorConfig;
import com.tencent.tme.log.TMELog;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnLifeMonitorInfo {
    /**
     * Default check interval, 1000 × 90 = 90000, passed to setInterval when the JSON has no
     * interval key.
     */
    private static final int INTERVAL = 1000 * 90;

    public static MinaMonitorConfig parse(String data) {
        MinaMonitorConfig.Builder builder = MinaMonitorConfig.custom();
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // Every flag defaults to 1, so an absent key enables that check, while any other
                // value, e.g. 0 or 2, disables it.
                boolean isEnable = jsonObject.optInt("enabled", 1) == 1;
                int interval = jsonObject.optInt("interval", INTERVAL);
                boolean isSocketChecked
                        = jsonObject.optInt("socketConnectChecked", 1) == 1;
                boolean isSocketHelloChecked
                        = jsonObject.optInt("socketHelloChecked", 1) == 1;
                boolean isAuthRequestChecked
                        = jsonObject.optInt("authRequestChecked", 1) == 1;
                boolean isLoginRequestChecked
                        = jsonObject.optInt("loginRequestChecked", 1) == 1;
                boolean isEnterRoomRequestChecked
                        = jsonObject.optInt("enterRoomRequestChecked", 1) == 1;
                boolean isRoomHelloRequestChecked
                        = jsonObject.optInt("roomHelloRequestChecked", 1) == 1;

                builder.enableMonitor(isEnable)
                        .setInterval(interval)
                        .socketConnectChecked(isSocketChecked)
                        .socketHelloChecked(isSocketHelloChecked)
                        .authRequestChecked(isAuthRequestChecked)
                        .loginRequestChecked(isLoginRequestChecked)
                        .enterRoomRequestChecked(isEnterRoomRequestChecked)
                        .roomHelloRequestChecked(isRoomHelloRequestChecked);

            } catch (JSONException ex) {
                // Only the JSONObject constructor can throw here, so a parse failure leaves every
                // setter uncalled and build runs on defaults.
                TMELog.e(ex.getMessage());
            }
        }
        return builder.build();
    }
}
