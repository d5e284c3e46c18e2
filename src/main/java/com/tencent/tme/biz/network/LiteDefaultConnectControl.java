/*
 * Runs the long-connection session: it gets tickets (stored or from the HTTP auth helper), logs
 * in, sends heartbeats and logs out, and reports each stage to a NetConnectListener. connect()
 * picks the path: if the stored openid matches and the stored tickets are present and unexpired,
 * they are reused; otherwise a fresh auth is requested. Auth success writes keys into the Sessions
 * singleton, and login derives the user key from them before posting. Server results from login
 * and hello share one dispatch: success, 1 (ticket expired, so log out if logged in and re-auth)
 * and 2 (server full, so reconnect the socket to the returned IPs). Each LongConnectProxy is
 * paired with its own Param object, and the response is read from that Param inside the callback.
 */
package com.tencent.tme.biz.network;

import android.text.TextUtils;

import com.tencent.tme.biz.network.handler.MessageHandleUtil;
import com.tencent.tme.biz.network.handler.RequestUtil;
import com.tencent.tme.biz.network.https.AbsTMESHttpAuthHelper;
import com.tencent.tme.biz.network.https.AbsTMESHttpProxy;
import com.tencent.tme.biz.network.interfaces.IConnectControl;
import com.tencent.tme.biz.network.interfaces.NetConnectListener;
import com.tencent.tme.biz.network.interfaces.OnResponseListener;
import com.tencent.tme.biz.network.model.Sessions;
import com.tencent.tme.biz.network.proxy.LongConnectProxy;
import com.tencent.tme.biz.network.proxy.NetProxy;
import com.tencent.tme.biz.network.util.LiteTicketPref;
import com.tencent.tme.biz.network.util.NetNotifyEvent;
import com.tencent.tme.biz.network.util.PBUtils;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.net.base.BroadcastHandler;
import com.tencent.tme.net.encrypt.MinaNetworkEngine;
import com.tencent.tme.tools.Base64;
import com.tencent.tme.tools.HexStringUtil;
import com.tencent.tme.tools.NetUtils;
import com.tencent.tmes.net.util.AbsCommandDef;

import java.util.ArrayList;
import java.util.List;

public class LiteDefaultConnectControl implements IConnectControl {
    private static final String TAG = "[TME_NET_LINK]LiteDefaultConnectControl";
    /**
     * Login network-failure counter, starting at 1. The first failure makes it 2 and calls
     * connect() again. Every failure after that reports code 3 to the listener. At exactly 4 the
     * stored openid is also cleared if the network is available.
     */
    private int mConnectCount = 1;

    private NetConnectListener mNetConnectListener;

    /**
     * 长连心跳间隔(单位：毫秒)
     */
    private static final int HELLO_INTERVAL = 60000 + 30 * 1000;


    /**
     * 长连心跳
     */
    public volatile int mHelloInterval = HELLO_INTERVAL;


    private static final String SUB_TAG = "[LongConnect]";
    /**
     * Login, logout and hello each have a proxy bound to one long-connection sub-command and a
     * Param whose longConnectRsp the callbacks read. The Params are reused across requests.
     */
    private final LongConnectProxy mLoginProxy = new LongConnectProxy(
            AbsCommandDef.getInstance().getSubCmdLongConnLogin());
    private final LongConnectProxy.Param mLoginParam = new LongConnectProxy.Param();

    private final LongConnectProxy mLogoutProxy = new LongConnectProxy(
            AbsCommandDef.getInstance().getSubCmdLongConnLogout());
    private final LongConnectProxy.Param mLogoutParam = new LongConnectProxy.Param();

    private final LongConnectProxy mHelloProxy = new LongConnectProxy(
            AbsCommandDef.getInstance().getSubCmdLongConnHello());
    private final LongConnectProxy.Param mHelloParam = new LongConnectProxy.Param();

    private final NetBroadNotify mNetBroadNotify = new NetBroadNotify();

    /**
     * Auth start timestamp in ms. Zero means no auth is being timed. It is set only when zero, so
     * repeated auth calls keep the earliest start, and it is reset to 0 when auth finishes.
     */
    private long mAuthStartTime = 0;

    /**
     * Login start timestamp, using the same zero-means-unset rule. handleLoginSuccess subtracts it
     * to get the login duration.
     */
    private long mLoginStartTime = 0;
    private final ConnRunTime mConnRunTime = new ConnRunTime();

