/*
 * Bridges the game process to an SDK service in a separate process, reached through a bound AIDL
 * interface. Commands enter through the public sendCommand as an event name plus JSON params.
 * request is served in this process as an HTTP post. init first records callback targets and sets
 * up logging, then is forwarded to the service like every other command. When the binder is not
 * alive, the command is cached by event name and a bind starts; once connected, init is sent first
 * and the rest of the cache 300 ms later. Replies from the service arrive on mHostListener and
 * reach the game through GameEngine.
 */
package com.tencent.tme.live.std.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.tme.biz.api.HostListener;
import com.tencent.tme.biz.api.SDKApiInterface;
import com.tencent.tme.live.framework.common.GameBean;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.net.HttpProxyCallback;
import com.tencent.tme.live.framework.net.NetAdapter;
import com.tencent.tme.live.framework.tools.StorageUtil;
import com.tencent.tme.live.std.common.Initialization;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.thread.MainTools;
import com.tencent.tme.tools.ProcessUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HostAPIWrapper {
    private static final String TAG = "HostAPIWrapper";
    /**
     * Volatile so that double-checked locking in getInstance publishes a fully built instance.
     */
    private volatile static HostAPIWrapper sInstance = null;

    /**
     * Keyed by event, so a second pending command with the same event replaces the first; only the
     * latest of each is replayed after connect.
     */
    private final ConcurrentMap<String, String> mEventCacheMap = new ConcurrentHashMap<>();
    private final GameEngine mGameEngine = new GameEngine();

    /**
     * Binder callback from the SDK process. Only callHostEngine events are passed to the game;
     * others are ignored.
     */
    private final HostListener mHostListener = new HostListener.Stub() {

        @Override
        public void onMessage(String event, String jsonStr) throws RemoteException {
            if (event.equals(APIConstants.CALL_HOST_ENGINE)) {
                mGameEngine.callGame(jsonStr);
            }
        }

    };

    /**
     * These start empty and keep the last non-empty value seen across init calls.
     */
    private String mUnityCallObjName = "";
    private String mUnityCallObjMethod = "";

    private boolean hasInit = false;

    /**
     * Last init JSON received, resent as init on reconnect when no cached init is waiting.
     */
    private String mGameInitJsonParam;

    /**
     * Set on connect and cleared on disconnect; senders check isBinderAlive rather than only
     * testing for null.
     */
    private SDKApiInterface mSDKApiInterface = null;
    private ServiceConnection mConnection = null;

    /**
     * Runs engine detection and context capture once, when getInstance first builds the singleton.
     */
    public HostAPIWrapper() {
        mGameEngine.init();
    }

    public static HostAPIWrapper getInstance() {
        if (sInstance == null) {
            synchronized (HostAPIWrapper.class) {
                if (sInstance == null) {
                    sInstance = new HostAPIWrapper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 提供给 UE Java 层使用
     *
     * @param event 事件名
     * @param params 事件参数 json
     */
    public int sendCommand(String event, String params) {
        // An empty event returns 1 at once. Params are merged with the event: event start with
        // params {"a":1} becomes an object holding a:1 and event start, and any event key already
        // in params is overwritten. Params that are not JSON return 999.
        if (TextUtils.isEmpty(event)) {
            return APIConstants.ERROR_EVENT_NULL;
        }
        try {
            JSONObject jsonObject;
            if (TextUtils.isEmpty(params)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(params);
            }
            jsonObject.put("event", event);

            return sendCommand(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return APIConstants.ERROR_INNER;
        }
    }

    /**
     * Parses the merged JSON again to dispatch on event. init continues to the SDK process only
     * when prepareInt allows it, and returns 410 otherwise. request never reaches the SDK process
     * and returns sendRequest's code.
     */
    private int sendCommand(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String event = jsonObject.optString("event");
            if (APIConstants.INIT.equals(event)) {
                boolean prepared = prepareInt(jsonStr);
                // 未处在游戏进程直接返回错误码
                if (!prepared) {
                    return APIConstants.ERROR_NOT_GAME_PROCESS;
                }
            } else if (APIConstants.REQUEST.equals(event)) {
                return sendRequest(jsonStr);
            }
            return sendSDKProcessCmd(event, jsonStr);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return APIConstants.ERROR_INNER;
    }

    /**
     * Returns whether init may go on. Callback names from gameCallObjName and gameCallObjMethod
     * replace earlier ones only when non-empty. Without a context, the process check is skipped
     * and true is returned.
     */
    private boolean prepareInt(String jsonStr) {
        String _regionId = "";
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                // Saved before parsing, so even text that fails to parse is what gets resent as
                // init after a reconnect.
                mGameInitJsonParam = jsonStr;

                JSONObject jsonObject = new JSONObject(jsonStr);
                String unityCallObjName = jsonObject.optString("gameCallObjName");
                if (!TextUtils.isEmpty(unityCallObjName)) {
                    mUnityCallObjName = unityCallObjName;
                }
                String unityCallObjMethod = jsonObject.optString("gameCallObjMethod");
                if (!TextUtils.isEmpty(unityCallObjMethod)) {
                    mUnityCallObjMethod = unityCallObjMethod;
                }
                mGameEngine.setUnityParams(mUnityCallObjName, mUnityCallObjMethod);

                _regionId = jsonObject.optString("regionid", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (getContext() != null) {
            try {
                initCommon(getContext(), _regionId);
                // Only the main process may continue; any other process gets
                // ERROR_NOT_GAME_PROCESS from sendCommand.
                return ProcessUtil.isMainProcess(getContext());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    private void initCommon(Context context, String regionId) {
        // Logging is configured on the first init that has a context; later inits skip it.
        if (hasInit) {
            return;
        }
        hasInit = true;
        initLog(context, regionId);
    }

    /**
     * Configures TMELog's file appender with the host log path and turns debug off; with an empty
     * path, neither call is made.
     */
    private void initLog(Context context, String regionId) {
        String logPath = StorageUtil.getHostLogPath(context);
        if (!TextUtils.isEmpty(logPath)) {
            TMELog.enableFileAppender(false, logPath);
            TMELog.enableDebug(false);
        }
    }

    /**
     * Synchronized so concurrent callers create at most one ServiceConnection. If a connection
     * already exists, it returns 0 without binding again, and the callback passed on that call is
     * never used; the connection keeps the callback from the call that created it.
     */
    private synchronized int connectService(final ServiceCallback serviceCallback) {
        final Context context = getContext();
        if (context == null) {
            return APIConstants.ERROR_GAME_ACTIVITY_NULL;
        }
        if (mConnection == null) {
            mConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // The listener is registered before the callback runs, so replies can flow
                    // before cached commands are replayed.
                    mSDKApiInterface = SDKApiInterface.Stub.asInterface(service);
                    try {
                        mSDKApiInterface.registerListener(mHostListener);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    if (serviceCallback != null) {
                        serviceCallback.connect();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Unbinding and clearing both fields lets the next command bind anew through
                    // connectService.
                    if (context != null && mSDKApiInterface != null) {
                        try {
                            context.unbindService(mConnection);
                            mConnection = null;
                            mSDKApiInterface = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            boolean result;
            try {
                // BIND_AUTO_CREATE starts the service if needed. A false result or a thrown error
                // resets mConnection so a later call can retry, and returns 403.
                result = context.bindService(new Intent(context, SDKProcessService.class), mConnection, Context.BIND_AUTO_CREATE);
            } catch (Throwable e) {
                TMELog.e(TAG, "bindService error : " + e.getMessage());
                mConnection = null;
                return APIConstants.ERROR_CREATE_TME_PROCESS_INVALID;
            }
            if (!result) {
                mConnection = null;
                return APIConstants.ERROR_CREATE_TME_PROCESS_INVALID;
            }
        }
        return APIConstants.SUCCESS;
    }

    interface ServiceCallback {
        void connect();
    }

    private Context getContext() {
        return mGameEngine.getContext();
    }

    public void setContext(Context context) {
        mGameEngine.setContext(context);
    }

    /**
     * True only when the interface exists and its binder's process is still alive.
     */
    private boolean isBinderAlive() {
        return mSDKApiInterface != null && mSDKApiInterface.asBinder() != null && mSDKApiInterface.asBinder().isBinderAlive();
    }

    /**
     * When the binder is not alive, the command is cached and connectService's code is returned,
     * where 0 means a bind is pending, not that the command ran. When it is alive, the command is
     * forwarded directly and the service's code is returned, or 999 on RemoteException.
     */
    private int sendSDKProcessCmd(final String event, final String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            if (mSDKApiInterface != null) {
                TMELog.i(TAG, "sendSDKProcessCmd isBinderAlive:" + isBinderAlive() + ",event:" + jsonStr);
            } else {
                TMELog.i(TAG, "sendSDKProcessCmd mSDKApiInterface is null ,event:" + jsonStr);
            }
        }

        if (!isBinderAlive()) {
            addCache(event, jsonStr);
            return connectService(new ServiceCallback() {
                @Override
                public void connect() {
                    try {
                        // init must reach the service before the other commands; the remaining
                        // cache is posted 300 ms later to give it a head start.
                        sendInitOrUpdateCache();//先init
                        MainTools.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    sendCache();//再发其余的缓存
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 300);

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        try {
            if (mSDKApiInterface != null) {
                return mSDKApiInterface.sendCommand(event, jsonStr);
            }
            return APIConstants.ERROR_INNER;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return APIConstants.ERROR_INNER;
    }

    private void addCache(String event, String jsonStr) {
        mEventCacheMap.put(event, jsonStr);
    }

    /**
     * Sends each cached entry in map iteration order, which need not match the order the commands
     * arrived, then empties the map.
     */
    private void sendCache() throws RemoteException {
        Set<Map.Entry<String, String>> set = mEventCacheMap.entrySet();
        Iterator<Map.Entry<String, String>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> ent = it.next();

            String event = ent.getKey();
            String jsonStr = ent.getValue();
            if (mSDKApiInterface != null) {
                int result = mSDKApiInterface.sendCommand(event, jsonStr);
                TMELog.i(TAG, "sendSDKProcessCmdCache event:" + jsonStr + "->result:" + result);
            }
        }
        mEventCacheMap.clear();
    }

    /**
     * init 走 sdk 进程是为了 init 时将修饰好的 mGameInitJsonParam 发送给 sdk 进程
     */
    private void sendInitOrUpdateCache() throws RemoteException {
        String initParam;
        // A cached init is removed here so sendCache does not send it again. Without one, the last
        // init params are resent so a reconnected service still receives init.
        if (mEventCacheMap.containsKey(APIConstants.INIT)) {
            initParam = mEventCacheMap.remove(APIConstants.INIT);
            TMELog.i(TAG, "sendInitOrUpdateCache:" + initParam);
        } else {
            initParam = mGameInitJsonParam;
            TMELog.i(TAG, "sendInitOrUpdateCache mGameInitJsonParam:" + initParam);
        }

        if (mSDKApiInterface != null && !TextUtils.isEmpty(initParam)) {
            mSDKApiInterface.sendCommand(APIConstants.INIT, initParam);
        }
    }

    /**
     * Posts body to path from this process and reports back asynchronously. It returns 3 when path
     * is empty or query is not an object, and 0 once the post has started.
     */
    private int sendRequest(String jsonStr) {
        TMELog.d(TAG, "sendRequest, jsonStr:" + jsonStr);
        try {
            final JSONObject jsonObject = new JSONObject(jsonStr);
            final String url = jsonObject.optString("path");
            JSONObject queryObject = jsonObject.optJSONObject("query");
            if (TextUtils.isEmpty(url) || queryObject == null) {
                TMELog.d(TAG, "sendRequest, params invalid [ErrorConstants._ERROR_PARAM_NULL]");
                return APIConstants.ERROR_PARAM_NULL;
            }
            String queryJsonStr = queryObject.toString();
            // The global context and network config are rebuilt from query on every request,
            // before posting.
            Globals.setApplicationContext(getContext());
            GameBean gameBean = GameBean.parseGameData(null, queryJsonStr);
            Initialization.initNetConfig(getContext(), gameBean);
            NetAdapter.postJson(url, jsonObject.optJSONObject("body"), new HttpProxyCallback() {
                @Override
                public void respond(int statusCode, String msg, JSONObject jsonObject) {
                    TMELog.d(TAG, "sendRequest respond, statusCode=" + statusCode + "msg=" + msg);
                    // The reported result is the HTTP status unless the status is 200 with a body,
                    // in which case it is the body's result field, defaulting to 999. For example,
                    // status 500 gives 500, and status 200 with result 0 gives 0.
                    int result = statusCode;
                    if (statusCode == 200 && jsonObject != null) {
                        result = jsonObject.optInt("result", APIConstants.ERROR_INNER);
                    }

                    try {
                        JSONObject updateCallBackJson = new JSONObject();
                        // putOpt skips null values, so a missing response body leaves the response
                        // key out.
                        updateCallBackJson.putOpt("event", APIConstants.UPDATE_CALLBACK);
                        updateCallBackJson.putOpt("request", url);
                        updateCallBackJson.putOpt("result", result);
                        updateCallBackJson.putOpt("response", jsonObject);
                        mGameEngine.callGame(updateCallBackJson.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return APIConstants.SUCCESS;
    }
}
