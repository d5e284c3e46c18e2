/*
 * Hosts a TMEWebView and loads URLs into it, either with load or with loadWithoutCommon, depending
 * on a flag. A URL requested before setViews has found the view is kept in cacheUrl, together with
 * its flag, and is loaded when setViews runs. goBack lets the host consume a back press when the
 * page has history, and onDestroy finishes the web view.
 */
package com.tencent.tme.live.std.shatter;

import android.text.TextUtils;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.shatter.BaseNotifyFragment;
import com.tencent.tme.live.framework.view.webview.TMEWebView;

public class WebViewFragment extends BaseNotifyFragment {
    public static final String TAG = "WebViewFragment";
    private TMEWebView mWebView;
    /**
     * Holds only the latest URL requested before the view existed; an earlier pending URL is
     * overwritten.
     */
    private String cacheUrl;
    /**
     * Chooses between load and loadWithoutCommon for both direct and cached URLs.
     */
    private boolean needCommonParameter = true;

    @Override
    protected int getLayoutResId() {
        return R.layout.tmes_webview_fragment;
    }

    @Override
    protected void setViews() {
        mWebView = view.findViewById(R.id.web_view);
        if (!TextUtils.isEmpty(cacheUrl)) {
            if (needCommonParameter) {
                mWebView.load(cacheUrl);
            } else {
                mWebView.loadWithoutCommon(cacheUrl);
            }
        }
    }

    public void loadUrl(String url) {
        loadUrl(url, true);
    }

    public void loadUrl(String url, boolean needCommonParameter) {
        this.needCommonParameter = needCommonParameter;
        if (mWebView != null) {
            // Cleared so a later setViews does not load a stale pending URL.
            cacheUrl = null;
            if (needCommonParameter) {
                mWebView.load(url);
            } else {
                mWebView.loadWithoutCommon(url);
            }
        } else {
            cacheUrl = url;
        }
    }

    public void loadUrlWithoutCommon(String url) {
        loadUrl(url, false);
    }

    /**
     * Returns false when the view does not exist yet, so the caller handles the back press itself.
     */
    public boolean goBack() {
        boolean back = false;
        if (mWebView != null) {
            if (mWebView.goBack()) {
                back = true;
            }
        }
        return back;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.finish();
        }
    }

    @Override
    protected void onNotify(String msg, Object object) {

    }
}
