/*
 * Shows an H5 page in a dialog: the URL given at construction is loaded into the web view found in
 * the chosen layout, and the title text view is handed to it along with the URL. The back icon,
 * the close icon and the system back key all go through onBackPressed. It first tries to step back
 * in the web view's history, and only when that fails does it finish the web view and dismiss the
 * dialog. While setPausePlayer has not turned it off, attaching and detaching the window publish a
 * matching pair of live-cover events.
 */
package com.tencent.tme.live.framework.view.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.notify.NotifyEvent;
import com.tencent.tme.live.framework.view.webview.TMEWebView;
import com.tencent.tme.log.TMELog;

/**
 * 通用WebView弹窗，打开H5页面
 */
public class CommonDialog extends BaseDialog {
    private static final String TAG = "CommonDialog";

    /**
     * 通用WebView
     */
    private TMEWebView mWebView;

    private TextView mTitleView;
    private ViewGroup mTabBar;
    private TMEImageView mCloseView;

    private final String jumpUrl;
    private boolean needNotifyLiveCoverStack = true;

    public CommonDialog(Context context, String jumpUrl, boolean isContainWebLayout) {
        super(context, R.style.WebDialog);
        this.jumpUrl = jumpUrl;
        if (isContainWebLayout) {
            // Both layouts are looked up by the same ids in initView, so each must contain the
            // title bar, close and back icons.
            setLayout(R.layout.tme_web_dialog, null);
        } else {
            setLayout(R.layout.tme_web_bg_dialog, null);
        }
        // A colour value of 0 is fully transparent, so only the layout's own views are drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setWindowAnimations(R.style.dialogAnimation);
        // initView must run first because initData reads the mWebView it assigns.
        initView();
        initData();
    }

    private void initView() {
        mTitleView = (TextView) findViewById(R.id.txt_title);
        mWebView = (TMEWebView) findViewById(R.id.webView);
        mTabBar = (ViewGroup) findViewById(R.id.titlebar);
        mCloseView = (TMEImageView) findViewById(R.id.img_closed);
        // By default the title bar is shown and the close icon hidden; setNotTitleBar swaps the
        // two.
        mCloseView.setVisibility(View.GONE);
        mTabBar.setVisibility(View.VISIBLE);
        
        TMEImageView backBtn = (TMEImageView) findViewById(R.id.icon_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The notch height is used as equal left and right padding for the title bar, and as the
        // close icon's right margin.
        if (Globals.mNotchProperty != null && Globals.mNotchProperty.isNotch()) {
            int paddingMargin = Globals.mNotchProperty.getNotchHeight();
            View titleBar = findViewById(R.id.titlebar);
            titleBar.setPadding(paddingMargin, 0, paddingMargin, 0);

            // This cast needs the close icon's parent to give it margin-capable layout params.
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mCloseView.getLayoutParams();
            marginLayoutParams.rightMargin = paddingMargin;
            mCloseView.setLayoutParams(marginLayoutParams);
        }

        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void initData() {
        // findViewById returns null when the layout has no view with this id, in which case
        // nothing is loaded.
        if (mWebView == null) {
            return;
        }
        mWebView.load(jumpUrl, mTitleView);
    }

    @Override
    public void onBackPressed() {
        // When goBack() returns true the dialog stays open; dismissal happens only when there is
        // no web view or no step back is taken.
        if (mWebView == null || !mWebView.goBack()) {
            // A failure while finishing the web view is only logged, so the dialog is still
            // dismissed below.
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
    public void show() {
        super.show();
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag is read separately on attach and on detach, so changing it while the dialog is
        // showing can publish one event without its pair.
        if (needNotifyLiveCoverStack) {
            NotifyEvent.publish("AddLiveCoverStack");
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (needNotifyLiveCoverStack) {
            NotifyEvent.publish("RemoveLiveCoverStack");
        }
    }

    /**
     * 设置无标题栏，显示关闭按钮
     */
    public void setNotTitleBar() {
        mCloseView.setVisibility(View.VISIBLE);
        mTabBar.setVisibility(View.GONE);
    }

    /**
     * Passing false stops both cover-stack events; it should be called before show() so that the
     * add and remove events stay balanced.
     */
    public void setPausePlayer(boolean isPausePlayer) {
        this.needNotifyLiveCoverStack = isPausePlayer;
    }
}
