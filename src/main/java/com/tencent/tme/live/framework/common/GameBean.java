/*
 * Holds the launch parameters a host hands over as a JSON string, plus device details and a
 * language choice. parseGameData overlays the JSON onto a given or new bean, so a key that is
 * missing or empty leaves its field as it was. A nested extra object supplies the region, country,
 * server, role, language and font values. While parsing, it also refreshes the global ticket
 * holder through MSDKTickets.updateTicketsFromInit. The device getters fall back to SystemUtil
 * when no value was passed, and getLanguage falls back to a default picked by the abroad setting.
 */
package com.tencent.tme.live.framework.common;

import android.text.TextUtils;

import com.tencent.tme.live.framework.res.SDKConfVisitor;
import com.tencent.tme.live.framework.tools.SystemUtil;
import com.tencent.tme.tools.Base64;
import com.tencent.tme.tools.TMEJSONObject;

import org.json.JSONException;
import org.json.JSONObject;

public class GameBean {
    public static final String EMPTY_LANG = "ALL";
    /**
     * Stays 0 unless parseGameData hits a JSONException, which sets it to 5.
     */
    public int code = 0;
    public String appid = "";
    public String accountType = "";
    public String area = "";
    public String partition = "";
    public String openid = "";
    /**
     * Filled with the Base64-decoded value of the JSON key nickName, not the raw text.
     */
    public String nikeName = "";
    public String avatarUrl = "";
    public String gameUid = "";
    /**
     * Unlike the other strings this has no default, so it stays null when the key is absent and
     * toString prints null.
     */
    public String gameVersion;
    public String gameObjName = "";
    public String gameMethod = "";
    public int userLevel = 0;
    public int adultStatus = 0;
    public int deviceType = 0;
    /**
     * Defaults to 1, which is also the fallback passed to optStringToInt when the key is present.
     */
    public int platid = 1;
    /**
     * -1 means no usable width: either the key was never sent or its text did not parse as a
     * number.
     */
    public int safeAreaWidth = -1;
    public WXCommunity wxCommunity;
    public String loginkit = "";

    public String buglyid = "";
    public String buglyUrl = "";

    public String resourcePath = "";

    public String extra = "";
    public String regionid = "";
    public String roleid = "";
    public String serverParams = "";
    //国家
    public String country = "";
    //游戏debug版
    public boolean isGameDebug = false;
    //是否视频日志开关
    public boolean logEnable = false;

    public int startModule = 0;
    public int sourceType = 0;
    /**
     * Defaults to "1"; parseGameData replaces it whenever the key exists, even with an empty
     * value.
     */
    public String env = "1";
    //是否从弹窗页面拉起游戏
    public boolean fromPopTvLaunch = false;

    /**
     * Each of these is set from the JSON when given; otherwise the matching getter fills it from
     * SystemUtil on first read.
     */
    private String machineCode = "";
    private String modelName = "";
    private String systemVersion = "";
    /**
     * Only set in abroad mode; read it through getLanguage, which supplies the default.
     */
    private String language = "";

    public String fontDir = "";

