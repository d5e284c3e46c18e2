// Stand-in for Tencent Video's auth/pay SDK core (outside code): keeps the host's IVideoAuthSDK and
// the pay-finish listeners, builds the login cookies from the host's user and device info, and
// opens and creates pages through the host's web view delegate. The JS bridge stand-in reports a
// page's pay result through notifyPayFinish.
package com.tencent.paysdk;

import android.content.Context;

import com.tencent.paysdk.api.IUserInfoProvider;
import com.tencent.paysdk.api.IVideoAuthSDK;
import com.tencent.paysdk.api.IVideoAuthWebView;
import com.tencent.paysdk.api.VideoPayListener;
import com.tencent.paysdk.util.ListenerMgr;

import java.util.ArrayList;
import java.util.List;

public class AuthSDK {
    private static volatile IVideoAuthSDK sSdk;
    private static final ListenerMgr<VideoPayListener> PAY_LISTENERS = new ListenerMgr<>();

    public static void init(IVideoAuthSDK sdk) {
        sSdk = sdk;
    }

    public static IVideoAuthSDK get() {
        return sSdk;
    }

    public static void addPayFinishListener(VideoPayListener listener) {
        PAY_LISTENERS.register(listener);
    }

    /** "name=value" login cookies for the pay pages; empty before init. */
    public static List<String> getCookies() {
        List<String> cookies = new ArrayList<>();
        IVideoAuthSDK sdk = sSdk;
        if (sdk == null) {
            return cookies;
        }
        IUserInfoProvider user = sdk.getMainUserInfo();
        cookies.add("vuserid=" + user.vUserId());
        cookies.add("vusession=" + user.vUserSession());
        cookies.add("openid=" + user.openId());
        cookies.add("access_token=" + user.accessToken());
        cookies.add("main_login=" + user.appId());
        cookies.add("video_appid=" + sdk.getAppInfo().getVideoAppId());
        cookies.add("video_platform=" + sdk.getAppInfo().getPlayerPlatform());
        cookies.add("video_guid=" + sdk.getDeviceInfo().getGuid());
        return cookies;
    }

    @SuppressWarnings("deprecation")
    public static void openWebView(Context context, String url) {
        if (sSdk != null) {
            sSdk.openWebView(context, url);
        }
    }

    /** Null before init. */
    public static IVideoAuthWebView createWebView(Context context) {
        IVideoAuthSDK sdk = sSdk;
        if (sdk == null) {
            return null;
        }
        IVideoAuthWebView webView = sdk.webviewDelegater().createWebView(context);
        webView.appendUserAgent("TVideoAuthSDK");
        return webView;
    }

    public static void notifyPayFinish(int errCode, String cid, String vid, String msg, String source) {
        PAY_LISTENERS.startNotify(listener -> {
            if (listener != null) {
                listener.onVideoPayFinish(errCode, cid, vid, msg, source);
            }
        });
    }
}
