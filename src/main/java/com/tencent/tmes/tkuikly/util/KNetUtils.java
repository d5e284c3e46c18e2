/*
 * Maps Android connectivity state to the three Kuikly codes NO_NET, WIFI_NET and MOBILE_NET, and
 * reads URL query parameters with double decoding and defaults. The query and JSON helpers catch
 * their own failures and return an empty string, null or the caller's default instead of throwing.
 */
package com.tencent.tmes.tkuikly.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.log.TMELog;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class KNetUtils {

    public static final int NO_NET = 0;
    public static final int WIFI_NET = 1;
    public static final int MOBILE_NET = 2;
    private static final String DATA_NETWORK_STATUS = "networkStatus";
    private static final String TAG = "KNetUtils";

    /**
     * Returns NO_NET for a null context or when there is no active network.
     */
    public static int netWorkStatus(Context context) {
        if (context == null) {
            return KNetUtils.NO_NET;
        }
        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        final int netType = getKuiklyNetType(info);

        TMELog.d(TAG, "netWorkStatus", netType);
        return netType;
    }


    public static int getKuiklyNetType(NetworkInfo netInfo) {
        if (netInfo != null) {
            return getKuiklyNetType(netInfo.getType());
        } else {
            return KNetUtils.NO_NET;
        }
    }

    /**
     * Only TYPE_MOBILE and TYPE_WIFI are recognised; any other type, such as TYPE_ETHERNET, is
     * reported as NO_NET.
     */
    public static int getKuiklyNetType(int systemNetType) {
        int netType = KNetUtils.NO_NET;
        if (systemNetType == ConnectivityManager.TYPE_MOBILE) {
            netType = KNetUtils.MOBILE_NET;
        } else if (systemNetType == ConnectivityManager.TYPE_WIFI) {
            netType = KNetUtils.WIFI_NET;
        } else {
            netType = KNetUtils.NO_NET;
        }
        return netType;
    }

    /**
     * Uses the global application context, so it returns NO_NET when that context is not set.
     */
    public static int getCurrentNetStatus() {
        return netWorkStatus(Globals.getContext());
    }

    /**
     * For Wi-Fi this produces {"networkStatus":1}.
     */
    public static JSONObject netWorkStatusToJson(int netWorkStatus) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(DATA_NETWORK_STATUS, netWorkStatus);
        } catch (JSONException e1) {
            TMELog.e("netWorkStatusToJson", e1.getLocalizedMessage());
        }
        return jsonObject;
    }

    /**
     * getQueryParameter already decodes the value and URLDecoder decodes it again, so %2541
     * becomes A and a plus sign becomes a space. A missing parameter or a null uri makes the call
     * throw; the exception is caught and an empty string is returned.
     */
    public static String queryDecodeParameter(Uri uri, String field) {
        String result = "";
        try {
            result = URLDecoder.decode(uri.getQueryParameter(field), "UTF-8");
        } catch (Exception e) {
            TMELog.e(TAG, e.getLocalizedMessage());
        }
        return result;
    }

    public static Integer queryDecodeParameterInt(Uri uri, String field, Integer defaultValue) {
        String data = queryDecodeParameter(uri, field);
        // Missing, empty and non-numeric values all fall back to defaultValue; "12" gives 12,
        // while "abc" gives the default.
        if (TextUtils.isEmpty(data)) {
            return defaultValue;
        }

        Integer value = defaultValue;
        try {
            value = Integer.valueOf(data);
        } catch (Exception e) {
            TMELog.e(TAG, e.getLocalizedMessage());
        }
        return value;
    }


    public static boolean queryDecodeParameterBoolean(Uri uri, String field, boolean defaultValue) {
        boolean finalValue = defaultValue;

        // Passing null as the default makes absence detectable: only a parsed integer overrides
        // defaultValue, with 1 giving true and any other number, such as 0 or 2, giving false.
        Integer value = queryDecodeParameterInt(uri, field, null);
        if (value != null) {
            if (value == 1) {
                finalValue = true;
            } else {
                finalValue = false;
            }
        }

        return finalValue;
    }

    /**
     * Returns null instead of throwing when parsing fails, for example on a null url.
     */
    public static Uri getUriSafe(String url) {
        Uri uri;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            uri = null;
            TMELog.e(TAG, e.getLocalizedMessage());
        }
        return uri;
    }


    /**
     * Returns the decoded "page" query parameter, or an empty string when the url cannot be parsed
     * or has no page parameter.
     */
    public static String getKuiklyPageName(String schemaUrl) {
        String pageName = "";
        Uri uri = getUriSafe(schemaUrl);
        if (uri == null) {
            return pageName;
        }
        return queryDecodeParameter(uri, "page");
    }
}