    /**
     * Takes an existing bean or null and returns that bean or a new one filled from initParam.
     * Strings are copied only when non-empty and numbers only when their key exists, so a second
     * call merges its JSON into the first. For example, a second call carrying only openid changes
     * openid and leaves appid as the first call set it.
     */
    public static GameBean parseGameData(GameBean gameBean, String initParam) {
        if (gameBean == null)
            gameBean = new GameBean();

        try {
            JSONObject jsonObject = new JSONObject(initParam);
            String strValue = jsonObject.optString("appid");
            if(!TextUtils.isEmpty(strValue)){
                gameBean.appid = strValue;
            }
            strValue = jsonObject.optString("accountType");
            if(!TextUtils.isEmpty(strValue)) {
                gameBean.accountType = strValue;
            }
            strValue = jsonObject.optString("area");
            if(!TextUtils.isEmpty(strValue)){
                gameBean.area = strValue;
            }
            strValue = jsonObject.optString("partition");
            if(!TextUtils.isEmpty(strValue)){
                gameBean.partition = strValue;
            }
            // Guarded by has() so an absent key keeps the current value instead of resetting it to
            // the fallback 0.
            if (jsonObject.has("deviceType")) {
                gameBean.deviceType = TMEJSONObject.optStringToInt(jsonObject, "deviceType", 0);
            }
            if (jsonObject.has("platid")) {
                gameBean.platid = TMEJSONObject.optStringToInt(jsonObject, "platid", 1);
            }
            strValue = jsonObject.optString("openid");
            if(!TextUtils.isEmpty(strValue)){
                gameBean.openid = strValue;
            }
            strValue = jsonObject.optString("nickName");
            if(!TextUtils.isEmpty(strValue)){
                // The host sends the nickname Base64-encoded; the decoded bytes become a String in
                // the platform default charset.
                gameBean.nikeName = new String(Base64.decode(strValue.getBytes(), 1));
            }
            strValue = jsonObject.optString("avatarUrl");
            if(!TextUtils.isEmpty(strValue)){
                // The Java literal is two backslash characters, so each doubled backslash in the
                // URL is removed while single ones stay.
                gameBean.avatarUrl = strValue.replace("\\\\", "");
            }
            strValue = jsonObject.optString("gameUid");
            if(!TextUtils.isEmpty(strValue)){
                gameBean.gameUid = strValue;
            }
            strValue = jsonObject.optString("gameVersion");
            if(!TextUtils.isEmpty(strValue)){
                gameBean.gameVersion = strValue;
            }
            strValue = jsonObject.optString("gameCallObjName");
            if(!TextUtils.isEmpty(strValue)){
                gameBean.gameObjName = strValue;
            }
            strValue = jsonObject.optString("gameCallObjMethod");
            if(!TextUtils.isEmpty(strValue)){
                gameBean.gameMethod = strValue;
            }
            if (jsonObject.has("userLevel")) {
                gameBean.userLevel = TMEJSONObject.optStringToInt(jsonObject, "userLevel", 0);
            }
            if (jsonObject.has("adultStatus")) {
                gameBean.adultStatus = TMEJSONObject.optStringToInt(jsonObject, "adultStatus", 0);
            }
            strValue = jsonObject.optString("extra");
            if(!TextUtils.isEmpty(strValue)){
                gameBean.extra = strValue;

                // extra is itself a JSON string; if it does not parse, the JSONException skips
                // every key read after this point, including safeAreaWidth, the tickets and
                // wxCommunity, and code becomes 5.
                JSONObject objExtra = new JSONObject(strValue);
                strValue = objExtra.optString("regionid");
                if(!TextUtils.isEmpty(strValue)){
                    gameBean.regionid = strValue;
                }
                strValue = objExtra.optString("country");
                if(!TextUtils.isEmpty(strValue)){
                    gameBean.country = strValue;
                }
                strValue = objExtra.optString("serverParams");
                if (!TextUtils.isEmpty(strValue)){
                    gameBean.serverParams = strValue;
                }

                strValue = objExtra.optString("roleid");
                if(!TextUtils.isEmpty(strValue)){
                    gameBean.roleid = strValue;
                }
                strValue = objExtra.optString("language");
                // The language is kept only in abroad mode; elsewhere it is dropped and
                // getLanguage reports zh-CN.
                if(!TextUtils.isEmpty(strValue) && SDKConfVisitor.getInstance().isAbroad()){
                    gameBean.language = strValue;
                }
                strValue = objExtra.optString("fontDir");
                if(!TextUtils.isEmpty(strValue)){
                    gameBean.fontDir = strValue;
                }
            }

            strValue = jsonObject.optString("safeAreaWidth");
            // optString yields an empty string for a missing key, so the plain isEmpty check is
            // enough here.
            if(!strValue.isEmpty()){
                //宿主可能传入浮点值，取整处理
                try {
                    // The cast truncates toward zero, so "375.8" becomes 375; text that is not a
                    // number resets the width to -1.
                    gameBean.safeAreaWidth = (int)Float.parseFloat(strValue);
                }catch (NumberFormatException e) {
                    gameBean.safeAreaWidth = -1;
                }
            }

            strValue = jsonObject.optString("machineCode");
            if (!TextUtils.isEmpty(strValue)){
                gameBean.machineCode = strValue;
            }
            strValue = jsonObject.optString("modelName");
            if (!TextUtils.isEmpty(strValue)){
                gameBean.modelName = strValue;
            }
            strValue = jsonObject.optString("systemVersion");
            if (!TextUtils.isEmpty(strValue)){
                gameBean.systemVersion = strValue;
            }

            strValue = jsonObject.optString("loginKit");
            if (!TextUtils.isEmpty(strValue)) {
                gameBean.loginkit = strValue;
            }

            // Ticket keys travel in the same init JSON, so the whole object is handed over and the
            // global MSDKTickets instance is updated here, before the remaining keys are read.
            MSDKTickets.updateTicketsFromInit(jsonObject);

            strValue = jsonObject.optString("buglyid");
            if (!TextUtils.isEmpty(strValue)) {
                gameBean.buglyid = strValue;
            }

            strValue = jsonObject.optString("buglyUrl");
            if (!TextUtils.isEmpty(strValue)) {
                gameBean.buglyUrl = strValue;
            }

            strValue = jsonObject.optString("resourcePath");
            if (!TextUtils.isEmpty(strValue)) {
                gameBean.resourcePath = strValue;
            }

            // Tested with has() rather than for emptiness, so an explicit empty env replaces the
            // default.
            if (jsonObject.has("env")) {
                strValue = jsonObject.optString("env", "1");
                gameBean.env = strValue;
            }

            // Assigned unconditionally, so each parse overwrites any earlier wxCommunity with
            // whatever WXCommunity.parse returns.
            WXCommunity wxCommunity = WXCommunity.parse(jsonObject);
            gameBean.wxCommunity = wxCommunity;
        } catch (JSONException e) {
            e.printStackTrace();
            // The bean is still returned, keeping every field set before the failing key, so only
            // code tells the caller that parsing stopped.
            gameBean.code = 5;
        }
        return  gameBean;
    }

