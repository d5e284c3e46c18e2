/*
 * Answers data requests from Kuikly pages with JSON or plain strings. Most requests arrive as a
 * JSON string whose "dataName" selects a builder in getNativeData. The builders read shared global
 * state (Configs fields, the Globals game bean, tickets and the current room) and serialize it at
 * call time, so each reply reflects the values current at that moment. Other helpers hash,
 * time-stamp, format dates, route schemes and read files under a Kuikly directory, taking their
 * input from the "content", "timeStamp" or "format" keys. Malformed request JSON yields an empty
 * string or a log entry rather than an exception.
 */
package com.tencent.tmes.tkuikly.host;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.tme.biz.network.Configs;
import com.tencent.tme.https.configs.SHA256Util;
import com.tencent.tme.live.framework.common.GameBean;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.common.MSDKTickets;
import com.tencent.tme.live.framework.net.TMESHttpManager;
import com.tencent.tme.live.framework.tools.SchemaDispatcher;
import com.tencent.tme.live.framework.tools.UrlUtil;
import com.tencent.tme.live.framework.view.gm.GMConfigs;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.tools.Base64;
import com.tencent.tme.tools.FileUtils;
import com.tencent.tmes.tkuikly.biz.KUIInfoManager;
import com.tencent.tmes.tkuikly.util.KNetUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class TMESKDataService {

    private static final String TAG = "TMESKDataService";

    private static final String PARAM_HOST_TYPE = "hostType";
    private static final String PARAM_HTTP_KEY = "httpKey";
    private static final String PARAM_APPID = "appid";
    private static final String PARAM_OPEN_ID = "openId";
    private static final String PARAM_GAME_UID = "gameUid";
    private static final String PARAM_PLAT_ID = "platid";
    private static final String PARAM_ACCOUNT_TYPE = "accountType";
    private static final String PARAM_SOURCE_TYPE = "sourceType";
    private static final String PARAM_AVATAR_URL = "avatarUrl";
    private static final String PARAM_NICK_NAME = "nickName";
    private static final String PARAM_USER_LEVEL = "userLevel";
    private static final String PARAM_MODEL_NAME = "modelName";
    private static final String PARAM_SYSTEM_VERSION = "systemVersion";
    private static final String PARAM_TICKETS_INFO = "ticketsInfo";
    private static final String PARAM_LOGIN_KIT = "loginKit";
    private static final String PARAM_START_MODULE = "startModule";
    private static final String PARAM_SDK_VERSION = "sdkVersion";
    private static final String PARAM_GAME_VERSION = "gameVersion";
    private static final String PARAM_CLIENT_TYPE = "clientType";
    private static final String PARAM_GAME_ID = "gameId";
    private static final String PARAM_AREA = "area";
    private static final String PARAM_PARTITION = "partition";
    private static final String PARAM_EXTRA = "extra";
    private static final String PARAM_CONTENT = "content";
    private static final String PARAM_TIME_STAMP = "timeStamp";
    private static final String PARAM_FORMAT = "format";
    private static final String PARAM_ADULT_STATUS = "adultStatus";

    private static final String DATA_BASE_INFO = "baseInfo";
    private static final String DATA_UI_INFO = "UIInfo";
    private static final String DATA_REQUEST_PARAMS = "requestParams";
    private static final String DATA_REFRESH_TOKEN = "refreshToken";
    private static final String DATA_ROOM_INFO = "roomInfo";
    private static final String DATA_NETWORK_STATUS = "networkStatus";

    private static final String DATA_KUIKLY_ASSET_FILE_CONTENT = "kuiklyAssetFileContent";

    /**
     * Key in the request JSON whose value picks which data getNativeData returns.
     */
    private static final String DATA_NAME = "dataName";


    /**
     * Returns "" for null params, malformed JSON, or an unknown or missing dataName, and also for
     * refreshToken, which only triggers the refresh. A JSONException thrown while building a
     * reply, such as an invalid "extra" string in baseInfo, is caught here as well and turns the
     * whole reply into "".
     */
    public String getNativeData(String params, String kuiklyDir) {
        if (params == null) {
            return "";
        }
        try {
            JSONObject json = new JSONObject(params);
            String dataName = json.optString(DATA_NAME, "");
            if (DATA_BASE_INFO.equals(dataName)) {
                return getDataBaseInfo();
            } else if (DATA_REQUEST_PARAMS.equals(dataName)) {
                return getDataRequestParams();
            } else if (DATA_KUIKLY_ASSET_FILE_CONTENT.equals(dataName)) {
                return getKuiklyAssetsFileContent(json, kuiklyDir);
            } else if (DATA_ROOM_INFO.equals(dataName)) {
                return getRoomInfo();
            } else if (DATA_REFRESH_TOKEN.equals(dataName)) {
                // Falls through to the final return "", so the page gets no token in the reply.
                refreshToken();
            } else if (DATA_NETWORK_STATUS.equals(dataName)) {
                return getNetworkStatus();
            } else if (DATA_UI_INFO.equals(dataName)) {
                return KUIInfoManager.getInstance().getUIInfo().toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Only baseInfo is served. For any other dataName, for null params or callback, or for
     * malformed JSON, the callback is never invoked; when it is invoked, it runs on the calling
     * thread before this method returns.
     */
    public void getNativeDataAsync(String params, Function1<? super String, Unit> callback) {
        try {
            if (params == null || callback == null) {
                return;
            }
            JSONObject json = new JSONObject(params);
            String dataName = json.optString(DATA_NAME, "");
            if (DATA_BASE_INFO.equals(dataName)) {
                callback.invoke(getDataBaseInfo());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String getDataBaseInfo() throws JSONException {
        JSONObject json = new JSONObject();
        Context context = Globals.getContext();
        // hostType is 1 in the test environment and 0 otherwise, including when no context is
        // available.
        boolean isTestEnv = context != null && GMConfigs.isTestEnv(context);
        GameBean beanSafe = Globals.getGameBeanSafe();
        MSDKTickets ticketsSafe = Globals.getMsdkTicketsSafe();

        json.put(PARAM_HOST_TYPE, isTestEnv ? 1 : 0);
        json.put(PARAM_HTTP_KEY, Configs.httpkey);
        json.put(PARAM_OPEN_ID, Configs.openid);
        json.put(PARAM_GAME_UID, Configs.gameUid);
        json.put(PARAM_CLIENT_TYPE, Configs.clientType);
        json.put(PARAM_GAME_ID, Configs.tmeGameId);
        json.put(PARAM_AREA, Configs.area);
        json.put(PARAM_PARTITION, Configs.partition);
        json.put(PARAM_SDK_VERSION, 10160302);

        json.put(PARAM_GAME_VERSION, beanSafe.gameVersion);
        json.put(PARAM_ADULT_STATUS, beanSafe.adultStatus);
        json.put(PARAM_PLAT_ID, String.valueOf(beanSafe.platid));
        json.put(PARAM_TICKETS_INFO, ticketsSafe.toJsonWithSToken());
        json.put(PARAM_APPID, beanSafe.appid);
        json.put(PARAM_ACCOUNT_TYPE, beanSafe.accountType);
        json.put(PARAM_AVATAR_URL, beanSafe.avatarUrl);
        // The nickname is sent Base64-encoded from its bytes in the platform default charset, with
        // flag 0; a null nickname becomes "".
        json.put(PARAM_NICK_NAME, beanSafe.nikeName != null ?
                Base64.encodeToString(beanSafe.nikeName.getBytes(), 0) : "");
        json.put(PARAM_USER_LEVEL, beanSafe.userLevel);
        // extra must be a JSON object string: an empty value becomes {}, and unparseable text
        // throws a JSONException up to the caller.
        json.put(PARAM_EXTRA, !TextUtils.isEmpty(beanSafe.extra) ? new JSONObject(beanSafe.extra) : new JSONObject());
        json.put(PARAM_MODEL_NAME, beanSafe.getModelName());
        json.put(PARAM_SYSTEM_VERSION, beanSafe.getSystemVersion());

        json.put(PARAM_LOGIN_KIT, beanSafe.loginkit);
        json.put(PARAM_SOURCE_TYPE, beanSafe.sourceType);
        json.put(PARAM_START_MODULE, beanSafe.startModule);
        return json.toString();
    }

    private void refreshToken() {
        if (Configs.isDebug || Configs.isWhite) {
            TMELog.i(TAG, "refreshToken is called");
        }
        //刷新httpKey
        TMESHttpManager.getInstance().reqAuth(null);
    }

    private String getDataRequestParams() throws JSONException {
        return UrlUtil.getHttpBaseParameterJson();
    }

    /**
     * Hashes the "content" string of the JSON params with SHA-256; missing content hashes the
     * empty string, while null or malformed params return "".
     */
    public String sha265(String params) {
        if (params == null) {
            return "";
        }
        try {
            JSONObject json = new JSONObject(params);
            return SHA256Util.getSHA256(json.optString(PARAM_CONTENT, ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String currentTimestamp() {
        // Milliseconds since the epoch, as a decimal string.
        return String.valueOf(System.currentTimeMillis());
    }

    public String dateFormatter(String params) {
        if (params == null) {
            return "";
        }
        try {
            JSONObject json = new JSONObject(params);
            long timeStamp = json.optLong(PARAM_TIME_STAMP, 0);
            // A missing, non-numeric or zero timeStamp returns "". With no format the number
            // itself comes back, e.g. {"timeStamp":1000} gives "1000".
            if (timeStamp == 0) {
                return "";
            }
            String format = json.optString(PARAM_FORMAT);
            if (format.isEmpty()) {
                 return String.valueOf(timeStamp);
            }
            Date date = new Date(timeStamp);
            // The pattern uses SimpleDateFormat syntax, in the device default locale and time
            // zone.
            SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault()); // 创建格式化对象
            return formatter.format(date);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void schemaRouteByNative(Context ctx, String params) {
        if (TextUtils.isEmpty(params)) {
            TMELog.e(TAG, "schemaRouteByNative jsonStr empty");
            return;
        }
        try {
            JSONObject paramsJson = new JSONObject(params);
            // A missing content key dispatches an empty url; any exception from parsing or
            // dispatch is only logged.
            String url = paramsJson.optString(PARAM_CONTENT, "");

            SchemaDispatcher.dispatcherSchema(ctx, url);
        } catch (Exception e) {
            TMELog.e(TAG, e.getLocalizedMessage());
        }
    }

    public String getKuiklyAssetsFileContent(JSONObject params, String kuiklyDir) {
        if (params == null) {
            TMELog.e(TAG, "getKuiklyAssetsFileContent jsonStr empty");
            return "";
        }
        try {
            // content is a file name relative to kuiklyDir; when kuiklyDir is null the name is
            // read as given, with no directory check.
            String fileName = params.optString(PARAM_CONTENT, "");
            String filePathStr = fileName;
            if (kuiklyDir != null) {
                // Both paths are canonicalized, so ".." segments and symbolic links are resolved
                // before the containment test. For example, kuiklyDir "/d/k" with content "../x"
                // resolves to "/d/x", which isInsideDir rejects, so "" is returned.
                File baseDir = new File(kuiklyDir).getCanonicalFile();
                File filePath = new File(kuiklyDir, fileName).getCanonicalFile();
                if (!isInsideDir(baseDir, filePath)) {
                    TMELog.e(TAG, "getKuiklyAssetsFileContent path outside kuiklyDir");
                    return "";
                }
                filePathStr = filePath.getAbsolutePath();
            }
            return FileUtils.ReadTxtFile(filePathStr);
        } catch (Exception e) {
            TMELog.e(TAG, e.getLocalizedMessage());
        }
        return "";
    }

    /**
     * Walks up from file through each parent and returns true once one equals baseDir; reaching
     * the root without a match returns false. Both arguments are expected to be canonical, since
     * File.equals compares path names rather than the files on disk.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        File current = file;
        while (current != null) {
            if (current.equals(baseDir)) {
                return true;
            }
            current = current.getParentFile();
        }
        return false;
    }

    public String getRoomInfo() {
        // Serializes whatever room Globals.getCurrentRoom holds at call time.
        return Globals.getCurrentRoom().toJson().toString();
    }

    public String getNetworkStatus() {
        // The network status code from KNetUtils, as a decimal string.
        return String.valueOf(KNetUtils.getCurrentNetStatus());
    }
}
