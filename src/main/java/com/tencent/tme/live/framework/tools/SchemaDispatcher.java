/*
 * Routes in-app jump links to web dialogs or Kuikly pages and reports the outcome as an integer
 * code from ERRCODE. dispatcherSchema checks the scheme: links with scheme tmesnfsm are routed by
 * their host (web, kuikly, native), while schemes starting with tmes_nfsm go to the legacy path,
 * which matches raw string prefixes (video, web, kuikly). Query values are read through
 * queryDecodeParameter and its int and boolean wrappers, which turn parse failures into an empty
 * string or null instead of an exception. Web targets end in launchWebPage, which shows a dialog
 * over the current Activity. Kuikly targets are published as open-page events on the default
 * NotificationCenter, or fall back to an error web page when the Kuikly feature is off, sometimes
 * by building a new link and dispatching it again.
 */
package com.tencent.tme.live.framework.tools;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tme.live.framework.view.base.BgWebDialog;
import com.tencent.tme.live.framework.view.base.CommonDialog;
import com.tencent.tme.live.framework.view.base.WebDialog;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.notification.NotificationCenter;
import com.tencent.tmes.tkuikly.TMESWebViewCloseCallback;
import com.tencent.tmes.tkuikly.base.TMESKBizManager;
import com.tencent.tmes.tkuikly.common.TMESPageEvent;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchemaDispatcher {

    private static final String PAUSE_PLAYER = "pausePlayer";//是否暂停视频，默认暂停
    private static final String SCHEMA_PAGE_PARAM = "pageParams";//页面参数
    private static final String NO_TITLE_BAR = "noTitleBar";//是否显示标题栏，默认不显示
    private static final String TAG = "SchemaDispatcher";

    private static final String SCHEMA_HOST_WEB = "web";
    private static final String SCHEMA_HOST_KUIKLY = "kuikly";
    private static final String SCHEMA_HOST_NATIVE = "native";
    private static final String SCHEMA_PAGE_TRANSPARENT_WEB = "/transparentWeb";//透明web页面路径

    public static final String SCHEMA_URL_SCHEME = "tmesnfsm"; //跳转schema
    public static final String SCHEMA_HOST_LEGACY = "tmes_nfsm"; //兼容旧版本
    /**
     * Used both as the Bundle key for the close-callback name and as the key under which that name
     * is written into the Kuikly page JSON.
     */
    public static final String EXTRA_CLOSE_CALLBACK = "closePageCallback";
    /**
     * Like EXTRA_CLOSE_CALLBACK, this is both a Bundle key and a key in the page JSON; the value
     * -1 is treated as "no anchor" by the Kuikly handlers.
     */
    public static final String EXTRA_ANCHOR_VIEW_ID = "anchorViewId";

    /**
     * Result codes of the dispatch methods: every failure has its own negative value and SUC (0)
     * is the only success, so callers can test for a result below zero.
     */
    public static class ERRCODE{
        public static final int ERR_SCHEMA_EMPTY = -1; //schema为空
        public static final int ERR_GET_URI_FAILED = -2; //解析schema失败
        public static final int ERR_URL_EMPTY = -3; //url为空
        public static final int ERR_KUIKLY_DISABLED = -4; //kuikly功能被关闭
        public static final int ERR_PAGE_NAME_EMPTY = -5; //pageName为空
        public static final int ERR_PAGE_DATA_DECODE_FAILED = -6; //pageData解码失败
        public static final int ERR_PAGE_DATA_JSON_FAILED = -7; //pageData jsonData解析失败
        public static final int ERR_UNHANDLED_SCHEMA = -8; //未知schema
        public static final int ERR_WEB_URL_EMPTY = -9; //web url为空
        public static final int ERR_WEB_URL_DECODE_FAILED = -10; //web url解码失败
        public static final int ERR_VIDEO_VID_EMPTY = -11; //视频列表点播vid参数为空
        public static final int ERR_VID_LIST_JSON_FAILED = -12; //vidList json解析失败
        public static final int ERR_VIDEO_TITLE_EMPTY = -13; //视频列表点播title参数为空
        public static final int ERR_LAUNCH_SINGLE_VIDEO_ACTIVITY_FAILED = -14; // 启动点播单视频失败
        public static final int ERR_SCHEMA_NOT_SUPPROT = -15; // shema不支持
        public static final int ERR_SCHEMA_PAGE_PARAM_EMPTY = -16; //schema的参数为空
        public static final int ERR_SCHEMA_PAGE_PARAM_JSON_FAILED = -17; //schema的json解析失败
        public static final int ERR_SCHEMA_PAGE_NAME_EMPTY = -18; //schema的页面名为空

        public static final int SUC = 0; //处理成功
    }

    /**
     * A null anchorViewId leaves the Bundle empty, so the Kuikly handlers find no anchor key and
     * add none to the page JSON.
     */
    public static int dispatcherSchema(Context context, String schema, Integer anchorViewId){
        Bundle bundle = new Bundle();
        if (anchorViewId != null) {
            bundle.putInt(EXTRA_ANCHOR_VIEW_ID, anchorViewId);
        }
        return dispatcherSchema(context, schema, bundle);
    }

    /**
     * With an empty Bundle there is no close callback, so a Kuikly fallback takes the path that
     * re-dispatches a web link instead of opening the dialog directly.
     */
    public static int dispatcherSchema(Context context, String schema){
        return dispatcherSchema(context, schema, new Bundle());
    }


    /**
     * 跳转schema的统一处理入口
     * 暂支持tmesnfsm:// 和 tmes_nfsm://
     *@return 返回dispatch 结果
     * {@link #ERRCODE}
     * <0 代表分发异常
     * =0 是分发成功
     */
    public static int dispatcherSchema(Context context, String schema, Bundle extras) { //上下文，地址，扩展数据
        if (TextUtils.isEmpty(schema)) {
            TMELog.i(TAG, "dispatcherSchema schema empty");
            return ERRCODE.ERR_SCHEMA_EMPTY;
        }
        Uri uri = getUriSafe(schema);
        if (uri == null) {
            TMELog.i(TAG, "dispatcherSchema schema uri empty");
            return ERRCODE.ERR_GET_URI_FAILED;
        }

        String scheme = uri.getScheme();
        if(SCHEMA_URL_SCHEME.equals(scheme)) {
            TMELog.i(TAG, "dispatcherSchema schema: " + schema);
            return dispatcherSchemaNew(context, schema, extras);
        } else if(scheme != null && scheme.startsWith(SCHEMA_HOST_LEGACY)) {
            TMELog.i(TAG, "dispatcherSchema schema legacy: " + schema);
            return dispatcherSchemaLegacy(context, schema, extras);
        }

        return ERRCODE.ERR_SCHEMA_NOT_SUPPROT;
    }

    /**
     * The Uri is parsed a second time from the string. A link without a host makes getHost return
     * null, and the NullPointerException from equals is caught, so it ends as ERR_UNHANDLED_SCHEMA
     * like any unknown host.
     */
    private static int dispatcherSchemaNew(Context context, String schema, Bundle extras) { //上下文，地址，扩展数据
        try {
            Uri uri = getUriSafe(schema);
            String subSchema = uri.getHost();
            if(subSchema.equals(SCHEMA_HOST_WEB)) {
                // Web pages opened through this route get an empty close callback, so dismissing
                // them publishes no close event even if the extras carried one.
                return handleWebLaunch(context, uri, "");
            } else if(subSchema.equals(SCHEMA_HOST_KUIKLY)) {
                return handleKukilyLaunch(context, uri, extras);
            } else if(subSchema.equals(SCHEMA_HOST_NATIVE)) {
                return handleNativeLaunch(context, uri);
            }
        } catch (Exception e) {
            TMELog.e(TAG, e.getLocalizedMessage());
        }
        return ERRCODE.ERR_UNHANDLED_SCHEMA;
    }

    /**
     *
     * web dispatch 入口分发
     */
    private static int handleWebLaunch(Context context, Uri uri, String closePageCallback) {
        if (uri == null) {
            TMELog.e(TAG, "uri null");
            return ERRCODE.ERR_GET_URI_FAILED;
        }
        String pageName = uri.getPath();
        if(TextUtils.isEmpty(pageName)) {
            TMELog.e(TAG, "page name empty, schema:" + uri);
            return ERRCODE.ERR_SCHEMA_PAGE_NAME_EMPTY;
        }
        String pageParams = queryDecodeParameter(uri, SCHEMA_PAGE_PARAM);
        String url = "";
        try {
             if (TextUtils.isEmpty(pageParams)) {
                TMELog.e(TAG, "page param empty, schema:" + uri);
                return ERRCODE.ERR_SCHEMA_PAGE_PARAM_EMPTY;
            }
            // A pageParams value that is not a JSON object, or lacks a "url" key (getString
            // throws), lands in the catch and returns ERR_SCHEMA_PAGE_PARAM_JSON_FAILED.
            JSONObject jsonObject = new JSONObject(pageParams);
            url = jsonObject.getString("url");
            if (TextUtils.isEmpty(url)) {
                TMELog.e(TAG, "webUrl empty, schema:" + uri);
                return ERRCODE.ERR_WEB_URL_EMPTY;
            }
        } catch (JSONException e) {
            TMELog.e(TAG, e.getLocalizedMessage());
            return ERRCODE.ERR_SCHEMA_PAGE_PARAM_JSON_FAILED;
        } 

        // Transparent pages never pause the player and all others always do; the title bar is
        // hidden unless noTitleBar is present and is a number other than 1.
        boolean transparent = pageName.equals(SCHEMA_PAGE_TRANSPARENT_WEB);
        launchWebPage(context, transparent, queryDecodeParameterBoolean(uri, NO_TITLE_BAR, true), !transparent, url, closePageCallback);
        return ERRCODE.SUC;
    }

    /**
     *
     * 启动kuikly页面dispatch 入口分发
     */
    private static int handleKukilyLaunch(Context context, Uri uri, Bundle extra) {
        if (uri == null) {
            TMELog.e(TAG, "uri null");
            return ERRCODE.ERR_GET_URI_FAILED;
        }

        String closePageCallback = "";
        Integer anchorViewId = null;

        // The close callback defaults to an empty string, so the later JSON put always has a
        // non-null value.
        if (extra != null) {
            closePageCallback = extra.getString(EXTRA_CLOSE_CALLBACK, "");
        }
        if (extra != null && extra.containsKey(EXTRA_ANCHOR_VIEW_ID)) {
            anchorViewId = extra.getInt(EXTRA_ANCHOR_VIEW_ID, -1);
        }
        String pageName = uri.getPath();
        if(TextUtils.isEmpty(pageName)) {
            TMELog.e(TAG, "page name empty, schema:" + uri);
            return ERRCODE.ERR_SCHEMA_PAGE_NAME_EMPTY;
        }
        // Strips the leading slash, e.g. "/live" becomes "live"; a path of just "/" is left as it
        // is.
        if (pageName.startsWith("/") && pageName.length() > 1) {
            pageName = pageName.substring(1);
        }
        String pageData = queryDecodeParameter(uri, SCHEMA_PAGE_PARAM);
        JSONObject jsonObject = new JSONObject();
        try {
            // Missing pageParams means an empty object rather than an error; only text that is not
            // a JSON object yields ERR_PAGE_DATA_JSON_FAILED.
            if(TextUtils.isEmpty(pageData)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(pageData);
            }

            jsonObject.put(EXTRA_CLOSE_CALLBACK, closePageCallback);
            if(anchorViewId != null && anchorViewId != -1) {
                jsonObject.put(EXTRA_ANCHOR_VIEW_ID, anchorViewId);
            }
        } catch (JSONException e) {
            TMELog.e(TAG, e.getLocalizedMessage());
            return ERRCODE.ERR_PAGE_DATA_JSON_FAILED;
        }

        // With Kuikly off, the page JSON's errorUrl is shown as a web page instead. Without an
        // errorUrl, only the optional errorMsg toast is shown and ERR_URL_EMPTY is returned. In
        // both fallback cases the return value is ERR_KUIKLY_DISABLED, even if the web page opens.
        if (!TMESKBizManager.featureEnabled()) {
            String errorUrl = jsonObject.optString("errorUrl", "");
            if (TextUtils.isEmpty(errorUrl)) {
                String errorMsg = jsonObject.optString("errorMsg", "");
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtil.show(errorMsg);
                }
                return ERRCODE.ERR_URL_EMPTY;
            }

            // With no callback, the fallback is expressed as a new-style transparent web link and
            // fed back through dispatcherSchema, whose result is discarded. handleWebLaunch then
            // opens a transparent dialog without title bar that does not pause the player. With a
            // callback, the dialog is opened directly so its dismissal can publish the callback.
            if (TextUtils.isEmpty(closePageCallback)) {
                String schemaWeb = "";
                try {
                    JSONObject webParam = new JSONObject();
                    webParam.put("url", errorUrl);
                    schemaWeb = SCHEMA_URL_SCHEME + "://" + SCHEMA_HOST_WEB + SCHEMA_PAGE_TRANSPARENT_WEB + "?" + SCHEMA_PAGE_PARAM + "=" + URLEncoder.encode(webParam.toString(), "UTF-8") + "&" + PAUSE_PLAYER + "=0&" + NO_TITLE_BAR + "=1";
                } catch (Exception ex) {
                    TMELog.i(TAG, ex.getLocalizedMessage());
                }
                if (!TextUtils.isEmpty(schemaWeb)) {
                    dispatcherSchema(context, schemaWeb);
                }
            } else {
                launchWebPage(context, true, true, false, errorUrl, closePageCallback);
            }
            return ERRCODE.ERR_KUIKLY_DISABLED;
        }

        // pageName has its leading slash removed and jsonObject already holds the close callback
        // and any anchor id, so the page receiver gets both inside the page data.
        NotificationCenter.defaultCenter().publish(TMESPageEvent.obtainOpenPageEvent(pageName, jsonObject));
        return ERRCODE.SUC;
    }

    /**
     * 处理native跳转，目前只校验页面名
     *
     * @return 错误码
     */
    private static int handleNativeLaunch(Context context, Uri uri) {
        if (uri == null) {
            TMELog.e(TAG, "uri null");
            return ERRCODE.ERR_GET_URI_FAILED;
        }

        String pageName = uri.getPath();
        if(TextUtils.isEmpty(pageName)) {
            TMELog.e(TAG, "page name empty, schema:" + uri);
            return ERRCODE.ERR_SCHEMA_PAGE_NAME_EMPTY;
        }

        return ERRCODE.SUC;
    }

    /**
     * 兼容老版本schema
     */
    private static int dispatcherSchemaLegacy(Context context, String schema, Bundle extras) { //上下文，地址，扩展数据
        try {
            String closePageCallback = "";
            Integer anchorViewId = null;

            if (extras != null) {
                closePageCallback = extras.getString(EXTRA_CLOSE_CALLBACK, "");
            }
            if (extras != null && extras.containsKey(EXTRA_ANCHOR_VIEW_ID)) {
                anchorViewId = extras.getInt(EXTRA_ANCHOR_VIEW_ID, -1);
            }

            // Routing compares raw string prefixes, not the parsed host, so checks run in the
            // order video, web, kuikly, and any link whose text begins with one of those prefixes
            // is accepted by that branch.
            if (TextUtils.isEmpty(schema)) {
                TMELog.e(TAG, "dispatcherSchema schema empty");
                return ERRCODE.ERR_SCHEMA_EMPTY;
            } else if (schema.startsWith(SCHEMA_HOST_LEGACY + "://video")) {
                return handleLaunchVideoLegacy(context, schema);
            } else if (schema.startsWith(SCHEMA_HOST_LEGACY + "://web")) {
                return handleWebLaunchLegacy(context, schema, closePageCallback);
            } else if (schema.startsWith(SCHEMA_HOST_LEGACY + "://kuikly")) {
                return handleKukilyLaunchLegacy(context, anchorViewId, schema, closePageCallback);
            }
            TMELog.e(TAG, "unhandled schema:" + schema);
            return ERRCODE.ERR_UNHANDLED_SCHEMA;
        } catch (Exception e) {
            TMELog.e(TAG, e.getLocalizedMessage());
            return ERRCODE.ERR_UNHANDLED_SCHEMA;
        }
    }

    /**
     * 启动点播视频
     *
     * @return 错误码
     */
    private static int handleLaunchVideoLegacy(Context context, String schema) {
        // A vids parameter that is missing, empty or not a JSON array yields an empty list and so
        // ERR_VIDEO_VID_EMPTY.
        Uri uri = getUriSafe(schema);
        if (uri == null) {
            TMELog.e(TAG, "uri null,  schema:" + schema);
            return ERRCODE.ERR_GET_URI_FAILED;
        }

        String vidsJson = queryDecodeParameter(uri, "vids");

        ArrayList<String> vidArray = getVidArray(vidsJson);
        if (vidArray == null || vidArray.isEmpty()) {
            return ERRCODE.ERR_VIDEO_VID_EMPTY;
        }

        String titlesJson = queryDecodeParameter(uri, "titles");
        ArrayList<String> titleArray = getTitleArray(titlesJson);

        String visitNumsJson = queryDecodeParameter(uri, "visitNums");
        getCommentNumArray(visitNumsJson);

        // index defaults to 0 when absent or not an integer.
        Integer index = queryDecodeParameterInt(uri, "index");
        if (index == null) {
            index = 0;
        }

        if (vidArray != null && index < vidArray.size()) {
            String vid = vidArray.get(index);
        }
        if (titleArray != null && index < titleArray.size()) {
            String title = titleArray.get(index);
        }

        return ERRCODE.SUC;
    }

    private static int handleWebLaunchLegacy(Context context, String schema, String closePageCallback) {
        Uri uri = getUriSafe(schema);
        if (uri == null) {
            TMELog.e(TAG, "uri null,  schema:" + schema);
            return ERRCODE.ERR_GET_URI_FAILED;
        }

        String url = queryDecodeParameter(uri, "url");
        if (TextUtils.isEmpty(url)) {
            TMELog.e(TAG, "webUrl empty, schema:" + schema);
            return ERRCODE.ERR_WEB_URL_EMPTY;
        }
        boolean noTitleBar = queryDecodeParameterBoolean(uri, "noTitleBar", true);
        launchWebPage(context, noTitleBar, noTitleBar, queryDecodeParameterBoolean(uri, "pausePlayer", true), url, closePageCallback);
        return ERRCODE.SUC;
    }

    /**
     * Nothing is shown unless context is an Activity that is neither finishing nor destroyed; such
     * calls return silently and the caller still reports success.
     */
    private static void launchWebPage(Context context, boolean transparent, boolean noTitleBar, boolean pausePlayer, String url, final String closePageCallback) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                TMELog.e(TAG, "[launchWebPage]activity is finishing or destroyed.");
                return;
            }

            CommonDialog dialog = null;
            // BgWebDialog is used for transparent pages and WebDialog otherwise; both are handled
            // through their common CommonDialog type for the title-bar and player settings.
            if (transparent) {
                dialog = new BgWebDialog(context, url);
            } else {
                dialog = new WebDialog(context, url);
            }
            if (noTitleBar) {
                dialog.setNotTitleBar();
            }
            dialog.setPausePlayer(pausePlayer);
            // On dismissal, a non-empty closePageCallback is published as a
            // TMESWebViewCloseCallback, which is how a Kuikly caller learns that the web page it
            // opened was closed.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!TextUtils.isEmpty(closePageCallback)) {
                        NotificationCenter.defaultCenter().publish(new TMESWebViewCloseCallback(closePageCallback));
                    }
                }
            });
            dialog.show();
        }
    }

    private static int handleKukilyLaunchLegacy(Context context, Integer anchorViewId, String schema, final String closePageCallback) {
        Uri uri = getUriSafe(schema);
        if (uri == null) {
            TMELog.e(TAG, "uri null,  schema:" + schema);
            return ERRCODE.ERR_GET_URI_FAILED;
        }

        // The legacy link carries page data under "pageData", not "pageParams", and names the page
        // in the "page" query parameter rather than the path.
        String pageData = queryDecodeParameter(uri, "pageData");
        JSONObject jsonObject = new JSONObject();
        try {
            if (TextUtils.isEmpty(pageData)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(pageData);
            }
            jsonObject.put(EXTRA_CLOSE_CALLBACK, closePageCallback);
            if (anchorViewId != null && anchorViewId != -1) {
                jsonObject.put(EXTRA_ANCHOR_VIEW_ID, anchorViewId);
            }
        } catch (JSONException e) {
            TMELog.e(TAG, e.getLocalizedMessage());
            return ERRCODE.ERR_PAGE_DATA_JSON_FAILED;
        }

        // The Kuikly feature check comes before the page-name check, so with Kuikly off a link
        // without "page" still falls back to errorUrl instead of returning ERR_PAGE_NAME_EMPTY.
        if (!TMESKBizManager.featureEnabled()) {
            String errorUrl = jsonObject.optString("errorUrl", "");
            if (TextUtils.isEmpty(errorUrl)) {
                String errorMsg = jsonObject.optString("errorMsg", "");
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtil.show(errorMsg);
                }
                return ERRCODE.ERR_URL_EMPTY;
            }

            if (TextUtils.isEmpty(closePageCallback)) {
                String schemaWeb = "";
                try {
                    // The fallback is a legacy web link with pausePlayer=0 and noTitleBar=1.
                    // handleWebLaunchLegacy turns that into a transparent dialog without title bar
                    // that does not pause the player.
                    schemaWeb = SCHEMA_HOST_LEGACY + "://" + SCHEMA_HOST_WEB + "?url=" +
                            URLEncoder.encode(errorUrl, "UTF-8") + "&" + PAUSE_PLAYER + "=0&" + NO_TITLE_BAR + "=1";
                } catch (Exception ex) {
                    TMELog.i(TAG, ex.getLocalizedMessage());
                }
                if (!TextUtils.isEmpty(schemaWeb)) {
                    dispatcherSchema(context, schemaWeb);
                }
            } else {
                launchWebPage(context, true, true, false, errorUrl, closePageCallback);
            }
            return ERRCODE.ERR_KUIKLY_DISABLED;
        }

        String pageName = queryDecodeParameter(uri, "page");
        if (TextUtils.isEmpty(pageName)) {
            TMELog.e(TAG, "pageName empty, schema:" + schema);
            return ERRCODE.ERR_PAGE_NAME_EMPTY;
        }

        NotificationCenter.defaultCenter().publish(TMESPageEvent.obtainOpenPageEvent(pageName, jsonObject));
        return ERRCODE.SUC;
    }

    /**
     * getQueryParameter already returns the value once decoded, and URLDecoder decodes it a second
     * time. A missing key gives null, which makes decode throw, so absent keys and malformed
     * escapes both come back as an empty string.
     */
    private static String queryDecodeParameter(Uri uri, String key) {
        try {
            String decodedString;
            decodedString = URLDecoder.decode(uri.getQueryParameter(key), "UTF-8");
            return decodedString;
        } catch (Exception e) {
            TMELog.e(TAG, e.getLocalizedMessage());
        }
        return "";
    }

    /**
     * Returns null both for an absent or empty value and for text that Integer.valueOf rejects, so
     * callers cannot tell these cases apart.
     */
    private static Integer queryDecodeParameterInt(Uri uri, String key) {
        String val = queryDecodeParameter(uri, key);
        if (TextUtils.isEmpty(val)) {
            return null;
        }
        try {
            return Integer.valueOf(val);
        } catch (Exception e) {
            TMELog.e(TAG, e.getLocalizedMessage());
        }
        return null;
    }

    private static Integer queryDecodeParameterColor(Uri uri, String key) {
        String val = queryDecodeParameter(uri, key);
        if (TextUtils.isEmpty(val)) {
            return null;
        }
        try {
            if (!val.startsWith("#")) {
                val = "#" + val;
            }
            return Color.parseColor(val);
        } catch (Exception e) {
            TMELog.e(TAG, e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Only the integer 1 counts as true: "1" gives true, "0" or "2" gives false, and an absent,
     * empty or non-numeric value such as "true" gives defValue.
     */
    private static boolean queryDecodeParameterBoolean(Uri uri, String key, boolean defValue) {
        int inceativaor = -1;
        Integer inceativaorInt = queryDecodeParameterInt(uri, key);
        if (inceativaorInt != null) {
            inceativaor = inceativaorInt.intValue();
        } else {
            return defValue;
        }
        return inceativaor == 1;
    }

    /**
     * Parse failures are logged and turned into null; callers check for null before using the Uri.
     */
    private static Uri getUriSafe(String schema) {
        try {
            return Uri.parse(schema);
        } catch (Exception e) {
            TMELog.e(TAG, e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Invalid or missing JSON gives an empty list rather than null. Each element is taken in order
     * through optString, so non-string entries are added as their text form.
     */
    private static ArrayList<String> getVidArray(String json) {
        JSONArray array = null;
        try {
            array = new JSONArray(json);
        } catch (JSONException e) {
            TMELog.e(TAG, e.getLocalizedMessage());
        }
        if (array == null) {
            return new ArrayList<String>();
        }
        ArrayList<String> vidArray = new ArrayList<>();
        try {
            for (int i = 0, len = array.length(); i < len; i++) {
                String vid = array.optString(i);
                vidArray.add(vid);
            }
        } catch (Exception e) {
            TMELog.e(TAG, e.getLocalizedMessage());
        }
        return vidArray;
    }

    private static ArrayList<String> getTitleArray(String json) {
        JSONArray array = null;
        try {
            array = new JSONArray(json);
        } catch (JSONException e) {
            TMELog.e(TAG, e.getLocalizedMessage());
        }
        if (array == null) {
            return new ArrayList<String>();
        }
        ArrayList<String> vidTitle = new ArrayList<>();
        try {
            for (int i = 0, len = array.length(); i < len; i++) {
                String vidTit = array.optString(i);
                vidTitle.add(vidTit);
            }
        } catch (Exception e) {
            TMELog.e(TAG, e.getLocalizedMessage());
        }
        return vidTitle;
    }

    /**
     * Each entry becomes an Integer, with empty or non-numeric entries replaced by 1, e.g.
     * ["5","","x"] gives [5, 1, 1]; the inner catch keeps one bad entry from stopping the loop.
     */
    private static ArrayList<Integer> getCommentNumArray(String json) {
        JSONArray array = null;
        try {
            array = new JSONArray(json);
        } catch (JSONException e) {
            TMELog.e(TAG, e.getLocalizedMessage());
        }
        if (array == null) {
            return new ArrayList<Integer>();
        }
        ArrayList<Integer> vidComment = new ArrayList<>();
        try {
            for (int i = 0, len = array.length(); i < len; i++) {
                try {
                    String vidCom = array.optString(i);
                    if (TextUtils.isEmpty(vidCom)) {
                        vidComment.add(1);
                    } else {
                        vidComment.add(Integer.valueOf(vidCom));
                    }
                } catch (Exception e) {
                    vidComment.add(1);
                }
            }
        } catch (Exception e) {
            TMELog.e(TAG, e.getLocalizedMessage());
        }
        return vidComment;
    }

}
