/*
 * Builds the common request parameters (client, account, game, device, language, time zone) from
 * Configs. It attaches them in three forms: a query string starting with '?', a JSON object with
 * the same keys, and extra query parameters appended to a web URL. The web URL form also carries
 * the MSDK ticket fields from Globals. All values are read at call time.
 */
package com.tencent.tme.live.framework.tools;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.tme.biz.network.Configs;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tmes.tkuikly.KuiklyConfigInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class UrlUtil {
    public static String getHttpBaseParameter() {
        String parames = "";
        try {
            // Only model, os_ver and timezone pass through encode, and every other value is
            // inserted as its string form, with "null" for a null field. Any exception leaves the
            // result as "".
            parames = String.format("?client_type=%s&appid=%s&account_type=%s&area=%s&partition=%s&openid=%s&game_uid=%s&client_ver=%s&model=%s&os_ver=%s&lang=%s&timezone=%s&kuikly_ver=%s&seq=%s",
                    Configs.clientType,
                    Configs.appid,
                    Configs.accountType,
                    Configs.area,
                    Configs.partition,
                    Configs.openid,
                    Configs.gameUid,
                    Configs.clientVer,
                    encode(Configs.modleName),
                    encode(Configs.systemVersion),
                    Configs.lang,
                    encode(DateUtil.getCurrentTimeZoneGMT()),
                    KuiklyConfigInfo.getInstance().getVersion(),
                    Configs.httpSeq);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return parames;
    }

    public static String getHttpBaseParameterJson() {
        String params = getHttpBaseParameter();

        JSONObject object = new JSONObject();
        try {
            // The leading '?' makes this parse as a relative URI whose query holds the parameters.
            // Each key's first value is read back through Uri and passed through encode, so the
            // JSON values are URL-encoded and empty values become "".
            Uri uri = Uri.parse(params);
            Set<String> keys = uri.getQueryParameterNames();
            Iterator<String> it = keys.iterator();
            while (it.hasNext()) {
                String key = it.next();
                object.putOpt(key, encode(uri.getQueryParameter(key)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * 为web url拼接baseParam
     */
    public static String appendWebUrlBaseParameter(String url) {
        // A null or empty url gives "".
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        String result = "";
        try {
            Uri uri = Uri.parse(url);
            Uri.Builder builder = uri.buildUpon();

            // Uri.Builder encodes each value. A key already present in url is added a second time,
            // not replaced.
            builder.appendQueryParameter("client_type", String.valueOf(Configs.clientType));
            builder.appendQueryParameter("appid", safeStr(Configs.appid));
            builder.appendQueryParameter("account_type", safeStr(Configs.accountType));
            builder.appendQueryParameter("area", safeStr(Configs.area));
            builder.appendQueryParameter("partition", safeStr(Configs.partition));
            builder.appendQueryParameter("openid", safeStr(Configs.openid));
            builder.appendQueryParameter("game_uid", safeStr(Configs.gameUid));
            builder.appendQueryParameter("client_ver", String.valueOf(Configs.clientVer));
            builder.appendQueryParameter("model", safeStr(Configs.modleName));
            builder.appendQueryParameter("os_ver", safeStr(Configs.systemVersion));
            builder.appendQueryParameter("lang", safeStr(Configs.lang));
            builder.appendQueryParameter("timezone", safeStr(DateUtil.getCurrentTimeZoneGMT()));
            // The ticket fields come from getMsdkTicketsSafe, and null fields become empty values.
            builder.appendQueryParameter("msdk_url_param", safeStr(Globals.getMsdkTicketsSafe().msdkUrlParams));
            builder.appendQueryParameter("pf", safeStr(Globals.getMsdkTicketsSafe().pf));
            builder.appendQueryParameter("pf_key", safeStr(Globals.getMsdkTicketsSafe().pfkey));
            builder.appendQueryParameter("msdk_token", safeStr(Globals.getMsdkTicketsSafe().msdkToken));
            result = builder.build().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays "" if parsing or building threw.
        return result;
    }

    public static String safeStr(String str) {
        return TextUtils.isEmpty(str)? "" : str;
    }

    private static String encode(String url) {
        // Null or empty input gives "". If UTF-8 encoding fails, the raw input is returned
        // unchanged.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            //ignore
        }
        return url;
    }
}
