/*
 * A Dialog that, once shown, stretches its window, when there is one, to match its parent in both
 * width and height.
 */
package com.tencent.tmes.tkuikly.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 承载Kuikly弹窗页面的全屏Dialog
 */
public class KuiklyBaseDialog extends Dialog {

    public KuiklyBaseDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
    }

    @Override
    public void show() {
        // Resizing runs after super.show(), once the window is on screen.
        super.show();
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
