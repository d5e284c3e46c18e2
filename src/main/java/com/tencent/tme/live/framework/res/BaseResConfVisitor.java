/*
 * Reads string, object and array settings from a JSON config that a subclass supplies from two
 * sources, a local file and an app asset. Each getter asks getVisitType which source to use. It
 * then gets the parsed tree from getLocalConfJson or getAssetsConfJson, which open the stream
 * through getInputStream, read it with getJson and cache the result in a field. A missing or
 * unparsable source yields an empty JSONObject, so lookups return empty strings or null instead of
 * throwing, and every lookup needs Globals to hold a Context.
 */
package com.tencent.tme.live.framework.res;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.tools.ResCloser;
import com.tencent.tme.log.TMELog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseResConfVisitor {

    private static final String TAG = "BaseResConfVisitor";
    /**
     * Values returned by getVisitType; any other value selects the merged branches, where local
     * config wins and assets fill the gaps.
     */
    protected static final int TYPE_ASSETS = 0;
    protected static final int TYPE_LOCAL = 1;

    /**
     * Set once after the first successful parse and reused afterwards; while loading fails it
     * stays null, so each later call retries the read.
     */
    private JSONObject mLocalJsonObj = null;

    private JSONObject mAssetsJsonObj = null;

    /**
     * defKey is a fallback key, not a literal default. In assets mode,
     * EnvConfVisitor.getConn("test","h") looks up "conn_test_h" and, if that is empty, "conn".
     * Local mode ignores defKey, and merged mode tries local preKey, then assets preKey, then
     * assets defKey.
     */
    protected String getValue(String preKey, String defKey) {
        if (getVisitType() == TYPE_ASSETS) {
            String v = getAssetsValue(preKey);
            return TextUtils.isEmpty(v) ? getAssetsValue(defKey) : v;
        } else if (getVisitType() == TYPE_LOCAL) {
            return getLocalValue(preKey);
        } else {
            String v = getLocalValue(preKey);
            if (TextUtils.isEmpty(v)) {
                v = getAssetsValue(preKey);
            }

            return TextUtils.isEmpty(v) ? getAssetsValue(defKey) : v;
        }
    }

    /**
     * Returns null without a Context, or when the key is absent or not an object; the loaders
     * never return null, so chaining optJSONObject on them is fine.
     */
    protected JSONObject getJSONObj(String key) {
        if (null == Globals.getContext()) {
            return null;
        }

        if (getVisitType() == TYPE_ASSETS) {
            return getAssetsConfJson(Globals.getContext()).optJSONObject(key);
        } else if (getVisitType() == TYPE_LOCAL) {
            return getLocalConfJson(Globals.getContext()).optJSONObject(key);
        } else {
            // 优先本地配置，没有再取 assets 配置
            JSONObject localObj = getLocalConfJson(Globals.getContext()).optJSONObject(key);
            return (localObj != null) ?
                    localObj : getAssetsConfJson(Globals.getContext()).optJSONObject(key);
        }

    }

    /**
     * Same source rules as getJSONObj, applied to array values.
     */
    protected JSONArray getJSONArray(String key) {
        if (null == Globals.getContext()) {
            return null;
        }

        if (getVisitType() == TYPE_ASSETS) {
            return getAssetsConfJson(Globals.getContext()).optJSONArray(key);
        } else if (getVisitType() == TYPE_LOCAL) {
            return getLocalConfJson(Globals.getContext()).optJSONArray(key);
        } else {
            // 优先本地配置，没有再取 assets 配置
            JSONArray localArray = getLocalConfJson(Globals.getContext()).optJSONArray(key);
            return (localArray != null) ?
                    localArray : getAssetsConfJson(Globals.getContext()).optJSONArray(key);
        }
    }

    private JSONObject getLocalConfJson(Context context) {
        if (null == mLocalJsonObj) {
            InputStream is = null;

            try {
                is = getInputStream(context, false);
                if (null != is) {
                    final String json = getJson(is);
                    if (!TextUtils.isEmpty(json)) {
                        mLocalJsonObj = new JSONObject(json);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                TMELog.e(e.getMessage());
            } finally {
                ResCloser.close(is);
            }
        }

        // A fresh empty object is returned in place of a missing or broken file so callers can
        // chain opt calls; it is not cached.
        return (mLocalJsonObj == null) ? new JSONObject() : mLocalJsonObj;
    }

    private JSONObject getAssetsConfJson(Context context) {
        if (null == mAssetsJsonObj) {
            InputStream is = null;

            try {
                is = getInputStream(context, true);
                if (null != is) {
                    final String json = getJson(is);
                    if (!TextUtils.isEmpty(json)) {
                        mAssetsJsonObj = new JSONObject(json);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                TMELog.e(e.getMessage());
            } finally {
                ResCloser.close(is);
            }
        }

        return (mAssetsJsonObj == null) ? new JSONObject() : mAssetsJsonObj;
    }

    abstract File getLocalFile();

    abstract int getVisitType();

    abstract InputStream getAssetsStream(Context context) throws IOException;

    /**
     * A null result means no local file, and the loaders treat it as an empty config. An
     * IOException from opening a stream propagates to the loader, which catches it.
     */
    private InputStream getInputStream(Context context, boolean isAssets) throws IOException {
        InputStream is = null;

        if (isAssets) {
            is = getAssetsStream(context);
        } else {
            File configFile = getLocalFile();
            if (configFile != null) {
                is = new FileInputStream(configFile);
            }
        }

        return is;
    }

    /**
     * Line breaks are dropped when lines are joined, which JSON tolerates between tokens. After a
     * read error the text read so far is returned, and the caller's parse then fails and is
     * logged.
     */
    private String getJson(InputStream inputStream) {
        BufferedReader br = null;

        StringBuilder response = new StringBuilder();
        try {
            br = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            String readLine;
            while ((readLine = br.readLine()) != null) {
                response.append(readLine);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ResCloser.close(br);
        }

        return response.toString();
    }

    /**
     * Missing keys give ""; non-string values come back converted to text by optString.
     */
    private String getLocalValue(String key) {
        if (null == Globals.getContext()) {
            return "";
        }
        return getLocalConfJson(Globals.getContext())
                .optString(key, "");
    }

    private String getAssetsValue(String key) {
        Context context = Globals.getContext();
        if (null == context) {
            return "";
        }
        return getAssetsConfJson(context)
                .optString(key, "");
    }

}
