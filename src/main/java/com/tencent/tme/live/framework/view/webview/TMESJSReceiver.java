/*
 * Exposes native methods to JavaScript in a web page: user profile fields, login tickets, network
 * type, page title, schema dispatch, ticket refresh and feedback log upload. It is built around
 * either a TMEWebView or a plain ViewGroup, and only the web-view form can set the title or
 * dispatch schemas. All methods but getNetworkType and setPageTitle first check fromLoadedOrigin.
 * When that check fails they return an empty string or do nothing, and data comes back as JSON
 * strings with an empty string on failure.
 */
package com.tencent.tme.live.framework.view.webview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.tencent.tme.live.framework.common.GameBean;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.common.MSDKTickets;
import com.tencent.tme.live.framework.common.MsdkParamUtils;
import com.tencent.tme.live.framework.log.LogUploadManager;
import com.tencent.tme.live.framework.notify.NotifyEvent;
import com.tencent.tme.live.framework.tools.SchemaDispatcher;
import com.tencent.tme.live.framework.tools.UrlUtil;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.tools.NetUtils;

import org.json.JSONObject;

public class TMESJSReceiver {

    private static final String TAG = "TMESJSReceiver";
    /**
     * The only action type performAction handles.
     */
    private static final String TYPE_FEEDBACK_LOG_REPORT = "500";  // 反馈上报日志
    private Context mContext;
    private TMEWebView mWebview;
    private ViewGroup mViewGroup;

    public TMESJSReceiver(TMEWebView webView) {
        mWebview = webView;
        mContext = mWebview.getContext();
    }

    /**
     * With this constructor mWebview stays null, so fromLoadedOrigin always passes, setPageTitle
     * does nothing and webOpenSchema logs an error and returns.
     */
    public TMESJSReceiver(ViewGroup viewGroup) {
        mViewGroup = viewGroup;
        mContext = mViewGroup.getContext();
    }

    /**
     * A page that the web view was led to from another origin (a link or a redirect) gets no
     * user data or tickets and starts nothing. Its network type and title stay open to it, as
     * the page's own title is shown anyway.
     */
    private boolean fromLoadedOrigin() {
        return mWebview == null || mWebview.isPageFromLoadedOrigin();
    }

    @JavascriptInterface
    public String queryNativeEnvParam() {
        if (!fromLoadedOrigin()) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        try {

            GameBean gameBean = Globals.getGameBeanSafe();
            // String fields go through UrlUtil.safeStr while numeric fields are put as they are.
            // Any exception, including one from a put, yields an empty string rather than partial
            // JSON.
            jsonObject.put("nick_name", UrlUtil.safeStr(gameBean.nikeName));
            jsonObject.put("avatar_url", UrlUtil.safeStr(gameBean.avatarUrl));
            jsonObject.put("user_level", gameBean.userLevel);
            jsonObject.put("adult_status", gameBean.adultStatus);
            jsonObject.put("game_version", UrlUtil.safeStr(gameBean.gameVersion));
            jsonObject.put("safe_area_width", gameBean.safeAreaWidth);

            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            TMELog.e(TAG, e.getLocalizedMessage());
        }
        return "";
    }

    @JavascriptInterface
    public void openWebView(String url) {
        if (!fromLoadedOrigin()) {
            return;
        }


        // Null or empty URLs are dropped; others are handed on as an openNewWebview notification
        // rather than loaded here.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        NotifyEvent.publish("openNewWebview", url);
    }

    @JavascriptInterface
    public String getNetworkType() {
        // Maps NetUtils status codes: 1 gives "WWAN", 2 gives "Wifi", and any other value, such as
        // 0, gives "Unreachable".
        int netWorkType = NetUtils.netWorkStatus(mContext);
        if (netWorkType == 1) {
            return "WWAN";
        } else if (netWorkType == 2) {
            return "Wifi";
        } else {
            return "Unreachable";
        }
    }

    @JavascriptInterface
    public String getMsdkTickets() {
        if (!fromLoadedOrigin()) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            MSDKTickets msdkTickets = Globals.getMsdkTicketsSafe();
            // The four ticket fields are exposed under snake_case keys, e.g. pfkey becomes pf_key,
            // and a failure returns an empty string.
            jsonObject.put("msdk_url_param", UrlUtil.safeStr(msdkTickets.msdkUrlParams));
            jsonObject.put("pf", UrlUtil.safeStr(msdkTickets.pf));
            jsonObject.put("pf_key", UrlUtil.safeStr(msdkTickets.pfkey));
            jsonObject.put("msdk_token", UrlUtil.safeStr(msdkTickets.msdkToken));
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            TMELog.e(TAG, e.getLocalizedMessage());
        }
        return "";
    }

    @JavascriptInterface
    public void refreshMsdkTickets() {
        if (!fromLoadedOrigin()) {
            return;
        }
        MsdkParamUtils.updateMsdkTickets(true);
    }

    @JavascriptInterface
    public void setPageTitle(String title) {
        if (mWebview != null) {
            // Null or empty titles are ignored, so the current title stays.
            if (!TextUtils.isEmpty(title)) {
                mWebview.setWetTitle(title);
            }
        }
    }

    @JavascriptInterface
    public void webOpenSchema(final String schema) {
        if (!fromLoadedOrigin()) {
            return;
        }
        if (mWebview == null) {
            TMELog.e(TAG, "[webOpenSchema]WebView is null, schema:" + schema);
            return;
        }
        Context context = mWebview.getContext();
        // When the web view's context is not an Activity, one level of ContextWrapper is removed;
        // a deeper chain of wrappers is not unwrapped further.
        if (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
            TMELog.d(TAG, "[webOpenSchema]context is a ContextWrapper");
        }
        if (context == null) {
            TMELog.e(TAG, "[webOpenSchema]context is null, schema:" + schema);
            return;
        }
        final Context ctx = context;
        // JavaScript interface calls arrive on a background thread, so dispatch is posted to the
        // web view to run on the UI thread. The final copy lets the lambda capture the context.
        mWebview.post(() -> SchemaDispatcher.dispatcherSchema(ctx, schema));
    }

    @JavascriptInterface
    public void performAction(String actionRaw) {
        if (!fromLoadedOrigin()) {
            return;
        }
        if (actionRaw != null) {
            try {
                // type为反馈上报日志时，上传data中的日志参数
                JSONObject actionJson = new JSONObject(actionRaw);
                // optString returns an empty string when type is missing, so the comparison cannot
                // throw; every type other than "500" is ignored.
                String type = actionJson.optString("type");
                if (type.equals(TYPE_FEEDBACK_LOG_REPORT)) {
                    // data is null when absent or not an object and is passed to the upload
                    // manager as it is.
                    JSONObject data = actionJson.optJSONObject("data");
                    LogUploadManager.getInstance().uploadLogByFeedBack(data);
                }
            } catch (Exception e) {
                // Malformed action JSON ends here, is only logged and uploads nothing.
                e.printStackTrace();
                TMELog.e(e.getLocalizedMessage());
            }

        }
    }

}
