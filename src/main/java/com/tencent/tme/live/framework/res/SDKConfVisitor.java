/*
 * Exposes typed SDK settings such as keys, game and business ids, hosts, dialog templates, player
 * config and language config. They are read from the SDK JSON config in asset mode through the
 * inherited getValue, getJSONObj and getJSONArray. Key values go through decryption, which strips
 * a fixed marker string, and host values are passed to GMConfigs.getValue as defaults. println
 * logs a summary in debug builds with the keys masked.
 */
package com.tencent.tme.live.framework.res;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.model.PlayerConfig;
import com.tencent.tme.live.framework.tools.JsonUtils;
import com.tencent.tme.live.framework.tools.PackageUtil;
import com.tencent.tme.live.framework.view.gm.GMConfigs;
import com.tencent.tme.log.TMELog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKConfVisitor extends BaseResConfVisitor {

    private static final String TAG = "SDKConfVisitor";

    /**
     * Marker that decryption removes wherever it appears in a key value.
     */
    private static final String PRO_GUARD_KEY = "#*&946f4+";
    private static volatile SDKConfVisitor mInstance;

    public static SDKConfVisitor getInstance() {
        if (mInstance == null) {
            synchronized (SDKConfVisitor.class) {
                if (mInstance == null) {
                    mInstance = new SDKConfVisitor();
                }
            }
        }

        return mInstance;
    }

    public String getHttpKey() {
        String base64Key = getValue("httpKey", "");
        return decryption(base64Key);
    }

    public String getConnKey() {
        String base64Key = getValue("connKey", "");
        return decryption(base64Key);
    }

    /**
     * The second argument is a fallback key, so an empty "gameId" falls back to the assets entry
     * named "std", and to "" if that is empty too.
     */
    public String getTMESGameId() {
        return getValue("gameId", "std");
    }

    /**
     * Only the exact string "1" counts as true; an empty result is false.
     */
    public boolean isAbroad() {
        return getValue("isAbroad", "0")
            .equals("1");
    }

    /**
     * 客户端类型，由 "10" 加业务ID 组成
     */
    public String getClientType() {
        return "10" + getBizId();
    }

    /**
     * 业务ID
     */
    public String getBizId() {
        return getValue("bizId", "00");
    }

    public boolean isTipsCloseButtonShow() {
        return getValue("showTipsClose", "0")
            .equals("1");
    }

    public int getDialogTemplateFromRecvSuccess() {
        return getDialogTemplateByName("recvSuc");
    }

    public int getDialogTemplateFromRecvFailed() {
        return getDialogTemplateByName("recvFail");
    }

    /**
     * tipsView holds a JSON object as a string and is parsed again on every call. An empty or
     * malformed string throws JSONException, which is logged, and a missing name also gives 0.
     */
    private int getDialogTemplateByName(String name) {
        String tipsView = getValue("tipsView", "");
        int template = 0;
        try {
            JSONObject root = new JSONObject(tipsView);
            template = root.optInt(name, 0);
        } catch (JSONException e) {
            TMELog.e(TAG, e.getMessage(), e);
        }
        return template;
    }

    /**
     * Example: bizId "05" gives "1005" and then 1005, and an empty bizId gives 10. A non-numeric
     * bizId such as "ab" gives "10ab", which fails to parse and yields 0, as does a value beyond
     * int range.
     */
    public int getClientTypeInt() {
        int clientType = 0;
        try {
            clientType = Integer.parseInt(getClientType());
        } catch (NumberFormatException e) {
            // 非数字时返回 0
        }
        return clientType;
    }

    public String getInternalConnHost() {
        String defHost = getValue("connHost", "");
        // The configured host only serves as the default; the result is whatever
        // GMConfigs.getValue returns for "connHost" given that default.
        return GMConfigs.getValue(Globals.getContext(), "connHost", defHost);
    }

    public String getInternalHttpHost() {
        String defHost = getValue("httpHost", "");
        return GMConfigs.getValue(Globals.getContext(), "httpHost", defHost);
    }

    public String getInternalReportHost() {
        String reportHost = getValue("reportHost", "");
        return GMConfigs.getValue(Globals.getContext(), "reportHost", reportHost);
    }

    /**
     * Returns the first entry of the Android array whose packageId equals this app's package name.
     * One PlayerConfig is reused for every entry, so after the loop it holds the last entry's
     * values. Demo builds return those when the packageId is non-empty; otherwise an empty
     * PlayerConfig is returned.
     */
    public PlayerConfig getPlayerConfig() {
        final String SUP_PLAYER_CONFIG = "superPlayerConfig";
        final String CLOUD_PLAYER_CONFIG = "cloudPlayerConfig";

        PlayerConfig superConfig = new PlayerConfig();

        JSONObject superJsonObj = getJSONObj(SUP_PLAYER_CONFIG);
        String packageName = PackageUtil.getPackageName(Globals.getContext());
        //解析视频云的jsonarray
        if (superJsonObj != null) {
            JSONArray cloudAndroidArray = superJsonObj.optJSONArray("Android");
            if (cloudAndroidArray != null) {
                PlayerConfig superFinaleConfig = new PlayerConfig();
                for (int i = 0; i < cloudAndroidArray.length(); i++) {
                    JSONObject item = cloudAndroidArray.optJSONObject(i);
                    superFinaleConfig.packageId = item.optString("packageId");
                    // vsKey goes through the same marker stripping as the other keys.
                    superFinaleConfig.vsKey = decryption(item.optString("vsKey"));
                    superFinaleConfig.sdtFrom = item.optString("sdtfrom");
                    superFinaleConfig.platForm = item.optString("platform");

                    // 使用与当前包名匹配的配置
                    if (TextUtils.equals(superFinaleConfig.packageId, packageName)) {
                        return superFinaleConfig;
                    }
                }

                //前面没取到，demo和体验版默认使用最后一个配置
                if ((PackageUtil.isDemo() || PackageUtil.isSTDDemo())
                    && !TextUtils.isEmpty(superFinaleConfig.packageId)) {
                    return superFinaleConfig;
                }
            }
        }

        //superPlayer配置项获取不到，读取cloudPlayer配置
        getJSONObj(CLOUD_PLAYER_CONFIG);
        return superConfig;
    }

    /**
     * 获取语言相关配置
     */
    public Map<String, Object> getLanguageMap() {
        final String CHINESE_CONFIG = "languageMap";

        JSONObject cloudObj = getJSONObj(CHINESE_CONFIG);
        // Null when languageMap or its Android object is absent; otherwise JsonUtils.mapping
        // converts the Android object.
        JSONObject cloudAndroidObj = (cloudObj == null) ? null : cloudObj.optJSONObject("Android");

        return (cloudAndroidObj != null) ? JsonUtils.mapping(cloudAndroidObj) : null;
    }

    @Override
    File getLocalFile() {
        return ResConfigInfo.getLocalSDKConfig();
    }

    @Override
    int getVisitType() {
        return BaseResConfVisitor.TYPE_ASSETS;
    }

    @Override
    InputStream getAssetsStream(Context context) throws IOException {
        return ResConfigInfo.getAssetsSDKConfig(context);
    }

    public void println() {
        if (!Globals.isDebug) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("httpKey:")
            .append(maskKey(getHttpKey()));
        sb.append("\nconnKey:")
            .append(maskKey(getConnKey()));
        sb.append("\ngameId:")
            .append(getTMESGameId());
        sb.append("\nisAbroad:")
            .append(isAbroad());
        sb.append("\nclientType:")
            .append(getClientType());
        sb.append("\nconnHost:")
            .append(getInternalConnHost());
        sb.append("\nhttpHost:")
            .append(getInternalHttpHost());
        sb.append("\nplayerConfig:")
            .append(getPlayerConfig().toString());
        sb.append("\nbizId:")
            .append(getBizId());

        TMELog.d(TAG, sb.toString());
    }

    // 日志中不输出密钥明文
    private String maskKey(String key) {
        // Empty keys are logged unchanged, so the log still shows whether a key is configured.
        return TextUtils.isEmpty(key) ? key : "***";
    }

    /**
     * Example: "ab" + marker + "cd" becomes "abcd". String.replace removes every occurrence, and
     * empty values or values without the marker come back unchanged.
     */
    private String decryption(String base64Key) {
        if (TextUtils.isEmpty(base64Key)) {
            return base64Key;
        }

        if (!base64Key.contains(PRO_GUARD_KEY)) {
            //不包含干扰码时直接返回key值
            return base64Key;
        }

        //过滤干扰码
        return base64Key.replace(PRO_GUARD_KEY, "");
    }

}
