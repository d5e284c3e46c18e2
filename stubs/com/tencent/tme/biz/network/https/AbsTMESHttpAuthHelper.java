// Stand-in for Tencent's live network library (outside code): the HTTP token holder. Keeps the
// token state the subclass reads, stores new tokens (Configs and LiteTicketPref), and holds the
// requests that wait for a token until the next auth answers.
package com.tencent.tme.biz.network.https;

import com.tencent.tme.biz.network.Configs;
import com.tencent.tme.biz.network.util.LiteTicketPref;
import com.tencent.tme.thread.MainTools;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsTMESHttpAuthHelper {
    protected long lastAuthSuccessTime = 0;
    protected long lastExpiredTime = 0;

    private final List<Waiting> mCache = new ArrayList<>();
    private OnLongTicketChangeCallback mLongAuthChange;

    public interface OnAuthCallback {
        void onSuccess(String sToken, String rToken, int expireIn, String authKey, String lToken);

        void onFailed(int errCode);
    }

    public interface OnLongTicketChangeCallback {
        void onChange(String authKey, String lToken);
    }

    private static class Waiting {
        final Runnable resend;
        final AbsTMESHttpProxy.Callback callback;

        Waiting(Runnable resend, AbsTMESHttpProxy.Callback callback) {
            this.resend = resend;
            this.callback = callback;
        }
    }

    public abstract boolean isNeedRefresh();

    public abstract void requestAuth(int type, OnAuthCallback onAuthCallback);

    public abstract void requestAuthProxy(OnAuthCallback onAuthCallback);

    public abstract boolean isHttpExpired(int httpErrCode);

    public void init() {
    }

    /** Requests still waiting for a token stay: the next token sends them. */
    public void release() {
    }

    public void setLongAuthChange(OnLongTicketChangeCallback callback) {
        mLongAuthChange = callback;
    }

    /** The saved tokens of the same openid count as the current ones. */
    protected void restoreAuthInfo() {
        if (Configs.openid != null && Configs.openid.equals(LiteTicketPref.getGameOpenId())) {
            Configs.tmesStoken = LiteTicketPref.getTMESSToken();
            lastAuthSuccessTime = LiteTicketPref.getTMESLastAuthTime();
            lastExpiredTime = LiteTicketPref.getTMESExpired();
        } else {
            Configs.tmesStoken = "";
            lastAuthSuccessTime = 0;
        }
    }

    protected int getCacheHttpProxySize() {
        synchronized (mCache) {
            return mCache.size();
        }
    }

    protected void saveLiteAuthInfo(String sToken, String rToken, int expireIn, String authKey, String lToken) {
        String oldAuthKey = LiteTicketPref.getAuthKey();
        String oldLToken = LiteTicketPref.getTMESLToken();
        Configs.tmesStoken = sToken;
        LiteTicketPref.saveTMESAuthInfo(sToken, rToken, expireIn, authKey, lToken, lastAuthSuccessTime);
        LiteTicketPref.saveGameOpenId(Configs.openid);
        OnLongTicketChangeCallback change = mLongAuthChange;
        if (change != null && !(authKey.equals(oldAuthKey) && lToken.equals(oldLToken))) {
            change.onChange(authKey, lToken);
        }
        for (Waiting w : takeCache()) {
            w.resend.run();
        }
    }

    /** Holds a request until a token comes; asks for one. */
    void waitForAuth(Runnable resend, AbsTMESHttpProxy.Callback callback) {
        synchronized (mCache) {
            mCache.add(new Waiting(resend, callback));
        }
        MainTools.getInstance().post(() -> requestAuth(0, new OnAuthCallback() {
            @Override
            public void onSuccess(String sToken, String rToken, int expireIn, String authKey, String lToken) {
            }

            @Override
            public void onFailed(int errCode) {
                for (Waiting w : takeCache()) {
                    w.callback.onFail("auth failed", errCode);
                }
            }
        }));
    }

    private List<Waiting> takeCache() {
        synchronized (mCache) {
            List<Waiting> list = new ArrayList<>(mCache);
            mCache.clear();
            return list;
        }
    }
}
