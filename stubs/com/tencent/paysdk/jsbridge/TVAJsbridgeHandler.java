// Stand-in for Tencent Video's auth SDK JS bridge (outside code): the page calls the host by
// navigating to "tvajsbridge://<method>?<params>": payFinish (errCode, cid, vid, msg, source: to
// the SDK's pay-finish listeners), closePage, hideBackButton, h5LoadFinish, and report (its
// parameters to the provider's doH5Report).
package com.tencent.paysdk.jsbridge;

import android.app.Activity;
import android.net.Uri;

import com.tencent.paysdk.AuthSDK;
import com.tencent.paysdk.api.IAuthTaskProvider;
import com.tencent.paysdk.api.IVideoAuthJsApiDelegate;
import com.tencent.paysdk.api.IVideoAuthWebView;
import com.tencent.paysdk.api.IWebViewLifecycle;
import com.tencent.paysdk.jsbridge.api.ITVAJsbridgeHandler;
import com.tencent.paysdk.vipauth.IVipInternalJSInterface;

import java.util.HashMap;
import java.util.Map;

public class TVAJsbridgeHandler implements ITVAJsbridgeHandler {
    private static final String SCHEME = "tvajsbridge";
    private final IAuthTaskProvider provider;
    private final IVideoAuthJsApiDelegate delegate;

    public TVAJsbridgeHandler(Activity activity, IVideoAuthWebView webView, IAuthTaskProvider provider,
                              IVipInternalJSInterface jsInterface, IVideoAuthJsApiDelegate delegate) {
        this.provider = provider;
        this.delegate = delegate;
    }

    @Override
    public boolean isTvaJsbridge(String url) {
        return url != null && url.startsWith(SCHEME + "://");
    }

    @Override
    public boolean handleJsbridge(String url) {
        Uri uri = Uri.parse(url);
        String method = uri.getHost();
        if ("payFinish".equals(method)) {
            int errCode;
            try {
                errCode = Integer.parseInt(uri.getQueryParameter("errCode"));
            } catch (NumberFormatException e) {
                return false;
            }
            AuthSDK.notifyPayFinish(errCode, uri.getQueryParameter("cid"), uri.getQueryParameter("vid"),
                    uri.getQueryParameter("msg"), uri.getQueryParameter("source"));
        } else if ("closePage".equals(method)) {
            delegate.closePage();
        } else if ("hideBackButton".equals(method)) {
            delegate.hideBackButton();
        } else if ("h5LoadFinish".equals(method)) {
            IWebViewLifecycle lifecycle = delegate.webViewLifecycle();
            if (lifecycle != null) {
                lifecycle.onH5LoadFinish();
            }
        } else if ("report".equals(method)) {
            Map<String, Object> params = new HashMap<>();
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
            provider.doH5Report(params);
        } else {
            return false;
        }
        return true;
    }

    /** The page is on screen. */
    public void onPageAppear() {
        IWebViewLifecycle lifecycle = delegate.webViewLifecycle();
        if (lifecycle != null) {
            lifecycle.onShow();
        }
    }
}
