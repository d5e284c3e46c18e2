package com.tencent.paysdk.api;

import android.view.View;

import com.tencent.paysdk.jsbridge.api.ITVAJsbridgeHandler;

import java.util.Map;

/**
 * WebView used by the auth SDK; getPracticalView is the view to add to a container.
 */
public interface IVideoAuthWebView {
    void appendUserAgent(String videoAuthUA);

    void loadUrl(String url, Map<String, String> additionalHttpHeaders);

    void clear();

    void evaluateJavascript(String exeJs, ValueCallback<String> callback);

    void setBgTransparent();

    void setJsbridgeHandler(ITVAJsbridgeHandler jsbridgeHandler);

    ITVAJsbridgeHandler getJsbridgeHandler();

    View getPracticalView();

    interface ValueCallback<T> {
        void onReceiveValue(T value);
    }
}
