/*
 * A single process-wide game caller that hands each JSON message to one registered CallBack;
 * messages that arrive with no callback set are only logged.
 */
package com.tencent.estvbc.manager.gamecaller;

import com.tencent.estvbc.shadow.common.IGameCaller;
import com.tencent.estvbc.utils.L;

public class AndroidCaller implements IGameCaller {
    private static final String TAG = "bcsdk_AndroidCaller";

    public interface CallBack {
        void onCall(String json);
    }

    private static final AndroidCaller INSTANCE = new AndroidCaller();

    public static AndroidCaller getInstance() {
        return INSTANCE;
    }

    private CallBack mCallBack;

    private AndroidCaller() {
    }

    /**
     * Replaces any earlier callback; passing null stops forwarding.
     */
    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public void call(String json) {
        L.d(TAG, "call:" + json);
        if (mCallBack != null) mCallBack.onCall(json);
    }
}
