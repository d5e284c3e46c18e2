/*
 * Stacks a WebView, a loading label and an inflated error panel in one FrameLayout, and switches
 * which of them shows as pages start, finish or fail. load settles the target URL, optionally with
 * common parameters from UrlUtil, and keeps it for the refresh button and for the origin check. It
 * then checks the network and hands the URL to the WebView. The WebViewClient set up in
 * initWebView records each started page URL and drives the visibility changes. Page titles go to
 * the optional TextView given to load. After finish the WebView reference is null, so load only
 * logs and goBack returns false.
 */
package com.tencent.tme.live.framework.view.webview;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.tme.biz.network.Configs;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.tools.NoDoubleClickUtils;
import com.tencent.tme.live.framework.tools.UrlUtil;
import com.tencent.tme.live.framework.view.base.TMEImageView;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.tools.NetUtils;

public class TMEWebView extends FrameLayout {
    private final static String TAG = "GameCenterWebView";
    private WebView mWebView;
    private TextView mLoadingLayout;
    private ViewGroup mErrorLayout;
    private TextView mErrorDesc;
    private TMEImageView mErrorClose;
    private TextView mRefreshBtn;
    /**
     * Called only from the error panel's close button, after the double-click filter.
     */
    private OnClickListener mOnCloseClickListener;

    /**
     * Last URL given to load, with common parameters already appended when requested. The refresh
     * button reloads it and isPageFromLoadedOrigin compares against it.
     */
    private String mUrl;
    // The page now shown, as its load started; null until the first page starts.
    private volatile String mPageUrl;

    private Context mContext;

    /**
     * Set by each load that gets past the network check, so a later load with no title view stops
     * title updates; finish clears it.
     */
    private TextView mTitleView;

    /**
     * Comes from the transparent XML attribute and is read once, in initWebView, to pick the
     * background colour.
     */
    private boolean needTransparent = false;

    public TMEWebView(Context context) {
        super(context);
        init(context);
    }

