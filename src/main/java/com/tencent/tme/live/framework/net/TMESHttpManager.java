/*
 * Keeps one process-wide manager that installs the auth helper into AbsTMESHttpProxy and forwards
 * auth requests to it. reqAuth does nothing until init has set a helper.
 */
package com.tencent.tme.live.framework.net;

import com.tencent.tme.biz.network.https.AbsTMESHttpAuthHelper;
import com.tencent.tme.biz.network.https.AbsTMESHttpProxy;

public class TMESHttpManager {
    private static final String TAG = "HttpManager";
    private static TMESHttpManager mHttpManager;
    private AbsTMESHttpAuthHelper mTMESHttpAuthHelper;

    public static synchronized TMESHttpManager getInstance() {
        if (null == mHttpManager) {
            mHttpManager = new TMESHttpManager();
        }
        return mHttpManager;
    }

    /**
     * An already registered helper is reused after release, which clears its last success time.
     * Otherwise a new TMESHttpAuthHelper is created and registered. Both paths end in init.
     */
    public void init() {
        AbsTMESHttpAuthHelper authHelper = AbsTMESHttpProxy.getTMESHttpAuthHelper();
        if (authHelper != null) {
            mTMESHttpAuthHelper = authHelper;
            authHelper.release();
        } else {
            mTMESHttpAuthHelper = new TMESHttpAuthHelper();
            AbsTMESHttpProxy.setTMESHttpAuthHelper(mTMESHttpAuthHelper);
        }
        mTMESHttpAuthHelper.init();
    }

    /**
     * 获取http鉴权
     */
    public void reqAuth(AbsTMESHttpAuthHelper.OnAuthCallback callback) {
        if (mTMESHttpAuthHelper != null) {
            mTMESHttpAuthHelper.requestAuth(0, callback);
        }
    }

    /**
     * Acts on the helper registered in AbsTMESHttpProxy rather than on mTMESHttpAuthHelper, and
     * does nothing if none is registered.
     */
    public void release() {
        if (AbsTMESHttpProxy.getTMESHttpAuthHelper() != null) {
            AbsTMESHttpProxy.getTMESHttpAuthHelper().release();
        }
    }
}
