/*
 * Shows an H5 page in a transparent dialog with no title view, loading the URL given at
 * construction. Both the close icon and the web view's own close button route to onBackPressed.
 * That method steps back in the web view's history when it can, and otherwise finishes the web
 * view and dismisses the dialog. onStop finishes the web view as well, so after a back-press
 * dismissal the finish call can run a second time.
 */
package com.tencent.tme.live.framework.view.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.view.webview.TMEWebView;
import com.tencent.tme.log.TMELog;

/**
 * 透明背景的WebView弹窗，打开H5页面
 */
public class TransparentWebDialog extends BaseDialog {
    private static final String TAG = "TransparentWebDialog";

    /**
     * 通用WebView
     */
    private TMEWebView mWebView;


    private final String jumpUrl;

    public TransparentWebDialog(Context context, String jumpUrl) {
        super(context, R.style.Dialog);
        this.jumpUrl = jumpUrl;
        setLayout(R.layout.tme_web_dialog_transparent, null);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setWindowAnimations(R.style.dialogAnimation);
        initView();
        initData();
    }

    @Override
    public void setTransparent() {
        // The window can be null, for example before the dialog is attached, so it is checked
        // first.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(R.color.tme_transparent);
        }
    }

    private void initView() {
        TMEImageView iv_close = (TMEImageView) findViewById(R.id.iv_close);
        mWebView = (TMEWebView) findViewById(R.id.webView);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The close button provided by the web view itself is turned on here and sent through the
        // same back handling as the close icon.
        mWebView.setCloseButtonEnable(true);
        mWebView.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initData() {
        // null is passed as the title view because this layout has no title to update.
        mWebView.load(jumpUrl, null);
    }

    @Override
    public void onBackPressed() {
        if (mWebView == null || !mWebView.goBack()) {
            try {
                if (null != mWebView) {
                    mWebView.finish();
                }
            } catch (Exception e) {
                TMELog.e(TAG, "onStop error : " + e.getMessage());
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any error from finishing is only logged, so the stop is not interrupted.
        try {
            if (null != mWebView) {
                mWebView.finish();
            }
        } catch (Exception e) {
            TMELog.e(TAG, "onStop error : " + e.getMessage());
        }
    }
}