    public TMEWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before init, because initWebView reads needTransparent while init runs; the
        // one-argument constructor skips it and keeps the opaque default.
        initTransparent(context, attrs);
        init(context);
    }

    public TMEWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTransparent(context, attrs);
        init(context);
    }

    private void initTransparent(Context context, AttributeSet attrs) {
        if (context == null ) {
            return;
        }
        if (attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TMEWebView);
        needTransparent = a.getBoolean(R.styleable.TMEWebView_transparent, false);
        a.recycle();
    }

    private void init(Context context) {
        mContext = context;
        if (mWebView != null) {
            if (indexOfChild(mWebView) != -1) {
                removeView(mWebView);
            }
        }

        mWebView = new WebView(mContext);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Index 0 puts the WebView at the bottom, so the loading label and error panel, added
        // later, draw over it.
        addView(mWebView, 0, params);

        mLoadingLayout = new TextView(context);
        LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        addView(mLoadingLayout, params2);

        // Inflated without attaching so the panel gets layout params for this parent; it is then
        // added explicitly and starts hidden.
        mErrorLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.tmes_webview_error,
                                                                        this, false);
        mErrorDesc = mErrorLayout.findViewById(R.id.tmes_web_error_desc);
        mErrorClose = mErrorLayout.findViewById(R.id.tmes_web_close);
        mRefreshBtn = mErrorLayout.findViewById(R.id.tmes_web_refresh_btn);
        mErrorLayout.setVisibility(View.GONE);
        addView(mErrorLayout);

        mErrorClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NoDoubleClickUtils.isDoubleClick()) {
                    return;
                }

                if (mOnCloseClickListener != null) {
                    mOnCloseClickListener.onClick(v);
                }
            }
        });
        // The close button stays hidden unless a caller enables it with setCloseButtonEnable.
        setCloseButtonEnable(false);
        mRefreshBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NoDoubleClickUtils.isDoubleClick()) {
                    return;
                }

                // Retries the stored mUrl directly, skipping the network check and keeping the
                // current title view; a load that was refused for lack of network can still be
                // retried here.
                if (mUrl != null) {
                    mWebView.loadUrl(mUrl);
                }
            }
        });

        initWebView();
    }

    private void showLoading() {
        if (mLoadingLayout != null)
            mLoadingLayout.setVisibility(VISIBLE);
    }

    private void hideLoading() {
        if (mLoadingLayout != null)
            mLoadingLayout.setVisibility(GONE);
    }

    private void showError() {
        if (mErrorLayout != null)
            mErrorLayout.setVisibility(VISIBLE);
    }

    private void hideError() {
        if (mErrorLayout != null)
            mErrorLayout.setVisibility(GONE);
    }

    private void showWebView() {
        if (mWebView != null)
            mWebView.setVisibility(VISIBLE);
    }

    private void hideWebView() {
        if (mWebView != null)
            mWebView.setVisibility(GONE);
    }

    public void setCloseButtonEnable(boolean enable) {
        if (mErrorClose != null) {
            if (enable) {
                mErrorClose.setVisibility(View.VISIBLE);
            } else {
                mErrorClose.setVisibility(View.GONE);
            }
        }
    }

    public void setOnCloseClickListener(OnClickListener l) {
        mOnCloseClickListener = l;
    }

    /**
     * 加载url，不附加公共参数
     */
    public void loadWithoutCommon(String url) {
        load(url, null, false);
    }

    public void load(String url) {
        load(url, null);
    }

    public void load(String url, TextView titleTV) {
        load(url, titleTV, true);
    }

    /**
     * Both public load overloads end here with common parameters on; for example load(url) becomes
     * load(url, null, true). Loading is shown first, even when the URL is empty and nothing else
     * happens.
     */
    private void load(String url, TextView titleView, boolean needCommonParams) {
        showLoading();
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // mUrl is stored before the network check so the refresh button has a target after an
        // offline failure. An empty URL leaves the previous mUrl in place.
        if (needCommonParams) {
            mUrl = UrlUtil.appendWebUrlBaseParameter(url);
        } else {
            mUrl = url;
        }

        if (!NetUtils.isNetworkAvailable(mContext)) {
            // The loading label was already shown, so offline both the label and the error panel
            // are visible.
            showError();
            return;
        }

        mTitleView = titleView;
        if (mWebView == null) {
            TMELog.e(TAG, "mWebView is null");
            return;
        }
        if (Configs.isDebug || Configs.isWhite) {
            TMELog.d(TAG, "TMESWebview loadUrl:" + mUrl);
        }
        mWebView.loadUrl(mUrl);
    }

    /**
     * Whether the page now shown has the scheme, host and port of the URL this view was asked to
     * load. TMESJSReceiver answers no other page.
     */
    boolean isPageFromLoadedOrigin() {
        // The volatile field is read once so all three comparisons use the same page even if
        // onPageStarted updates it meanwhile. Before any page has started, every caller is
        // answered yes.
        String page = mPageUrl;
        if (page == null) {
            return true;
        }
        Uri shown = Uri.parse(page);
        // A null mUrl parses as an empty string, whose scheme and host are null, so any shown page
        // with a host fails. Ports compare as given: a page that spells out port 443 differs from
        // a loaded URL that omits it, because getPort returns 443 against -1.
        Uri loaded = Uri.parse(mUrl == null ? "" : mUrl);
        return TextUtils.equals(shown.getScheme(), loaded.getScheme())
                && TextUtils.equals(shown.getHost(), loaded.getHost())
                && shown.getPort() == loaded.getPort();
    }

    public void setWetTitle(final String title) {
        if (mTitleView != null) {
            // The text is set 30 ms later on the title view's thread. It re-reads mTitleView at
            // run time, so it goes to whatever view is current then and is dropped if finish
            // cleared it.
            mTitleView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mTitleView != null) {
                        mTitleView.setText(title);
                    }
                }

            }, 30);
        }
    }

    /**
     * 初始化webView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        if (mWebView == null) {
            return;
        }

        int color = needTransparent ? getResources().getColor(R.color.tme_transparent) :  getResources().getColor(R.color.tmes_color_common_web_bg_content);
        mWebView.setBackgroundColor(color);
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Empty titles are ignored so the existing text stays.
                if (!TextUtils.isEmpty(title) && mTitleView != null) {
                    mTitleView.setText(title);
                }
            }
        };
        mWebView.setWebChromeClient(webChromeClient);
        WebViewClient webViewClient = new WebViewClient() {
            // Pairs a start with its finish, so only a finish that follows a start hides the
            // loading label; it is reset after each handled finish.
            private boolean hasStart = false;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                TMELog.d(TAG, "loading url:" + url);
                // These two schemes are parsed as intents and started as browsable activities,
                // with component and selector cleared so the URI cannot pick a specific component.
                // Returning true keeps the WebView from loading them whether or not the start
                // succeeds.
                if (url.startsWith("weixin:")
                        || url.startsWith("mqqapi:")) {
                    try {
                        Intent intent = Intent.parseUri(url,
                                                        Intent.URI_INTENT_SCHEME);
                        intent.addCategory("android.intent.category.BROWSABLE");
                        intent.setComponent(null);
                        intent.setSelector(null);
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // Without the marker the URL is loaded through view.loadUrl and reported as
                // handled; with it, returning false lets the WebView continue the navigation
                // itself.
                if (!url.contains("open_in_current_page=true")) {
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded at start, so the origin check refers to the page being loaded even
                // before it finishes.
                mPageUrl = url;
                hasStart = true;
                showLoading();
                // Each new page clears the error state and restores a WebView that onReceivedError
                // hid, which is how a refresh recovers.
                hideError();
                showWebView();

                try {
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }

                    TMELog.d(TAG, "onPageStarted " + view.getTitle() + " url is " + url);
                } catch (Exception e) {
                    TMELog.e(TAG, "show title exception");
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // An empty URL returns before hasStart is reset, so the loading label stays
                    // until a later finish with a URL.
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }

                    TMELog.d(TAG, "onPageFinished " + view.getTitle() + " url is " + url);
                    if (hasStart) {
                        hideLoading();
                    }

                    hasStart = false;
                } catch (Exception e) {
                    TMELog.e(TAG, "onPageFinished exception");
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On error the panel replaces the WebView until the next onPageStarted.
                showError();
                hideWebView();
                TMELog.d(TAG, "onReceivedError errorCode=" + errorCode + ", description="
                        + description + ", url is " + failingUrl);
            }
        };

        mWebView.setWebViewClient(webViewClient);
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // Downloads are handed to whatever app handles ACTION_VIEW for the URL; only
                // ActivityNotFoundException is caught, and it is logged.
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    TMELog.e("default browser is uninstalled!");
                }
            }
        });
        // These named interfaces are removed before the receiver is registered; page scripts see
        // this view's bridge under the name TMESJSReceiver, which is given this view.
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("accessibilityTraversal");
        mWebView.addJavascriptInterface(new TMESJSReceiver(this), "TMESJSReceiver");

        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setHorizontalFadingEdgeEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setVerticalFadingEdgeEnabled(false);

        WebSettings webSettings = mWebView.getSettings();
        // 设置字号大小
        webSettings.setTextZoom(100);
        // 设置默认编码
        webSettings.setDefaultTextEncodingName("utf-8");
        // 开启JavaScript支持
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);

        // getDir with mode 0 (private) creates each directory if it does not exist and returns it.
        String appCachePath = mContext.getDir("appcache", 0).getPath();
        webSettings.setAppCachePath(appCachePath);
        String databasePath = mContext.getDir("databases", 0).getPath();
        webSettings.setDatabasePath(databasePath);
        webSettings.setGeolocationDatabasePath(mContext.getDir("geolocation",
                                                               0).getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // createInstance must precede getInstance, which throws IllegalStateException otherwise.
        CookieSyncManager.createInstance(mContext);
        CookieSyncManager.getInstance().sync();
        String useragent = webSettings.getUserAgentString();
        TMELog.d(TAG, "Tbs useragent : " + useragent);

        // A failure in the resource helper is only logged so the rest of the setup still counts.
        try {
            WebViewResourceHelper.addChromeResourceIfNeeded(mContext);
        } catch (Exception e) {
            TMELog.d(TAG, "addChromeResourceIfNeeded : " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void finish() {
        try {
            if (mWebView != null) {
                // An empty page is loaded first so the old content is cleared before the WebView
                // is detached and destroyed.
                mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                if (indexOfChild(mWebView) != -1) {
                    removeView(mWebView);
                }

                mWebView.stopLoading();
                mWebView.getSettings().setJavaScriptEnabled(false);
                mWebView.clearHistory();
                mWebView.removeAllViews();
                mWebView.destroy();
            }
            // With the references null, load, goBack and the show/hide helpers do nothing further
            // on the destroyed WebView.
            mWebView = null;
            mTitleView = null;

            setVisibility(GONE);
        } catch (Throwable e) {
            TMELog.e(TAG, "finish webview exception " + e.getMessage());
        }
    }

    public boolean goBack() {
        if (mWebView != null) {
            TMELog.d(TAG, "url:" + mWebView.getUrl() + " OriginalUrl:" + mWebView.getOriginalUrl());
        }
        // Returns false when there is no history or after finish, so the caller handles the back
        // action itself.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else {
            return false;
        }
    }
}
