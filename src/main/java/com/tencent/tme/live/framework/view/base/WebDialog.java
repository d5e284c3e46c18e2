/*
 * A CommonDialog built from a URL, with its third constructor argument fixed to false.
 */
package com.tencent.tme.live.framework.view.base;

import android.content.Context;

public class WebDialog extends CommonDialog {
    private static final String TAG = "NativeH5Dialog";

    public WebDialog(Context context, String url) {
        super(context, url, false);
    }
}
