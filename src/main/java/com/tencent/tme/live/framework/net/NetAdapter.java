/*
 * Gives the SDK one entry point to its networking: static helpers pick an HTTP proxy for a
 * request, and instance methods drive the long connection and its room lifecycle. initMinaConnect
 * hands MinaManager one listener that forwards broadcast messages to ConnNotifyRepos and another
 * that reports connection stages to ReportBiz. Room entry, hello and exit go to
 * RoomConnectControl, and background and foreground changes go to MinaManager. The release methods
 * stop the HTTP manager, the hello requests and the connection, and mark the session disconnected.
 */
package com.tencent.tme.live.framework.net;

import com.tencent.tme.biz.network.Configs;
import com.tencent.tme.biz.network.MinaManager;
import com.tencent.tme.biz.network.MinaMonitorConfig;
import com.tencent.tme.biz.network.RoomConnectControl;
import com.tencent.tme.biz.network.interfaces.NetConnectListener;
import com.tencent.tme.biz.network.interfaces.NetNotifyListener;
import com.tencent.tme.biz.network.model.Sessions;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.report.ReportBiz;
import com.tencent.tme.log.TMELog;
import com.tencent.tmes.net.bean.ExpressMsgBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetAdapter {

    private static final String TAG = "NetAdapter";
    private static volatile NetAdapter mInstance = null;

    /**
     * Double-checked locking over the volatile field creates a single instance even under
     * concurrent first calls.
     */
    public static NetAdapter getInstance() {
        if (mInstance == null) {
            synchronized (NetAdapter.class) {
                if (mInstance == null) {
                    mInstance = new NetAdapter();
                }
            }
        }
        return mInstance;
    }

    public static void postJson(String baseUrl, String cgiName, JSONObject jsonParam, HttpProxyCallback callback) {
        // Joins the parts with one slash, so base "a" and cgi "b" give "a/b"; a base ending in a
        // slash would give a double slash.
        TMESHttpProxy.postJson(String.format("%s/%s", baseUrl, cgiName), jsonParam, callback);
    }

    public static void postJson(String url, JSONObject jsonParam, HttpProxyCallback callback) {
        TMESHttpProxy.postJson(url, jsonParam, callback);
    }

    public static void postJsonCommon(String url, JSONObject jsonParam, HttpProxyCallback callback) {
        // Goes through CommonProxy rather than TMESHttpProxy, unlike the other post helpers here.
        CommonProxy.postJson(url, jsonParam, callback);
    }

    public static void postJsonWithoutAuth(String baseUrl, String cgiName, JSONObject jsonParam, HttpProxyCallback callback) {
        TMESHttpProxy.postJsonWithoutAuth(String.format("%s/%s", baseUrl, cgiName), jsonParam, callback);
    }

    public static void postJsonWithoutAuth(String url, JSONObject jsonParam, HttpProxyCallback callback) {
        TMESHttpProxy.postJsonWithoutAuth(url, jsonParam, callback);
    }

    public static void report(String baseUrl, JSONArray jsonArray, HttpProxyCallback callback) {
        TMESReportProxy.postJson(baseUrl, jsonArray, callback);
    }

    // connect service

    public void initMinaConnect() {
        TMELog.i("initMinaConnect:" + Configs.getString());
        MinaMonitorConfig minaCfgBean = Globals.getGlobalConfigSafe().getSDKConfigs().minaMonitorInfo; //统计配置
        MinaManager.getInstance().init(new NetNotifyListener() {
            @Override
            public void handleNetNotify(final ExpressMsgBean expressMsg) {
                ConnNotifyRepos.getInstance().handleNetNotify(expressMsg);
            }

            @Override
            public void release() {
                ConnNotifyRepos.getInstance().release();
            }
        }, new NetConnectListener() {

            // Start time of the latest connection, set on connect success and used to time the
            // login.
            long startConnectTime = 0;
            // Remembers which start time has already had its login duration reported.
            long startConnectTimeToLogin = 0;

            //连接成功
            @Override
            public void onConnSuccess(long connectStartTime, long connSeq) {
                startConnectTime = connectStartTime;
                // Stages 4 and 5 mark connect and auth success for the tracked connection
                // sequence.
                ReportBiz.reportStartTrack(4, connSeq);
            }

            //auth
            @Override
            public void onAuthSuccess(String sessionId, long connSeq) {
                ReportBiz.reportStartTrack(5, connSeq);
            }

            //登录成功，代表connect阶段结束
            @Override
            public void onLoginSuccess(String sessionId, long connSeq) {
                TMELog.d(TAG, "[TME_NET_LINK]长连接登录成功");
                // Reports stage 6 at most once per connection start: a start of 1000 with login at
                // 1800 reports 800, and a second login with the same start is skipped.
                if (startConnectTime > 0 && startConnectTime != startConnectTimeToLogin) {
                    ReportBiz.reportStartTrack(6, connSeq, System.currentTimeMillis() - startConnectTime);
                    startConnectTimeToLogin = startConnectTime;
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                TMELog.i(TAG, "[TME_NET_LINK]长连接登录失败！");
            }

            @Override
            public void onHelloSuccess(String userid) {
            }
        }, minaCfgBean);

    }

    public void initHttpManager() {
        TMESHttpManager.getInstance().init();
    }

    public boolean hasLoginSuccess() {
        return MinaManager.getInstance().hasLoginSuccess();
    }

    public void connEnterRoom(String roomId) {
        RoomConnectControl manager = RoomConnectControl.getInstance();
        manager.enterRoom(roomId);
    }

    public void connHelloRoom() {
        RoomConnectControl.getInstance().reqHello();
    }

    public void connExitRoom() {
        RoomConnectControl.getInstance().exitRoom();
    }

    public void onBackground() {
        MinaManager manager = MinaManager.getInstance();
        manager.onBackground();
    }

    public void onForeground() {
        MinaManager manager = MinaManager.getInstance();
        manager.onForeground();
    }


    /**
     * Runs the four steps in order with no exception handling; releaseShortChain and
     * releaseLongChain split the same work and catch and log each step so later steps still run.
     */
    public void release() {
        TMESHttpManager.getInstance().release();
        RoomConnectControl.getInstance().stopHello();
        MinaManager.getInstance().unInit();
        Sessions.getInstance().connected = false;
    }

    public void releaseShortChain() {
        try {
            TMESHttpManager.getInstance().release();
        } catch (Exception e) {
            TMELog.e(TAG, "releaseOther TMESHttpManager error : " + e.getMessage());
        }
    }

    /**
     * Covers the connection-side steps of release and leaves the HTTP manager running.
     */
    public void releaseLongChain() {
        try {
            RoomConnectControl.getInstance().stopHello();
        } catch (Exception e) {
            TMELog.e(TAG, "releaseOther RoomConnectControl error : " + e.getMessage());
        }

        try {
            MinaManager.getInstance().unInit();
        } catch (Exception e) {
            TMELog.e(TAG, "releaseOther MinaManager error : " + e.getMessage());
        }
        try {
            Sessions.getInstance().connected = false;
        } catch (Exception e) {
            TMELog.e(TAG, "releaseOther Sessions error : " + e.getMessage());
        }
    }
}
