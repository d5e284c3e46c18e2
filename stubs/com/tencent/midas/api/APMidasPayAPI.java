// Stand-in for Tencent's Midas billing SDK (outside code): billing is not available here, so it
// hooks nothing into the page and answers every H5 pay hook as not handled (nothing is paid).
package com.tencent.midas.api;

import android.app.Activity;
import android.util.Log;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebView;

public class APMidasPayAPI {
    public static void h5PayInitX5(Activity activity, WebView webView) {
        Log.i("APMidasPayAPI", "h5PayInitX5: billing not available");
    }

    /** 0 would mean Midas took the page's pay call; here it never does. */
    public static int h5PayHookX5(Activity activity, WebView webView, String url, String message, JsResult result) {
        return -1;
    }
}
