/*
 * Holds fixed game and player identifiers for the SDK and builds a readable summary of the active
 * server environment from the settings that GMConfigs returns.
 */
package com.tencent.tme.live.std.common;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.tme.live.framework.view.gm.GMConfigs;

import org.json.JSONObject;

public class Constants {

    public static class Biz {
        public static final String GAME_ID = "nfsm";
        public static final int CLIENT_VERSION = 10160302;
        public static final String PLAYER_CLASS = "com.tencent.tmes.player.SuperPlayer";

        public static final String PLAYER_VERSION = "1.7.0.117";

        /**
         * Returns false in every case.
         */
        public static boolean isDLC() {
            return false;
        }

        public static final int START_TV = 1;
        public static final int START_POP = 2;

        public static final String getEnvInfo(Context context) {
            StringBuffer info = new StringBuffer();
            try {
                String env = GMConfigs.getEnvType(context);
                // Maps the env type to a Chinese label: "preview" gives pre-release, "test" gives
                // test, and any other value, null included, gives production.
                String envText = "preview".equals(env) ? "预发布环境" : ("test".equals(env) ? "测试环境" : "正式环境");
                info.append("环境: ").append(envText).append("\n");
                String envInfoStr = GMConfigs.getValue(context, "env_info", null);
                // A missing env_info value, or one shorter than 10 characters, counts as no
                // override, so all three host lines read production.
                if (TextUtils.isEmpty(envInfoStr) || (envInfoStr != null && envInfoStr.length() < 10)) {
                    info.append("长链: ").append("正式环境").append("\n");
                    info.append("短链: ").append("正式环境").append("\n");
                    info.append("上报: ").append("正式环境");
                } else {
                    JSONObject envInfo = new JSONObject(envInfoStr);
                    // Looks up the object keyed by the env type; if there is none, the next call
                    // throws, the catch below logs it, and only the environment line is returned.
                    JSONObject tmp = envInfo.optJSONObject(env);
                    String conn = tmp.optString("connHost", "");
                    String http = tmp.optString("httpHost", "");
                    String report = tmp.optString("reportHost", "");
                    info.append("长链: ").append(conn).append("\n");
                    info.append("短链: ").append(http).append("\n");
                    info.append("上报: ").append(report);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return info.toString();
        }
    }


}