    /**
     * Reads device data lazily: the first call with no value from the JSON asks SystemUtil and
     * caches the answer in the field.
     */
    public String getMachineCode(){
        if (TextUtils.isEmpty(machineCode)){
            machineCode = SystemUtil.getMachineCode();
        }
        return machineCode;
    }

    public String getModelName(){
        if (TextUtils.isEmpty(modelName)){
            modelName = SystemUtil.getModel();
        }
        return modelName;
    }

    public String getSystemVersion(){
        if (TextUtils.isEmpty(systemVersion)){
            systemVersion = SystemUtil.getSystemVersion();
        }
        return systemVersion;
    }

    /**
     * Default used when no language arrived: en in abroad mode, zh-CN otherwise.
     */
    private String getDefLanguage(){
        if (SDKConfVisitor.getInstance().isAbroad()){
            return "en";
        }
        return "zh-CN";
    }

    public String getLanguage(){
        return TextUtils.isEmpty(language) ? getDefLanguage() : language;
    }

    @Override
    public String toString() {
        // Used by Globals.setGameBean for logging; it prints the raw private fields, so lazily
        // read device values show empty until a getter has run, and language shows empty rather
        // than its default.
        return "GameBean{" +
                "code=" + code +
                ", appid='" + appid + '\'' +
                ", accountType='" + accountType + '\'' +
                ", area='" + area + '\'' +
                ", partition='" + partition + '\'' +
                ", openid='" + openid + '\'' +
                ", nikeName='" + nikeName + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", gameUid='" + gameUid + '\'' +
                ", gameVersion='" + gameVersion + '\'' +
                ", gameObjName='" + gameObjName + '\'' +
                ", gameMethod='" + gameMethod + '\'' +
                ", userLevel=" + userLevel +
                ", adultStatus=" + adultStatus +
                ", safeAreaWidth=" + safeAreaWidth +
                ", machineCode='" + machineCode + '\'' +
                ", modelName='" + modelName + '\'' +
                ", systemVersion='" + systemVersion + '\'' +
                ", loginkit='" + loginkit + '\'' +
                ", buglyid='" + buglyid + '\'' +
                ", buglyUrl='" + buglyUrl + '\'' +
                ", resourcePath='" + resourcePath + '\'' +
                ", language=" + language +
                ", regionid='" + regionid + '\'' +
                ", roleid='" + roleid + '\'' +
                ", serverParams='" + serverParams + '\'' +
                ", country='" + country + '\'' +
                ", isGameDebug=" + isGameDebug +
                ", logEnable=" + logEnable +
                ", startModule=" + startModule +
                ", sourceType=" + sourceType +
                ", env='" + env + '\'' +
                ", fromPopTvLaunch=" + fromPopTvLaunch +
                '}';
    }
}
