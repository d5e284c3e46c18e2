/*
 * Opens a CommonDialog on the given url, passing true as its third constructor argument.
 */
package com.tencent.tme.live.framework.view.base;

import android.content.Context;

public class BgWebDialog extends CommonDialog {
    private static final String TAG = "NativeH5Dialog";

    public BgWebDialog(Context mContext, String url) {
        super(mContext, url,true);
    }
}