    @Override
    public byte[] createRequest(int cmd, int subCmd, int seq, byte[] body) {
        return RequestUtil.getRequest(cmd, subCmd, seq, body);
    }


    @Override
    public void connect() {
        try {

            // The ticket-change callback is registered again on every connect(), replacing the
            // helper's callback with this instance's.
            if (mConnRunTime != null) {
                mConnRunTime.setConnectState();
            }
            AbsTMESHttpProxy.getTMESHttpAuthHelper().setLongAuthChange(new AbsTMESHttpAuthHelper.OnLongTicketChangeCallback() {
                @Override
                public void onChange(String authKey, String lToken) {
                    // Reacts to a ticket change only when already logged in. It sends logout
                    // without waiting for the result, stores the new tickets, then posts login
                    // immediately.
                    if (mConnRunTime != null && mConnRunTime.isLoginSuccess()) {
                        logInfo(TAG, "onAuthChange is called ...");

                        // 登出当前再登入
                        reqLogoutProxyData();

                        handleAuthSuccess(authKey, lToken);

                        reqLoginProxyData();

                    }

                }
            });

            // A stored openid equal to Configs.openid means the saved tickets belong to the
            // current account. Any other value forces a fresh auth.
            if (Configs.openid.equals(LiteTicketPref.getGameOpenId())) {
                // Timers are reset so that the reuse path reports an auth span of 0 and the next
                // login is timed from scratch.
                mAuthStartTime = 0;
                mLoginStartTime = 0;
                // 判断是否重新auth
                String authKey = LiteTicketPref.getAuthKey();
                String tmeslToken = LiteTicketPref.getTMESLToken();
                if (isNeedAuth(authKey, tmeslToken)) {
                    reqAuthProxyData();
                } else {
                    // 使用本地保存的票据直接登录
                    handleAuthSuccess(authKey, tmeslToken);
                    reqLoginProxyData();
                }
            } else {
                logInfo(TAG, "connect openid diff cause reqAuthProxy");
                reqAuthProxyData();
            }
        } catch (Exception e) {
            logError(TAG, " connect : " + e.getMessage());
        }
    }

    /**
     * Elapsed ms since the last auth is divided by 1000 (truncating) and compared with the stored
     * expiry in seconds. For example, 7200999 ms becomes 7200 s; with an expiry of 7200, 7200 <
     * 7200 is false, so no auth is needed. At 7201 s it is needed. An empty auth key or token also
     * forces auth.
     */
    private boolean isNeedAuth(String lastAuthKey, String lastTMESToken) {
        long authTime = System.currentTimeMillis() - LiteTicketPref.getTMESLastAuthTime();
        long secTime = authTime / 1000;
        long expires = LiteTicketPref.getTMESExpired();
        boolean isExpires = expires < secTime;

        return TextUtils.isEmpty(lastAuthKey) ||
                TextUtils.isEmpty(lastTMESToken) ||
                isExpires;
    }

    @Override
    public void clearAccountConnect() {
        // Clearing the stored game openid discards the saved account. The connect() that follows
        // then compares Configs.openid with the cleared value before choosing a path.
        LiteTicketPref.saveGameOpenId("");
        connect();
    }

    @Override
    public void reqLogoutProxyData() {
        logInfo(TAG, "start LogoutProxy... ");

        if (mConnRunTime != null) {
            // Pre-logout state is set before posting. Only a successful response moves to the
            // logged-out state; a failure is just logged and the state stays at pre-logout.
            mConnRunTime.setPreLogout();
        }
        // Uses postReqWithOutRepeat rather than postReq, unlike login and hello.
        mLogoutProxy.postReqWithOutRepeat(new NetProxy.Callback() {

            @Override
            public void onSuc(int arg) {
                if (mConnRunTime != null) {
                    mConnRunTime.setLogout();
                }
                logInfo(TAG, "LogoutProxy success code:" + arg);
            }

            @Override
            public void onFail(int errcode) {
                logInfo(TAG, "LogoutProxy failed errorCode:" + errcode);

            }
        }, mLogoutParam);
    }

    @Override
    public long getHelloInterval() {
        return mHelloInterval;
    }

