// Stand-in for Tencent's X5 web view (outside code): the answer to a JS dialog, over Android's.
package com.tencent.smtt.export.external.interfaces;

public class JsResult {
    private final android.webkit.JsResult result;

    public JsResult(android.webkit.JsResult result) {
        this.result = result;
    }

    public void cancel() {
        if (result != null) {
            result.cancel();
        }
    }
}
