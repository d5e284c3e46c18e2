// Stand-in for Tencent's Shadow plug-in framework (outside code): the answer of a plug-in call.
package com.tencent.estv.shadow.dynamic.host;

import android.view.View;

import java.util.Map;

public interface EnterCallback {
    void onLoadComplete(Map<String, Object> result);

    void onShowLoadingView(View view);

    void onCloseLoadingView();

    void onEnterComplete();

    void onEnterError(String msg);
}