    /**
     * Dumps the session auth key and token as hex, only when Configs.isDebug. A null auth key is
     * reported with byteSize 0, and any exception is printed and swallowed so logging cannot break
     * a request.
     */
    private void printlnTicket(String tag) {
        try {
            byte[] decodeAuthKeyByte = Sessions.getInstance().authKey;
            byte[] decodeLTokenByte = Sessions.getInstance().tmeLToken;


            if (Configs.isDebug) {
                String decodeAuthKeyHex = HexStringUtil.bytesToHexString(decodeAuthKeyByte);
                int byteSize = decodeAuthKeyByte == null ? 0 : decodeAuthKeyByte.length;
                logInfo(
                        TAG,
                        tag + " decodeAuthKeyHex:" + decodeAuthKeyHex + ",hexSize:"
                                + decodeAuthKeyHex.length() + ",byteSize:"
                                + byteSize);
                String decodeLTokenHex = HexStringUtil.bytesToHexString(decodeLTokenByte);
                logInfo(TAG, tag + " tmeLToken:" + decodeLTokenHex);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    @Override
    public void reqHelloProxyData() {
        logInfo(TAG, "start HelloProxy...[roomId]: " + Configs.roomId);

        printlnTicket("HelloProxy");

        // Default hello handling: on success it updates the run-time state and tells the listener.
        // On failure it reports code 2. When the response is null, reqHelloProxy routes that to
        // onFail with -9.
        reqHelloProxy(new NetProxy.Callback() {

            @Override
            public void onSuc(int arg) {
                if (mConnRunTime != null) {
                    mConnRunTime.setHelloState();
                }
                if (mNetConnectListener != null) {
                    mNetConnectListener.onHelloSuccess(Configs.accountType);
                }
                logInfo(TAG, "HelloProxy success mHelloInterval: " + mHelloInterval);

            }

            @Override
            public void onFail(int errcode) {
                logError(TAG, "HelloProxy onFail:" + errcode);
                if (mNetConnectListener != null) {
                    mNetConnectListener.onFail(2,
                            "HelloProxy failed errorCode:" + errcode);
                }
            }
        });
    }

    @Override
    public void reqHelloProxyData(int type, final NetProxy.Callback callback) {
        // Type 0 uses the default handling above. Any other type passes the caller's callback
        // straight through, so neither the run-time state nor the listener is touched.
        if (type == 0) {
            reqHelloProxyData();
        } else {
            reqHelloProxy(callback);
        }
    }

    private void reqHelloProxy(final NetProxy.Callback callback) {
        mHelloProxy.postReq(new NetProxy.Callback() {

            @Override
            public void onSuc(int arg) {
                // The response is read from mHelloParam, the same object passed to postReq.
                if (mHelloParam.longConnectRsp != null) {
                    //服务器自定义回包
                    int result = mHelloParam.longConnectRsp.result;
                    if (PBUtils.isResultSuccess(result)) {
                        int helloTime = PBUtils.integerToValue(mHelloParam.longConnectRsp.helloTimeSpan);
                        // Only a positive helloTimeSpan is applied; zero or negative keeps the
                        // current interval. The hello schedule is restarted only when the value
                        // actually changes, so repeated identical values do not reschedule it.
                        if (helloTime > 0) {
                            logInfo(TAG, "helloProxy helloTime:" + helloTime);
                            if (mHelloInterval != helloTime) {
                                mHelloInterval = helloTime;
                                MinaManager.getInstance().startConnHello();
                            }
                        }

                        // The caller callback is invoked only for a success result. For results 1
                        // and 2, and for any other code, neither onSuc nor onFail reaches it.
                        if (callback != null) {
                            callback.onSuc(arg);
                        }

                    } else if (result == 1) {
                        //票据认证过期
                        logError(TAG, "HelloProxy failed ServerCode--->" + mHelloParam.longConnectRsp.result
                                + "票据认证过期");
                        handleTicketExpired();
                    } else if (mHelloParam.longConnectRsp.result == 2) {
                        //服务器满载，返回一批新的IP地址
                        logError(TAG, "HelloProxy failed ServerCode--->" + mHelloParam.longConnectRsp.result
                                + "服务器满载，返回一批新的IP地址，重新建立长连接");
                        //重新获取IP地址，重连
                        handleServerFullLoad(mHelloParam.longConnectRsp.connSvrIp);
                    }
                } else {
                    // A transport success with no parsed response is turned into failure code -9
                    // for the caller.
                    if (callback != null) {
                        callback.onFail(-9);
                    }
                }
            }

            @Override
            public void onFail(int errcode) {
                if (callback != null) {
                    callback.onFail(errcode);
                }
            }
        }, mHelloParam);
    }

    @Override
    public void setNetConnectListener(NetConnectListener listener) {
        this.mNetConnectListener = listener;
    }

    @Override
    public void handleReceiveMessage(Object message, OnResponseListener msgListener) {
        MessageHandleUtil.handleReceiveMessage(message, msgListener);
    }

    @Override
    public BroadcastHandler getBroadcastHandler() {
        return mNetBroadNotify;
    }


    @Override
    public boolean preConnRequest(int cmd, int subCmd) {
        //若需要在建立长连接前发送登录/注销协议，可以把协议填在下面
        return (cmd == AbsCommandDef.getInstance().getCmdLongConn() && subCmd == AbsCommandDef.getInstance().getSubCmdLongConnLogin())
                || (cmd == AbsCommandDef.getInstance().getCmdLongConn() && subCmd == AbsCommandDef.getInstance().getSubCmdLongConnLogout());
    }

    @Override
    public boolean timeoutIgnoreRequest(int cmd, int subCmd) {
        // Only the logout sub-command is exempt from timeout handling.
        return cmd == AbsCommandDef.getInstance().getCmdLongConn() && subCmd == AbsCommandDef.getInstance().getSubCmdLongConnLogout();
    }

    @Override
    public void release() {
        // Only marks the run-time state as disconnected. Sessions, tickets and counters are left
        // as they are.
        if (mConnRunTime != null) {
            mConnRunTime.setDisconnect();
        }
    }

    private void logInfo(String tag, String info) {
        TMELog.i(tag, SUB_TAG + info);
    }

    private void logError(String tag, String error) {
        TMELog.e(tag, SUB_TAG + error);
    }

    // ==============================Auth 认证===================================
    private void reqAuthProxyData() {
        logInfo(TAG, "start AuthProxy......");

        if (mAuthStartTime == 0) {
            mAuthStartTime = System.currentTimeMillis();
        }
        // On success, both lToken and sKey must be non-empty. lToken is passed as
        // handleAuthSuccess's authKey (Base64-decoded) and sKey as its lToken (UTF-8 bytes). An
        // empty value reports auth failure code 1 instead.
        AbsTMESHttpAuthHelper.OnAuthCallback onAuthCallback = new AbsTMESHttpAuthHelper.OnAuthCallback(){
            @Override
            public void onSuccess(String accessToken, String refreshToken, int expires, String lToken, String sKey) {
                logInfo(TAG, "AuthProxy success " + "pre token_expires:" + expires);


                if (TextUtils.isEmpty(lToken) || TextUtils.isEmpty(sKey)) {
                    logError(TAG, "AuthProxy--->failed");
                    // 回调账号认证失败
                    if (mNetConnectListener != null) {
                        mNetConnectListener.onFail(1,
                                "AuthProxy failed authKey or lToken null or result invalid");
                    }
                } else {
                    logInfo(TAG, "AuthProxy success is called");
                    handleAuthSuccess(lToken, sKey);
                    reqLoginProxyData();
                }
                // Reset after handleAuthSuccess, because that method reads mAuthStartTime to
                // compute the span it reports.
                mAuthStartTime = 0;

            }

            @Override
            public void onFailed(int errorCode) {
                mAuthStartTime = 0;
                logError(TAG, "AuthProxy认证失败-->" + errorCode);
                // 回调账号认证失败
                if (mNetConnectListener != null) {
                    mNetConnectListener.onFail(1,
                            "AuthProxy failed errorCode:" + errorCode);
                }
            }
        };
        AbsTMESHttpProxy.getTMESHttpAuthHelper().requestAuthProxy(onAuthCallback);
    }

    /**
     * Any empty argument returns silently, without a listener callback.
     */
    private void handleAuthSuccess(String authKey, String lToken) {
        try {
            if (TextUtils.isEmpty(authKey) || TextUtils.isEmpty(lToken)) {
                return;
            }

            // Session fields are set one at a time. If Base64 decoding throws, authorized is
            // already true while authKey and tmeLToken keep their old values, and the exception is
            // only printed.
            Sessions.getInstance().authorized = true;
            Sessions.getInstance().authKey = Base64.decode(authKey, 0);
            Sessions.getInstance().tmeLToken = lToken.getBytes("utf-8");

            // 直接设置票据注册过了
            if (mConnRunTime != null) {
                mConnRunTime.setAuthState();
            }
            String accountType = Configs.accountType;

            // The span stays 0 when no auth was timed, as on the stored-ticket path.
            long authTimeSpan = 0;
            if (mAuthStartTime != 0) {
                authTimeSpan = System.currentTimeMillis() - mAuthStartTime;
            }

            // 回调账号认证成功

            if (mNetConnectListener != null) {
                mNetConnectListener.onAuthSuccess(accountType, authTimeSpan);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //==============================登陆相关===================================

    private void sendLoginFailedCallback(String error) {
        logError(TAG, error);
        if (mNetConnectListener != null) {
            mNetConnectListener.onFail(3, error);
        }
    }

    /**
     * Preconditions are checked in order: a null token or auth key clears the stored openid and
     * reports code 3. A null default key or a null decrypt result is only logged, with no listener
     * callback, and the decrypt case also clears the openid.
     */
    private void reqLoginProxyData() {
        logInfo(TAG, "start LoginProxy...  [roomId]:" + Configs.roomId);

        if (Sessions.getInstance().tmeLToken == null) {
            LiteTicketPref.saveGameOpenId("");
            sendLoginFailedCallback("登录失败lToken为null");
            return;
        }
        byte[] defaultDecryptBytes = Sessions.getInstance().getDefaultDecryptKey();
        if (defaultDecryptBytes == null) {
            logError(TAG, "登录失败defaultDecryptBytes为null");
            return;
        }
        byte[] authKeyBytes = Sessions.getInstance().authKey;
        if (authKeyBytes == null) {
            LiteTicketPref.saveGameOpenId("");
            sendLoginFailedCallback("登录失败authKeyBytes为null");
            return;
        }
        // The user key is the session auth key decrypted with the default key. It is stored in
        // Sessions.decryptKey before the login request is posted.
        byte[] userkeyBytes = MinaNetworkEngine.shareEngine().decrypt(defaultDecryptBytes, authKeyBytes);

        if (userkeyBytes == null) {
            LiteTicketPref.saveGameOpenId("");
            logError(TAG, "登录失败userkeyBytes为null");
            return;
        }
        Sessions.getInstance().decryptKey = userkeyBytes;
        logInfo(TAG, "LoginProxy begin");

        if (mLoginStartTime == 0) {
            mLoginStartTime = System.currentTimeMillis();
        }
        printlnTicket("LoginProxy");

        if (Configs.isDebug) {

            String defaultDecryptBytesHex = HexStringUtil.bytesToHexString(defaultDecryptBytes);
            String userkeyBytesHex = HexStringUtil.bytesToHexString(userkeyBytes);
            logInfo(TAG, "defaultDecryptBytesHex:" + defaultDecryptBytesHex + ",hexSize:"
                    + defaultDecryptBytesHex.length() + ",byteSize:"
                    + defaultDecryptBytes.length);
            logInfo(TAG, "userKeyBytesHex:" + userkeyBytesHex + ",hexSize:"
                    + userkeyBytesHex.length() + ",byteSize:"
                    + userkeyBytes.length);

        }

        mLoginProxy.postReq(new NetProxy.Callback() {

            @Override
            public void onSuc(int arg) {
                // A null response returns early, skipping the reset of mLoginStartTime further
                // down, so the next login keeps the old start time.
                if (mLoginParam.longConnectRsp == null) {
                    logInfo(TAG, "LoginProxy loginRsp-->NULL");
                    if (mNetConnectListener != null) {
                        mNetConnectListener.onFail(3,
                                "登录失败loginRsp为null");
                    }
                    return;
                } else {
                    logInfo(TAG, "LoginProxy loginRsp-->" + mLoginParam.longConnectRsp);
                    // arg 0 means local success, and only then is the server result examined. A
                    // non-zero arg is reported as a local failure with code 3.
                    if (arg == 0) {
                        int result = mLoginParam.longConnectRsp.result;
                        if (PBUtils.isResultSuccess(result)) {

                            logInfo(TAG, "LoginProxy  success");
                            // Must run before mLoginStartTime is reset below, since it computes
                            // the login duration from that field.
                            handleLoginSuccess();

                        } else if (result == 1) {
                            //票据认证过期
                            logError(TAG, "LoginProxy failed ServerCode--->" + mLoginParam.longConnectRsp.result
                                    + "票据认证过期");
                            handleTicketExpired();
                        } else if (mLoginParam.longConnectRsp.result == 2) {
                            //服务器满载，返回一批新的IP地址
                            logError(TAG, "LoginProxy failed ServerCode--->" + mLoginParam.longConnectRsp.result
                                    + "服务器满载，返回一批新的IP地址，重新建立长连接");
                            //重新获取IP地址，重连
                            handleServerFullLoad(mLoginParam.longConnectRsp.connSvrIp);
                        } else {
                            logError(TAG, "LoginProxy--->登录失败serverCode:" + result);
                            if (mNetConnectListener != null) {
                                mNetConnectListener.onFail(3,
                                        "登录失败Server result:" + result);
                            }
                        }

                    } else {
                        if (mNetConnectListener != null) {
                            mNetConnectListener.onFail(3,
                                    "登录失败LocalCode:" + arg);
                        }
                    }
                }
                mLoginStartTime = 0;
            }

            @Override
            public void onFail(int errcode) {
                logError(TAG, "LoginProxy请求失败LocalCode-->" + errcode);

                mLoginStartTime = 0;
                // Counter trace: 1 to 2 reconnects via connect(); 2 to 3 reports failure; 3 to 4
                // clears the openid (if online) and reports failure; later values only report.
                // Nothing in this class resets the counter.
                mConnectCount++;
                if (mConnectCount == 4) {
                    // 多次失败且网络可用时清理登录态
                    if (NetUtils.isNetworkAvailable(Configs.context)) {
                        logInfo(TAG, "清理用户登录态");
                        LiteTicketPref.saveGameOpenId("");
                    }
                }
                if (mConnectCount == 2) {
                    // 重连
                    connect();
                }

                if (mConnectCount > 2) {
                    // 登录失败
                    if (mNetConnectListener != null) {
                        mNetConnectListener.onFail(3,
                                "登录失败LocalCode:" + errcode);
                    }
                }
            }
        }, mLoginParam);
    }

    /**
     * Marks the run-time state and Sessions.connected as logged in, reports the duration to the
     * listener, then publishes the connLogin event.
     */
    private void handleLoginSuccess() {

        // 直接设置登陆成功
        if (mConnRunTime != null) {
            mConnRunTime.setLoginState();
        }
        Sessions.getInstance().connected = true;


        String accountType = Configs.accountType;
        logInfo(TAG, "LoginProxy success--->Account_type:" + accountType
                + "登录成功");

        long loginTimeSpan = System.currentTimeMillis() - mLoginStartTime;

        if (null != mNetConnectListener) {
            mNetConnectListener.onLoginSuccess(accountType, loginTimeSpan);
        }

        // 直接发送连接事件
        NetNotifyEvent.publish("connLogin");
    }

    /**
     * Reached from login or hello result 1. Logout is sent only if currently logged in, and
     * re-auth starts without waiting for the logout to finish. An exception from either step is
     * only logged.
     */
    private void handleTicketExpired() {

        try {
            if (mConnRunTime != null && mConnRunTime.isLoginSuccess()) {
                reqLogoutProxyData();
            }
            // 过期重新auth
            reqAuthProxyData();
        } catch (Exception e) {
            logError(TAG, "票据过期时重新auth exception : " + e.getMessage());
        }

    }

    private void handleServerFullLoad(List<Integer> connSvrIpList) {

        // A null or empty IP list does nothing, so the connection is not rebuilt.
        if (connSvrIpList != null && connSvrIpList.size() > 0) {
            //获取重连的服务器IP信息
            ArrayList<String> connSvrIp = new ArrayList<>();
            try {
                // Each integer is converted with NetUtils.intToIp and trimmed (the conversion runs
                // twice per entry, once more for the log). An exception on any entry aborts the
                // whole reconnect.
                for (Integer ip : connSvrIpList) {
                    connSvrIp.add(NetUtils.intToIp(ip).trim());
                    logInfo(TAG, "connSvrIp : " + NetUtils.intToIp(ip).trim());
                }

                //重新连接socket
                MinaManager.getInstance().reConnectSocket(connSvrIp);
            } catch (Exception e) {
                logError(TAG, "满载重连失败 -->" + e.getMessage());
            }
        }

    }
}
