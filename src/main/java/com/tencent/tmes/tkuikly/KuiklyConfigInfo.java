/*
 * Supplies version and build details read from a Config.json, preferring the copy inside the
 * current Kuikly resource directory and falling back to the one bundled in the SDK assets. Every
 * getter runs getConfigInfoJson first, and whichever source yields JSON refreshes clientNum,
 * productVersion and commitId through update. Both sources are cached: the resource copy is reread
 * only when the resource path changes, and the SDK copy is read once until release. getInstance
 * hands out one shared instance.
 */
package com.tencent.tmes.tkuikly;

import android.text.TextUtils;

import com.tencent.tme.biz.network.Configs;
import com.tencent.tme.live.framework.tools.JsonUtils;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.tools.FileUtils;
import com.tencent.tmes.tkuikly.base.TMESKBizManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class KuiklyConfigInfo {
    private static final String TAG = "KuiklyConfigInfo";

	private static final String KUIKLY_ASSETS_CONFIG_PATH = "common/Config.json";
	private static final String SDK_ASSETS_CONFIG_PATH = "TMES/kuikly/Config.json";

	/**
	 * Path whose config is cached in kuiklyConfigInfoJson; comparing against it avoids rereading
	 * the file on each getter call.
	 */
	private String currentKuiklyResPath;
    private JSONObject kuiklyConfigInfoJson;
    private JSONObject sdkConfigInfoJson;

    private String clientNum;
    private String commitId;
    private String productVersion;

    private static KuiklyConfigInfo mInstance;

    public static synchronized KuiklyConfigInfo getInstance() {
        if (mInstance == null) {
            mInstance = new KuiklyConfigInfo();
        }
        return mInstance;
    }

    public void release() {
        // Resetting the path to empty makes the next call reread the resource config even if the
        // path is unchanged.
        currentKuiklyResPath = "";
        sdkConfigInfoJson = null;
        kuiklyConfigInfoJson = null;
        clientNum = "";
        productVersion = "";
        commitId = "";
    }

    public String getVersion() {
		String clientNum = getClientNum();
        if(TextUtils.isEmpty(clientNum)) {
			return "";
		}
		// Example: ClientNum "345" yields "12345"; an empty or missing ClientNum yields an empty
		// string.
		return String.format("12%s", clientNum);
	}

    public String getClientNum() {
		getConfigInfoJson();
        return clientNum;
    }

    public String getCommitId() {
		getConfigInfoJson();
        return commitId;
    }

    public String getProductVersion() {
		getConfigInfoJson();
        return productVersion;
    }

    /**
     * 获取配置信息
     */
    public String getConfigInfo() {
		JSONObject jsonObject = getConfigInfoJson();
        if(jsonObject != null) {
            return jsonObject.toString();
        }
        return "";
    }

    private JSONObject getConfigInfoJson() {
		// 先从Kuikly资源目录的assets读取配置信息
		JSONObject config = getConfigInfoJsonFromKuiklyAssets();
		if (config != null) {
			return config;
		}
		// 取SDK assets目录配置信息
		return getConfigJsonFromSDKAssets();
	}

	private void update(JSONObject configJson) {
		if(configJson != null) {
			clientNum = configJson.optString("ClientNum");
			productVersion = configJson.optString("ProductVersion");
			commitId = configJson.optString("ReleaseCommitID");
        }
	}

	private JSONObject getConfigInfoJsonFromKuiklyAssets() {
		if (Configs.context != null){
			String kuiklyResPath = TMESKBizManager.getCurrentResourcePath(Configs.context);
			// An empty or unchanged path skips the read and returns the cached JSON, which may
			// come from an earlier path.
			if (TextUtils.isEmpty(kuiklyResPath) || TextUtils.equals(kuiklyResPath, currentKuiklyResPath)) {
				TMELog.d(TAG, "[sdcardAssets]kuiklyResPath not changed:" + kuiklyResPath);
			} else {
				JSONObject jsonObject = getConfigInfoJsonFromKuiklyAssets(kuiklyResPath);
				if (jsonObject != null) {
					try {
						if (Configs.isDebug || Configs.isWhite) {
							TMELog.d(TAG, "[sdcardAssets]load from:" + kuiklyResPath);
							TMELog.d(TAG, "[sdcardAssets]content:" + jsonObject.toString(2));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The path is stored only after a successful parse, so a missing or malformed
					// file is retried on the next call.
					kuiklyConfigInfoJson = jsonObject;
					currentKuiklyResPath = kuiklyResPath;
					update(jsonObject);
				}
			}
		}
		return kuiklyConfigInfoJson;
	}

	private JSONObject getConfigInfoJsonFromKuiklyAssets(String kuiklyResPath) {
		JSONObject configJson = null;
		if (Configs.context != null) { 
			if(TextUtils.isEmpty(kuiklyResPath)) {
				return null;
			}
			// Reads assets/common/Config.json under the resource path; any read or parse error is
			// logged and yields null.
			File configFile = new File(kuiklyResPath, "assets/" + KUIKLY_ASSETS_CONFIG_PATH);
			try {
				String config = FileUtils.ReadTxtFile(configFile.getAbsolutePath());
				if (config != null) {
					configJson = new JSONObject(config);
				}
			} catch(Exception e) {
				TMELog.e(TAG, e.getLocalizedMessage());
			}
		}
		return configJson;
	}

    private JSONObject getConfigJsonFromSDKAssets() {		
		if(sdkConfigInfoJson != null) {
			return sdkConfigInfoJson;
		}

		if (Configs.context != null) {       
			JSONObject jsonObject = JsonUtils.loadJSONFromAsset(Configs.context, SDK_ASSETS_CONFIG_PATH);
			if(jsonObject != null) {
				sdkConfigInfoJson = jsonObject;
				try {
					if (Configs.isDebug || Configs.isWhite) {
						TMELog.d(TAG, "[innerAssets]load from:" + SDK_ASSETS_CONFIG_PATH);
						TMELog.d(TAG, "[innerAssets]content:" + jsonObject.toString(2));
					}
				} catch (JSONException e) {
                    e.printStackTrace();
				}
			} else {
				return null;
			}
        }

		update(sdkConfigInfoJson);
        return sdkConfigInfoJson;
    }
}
