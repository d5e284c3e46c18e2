/*
 * Entry point the game calls to initialize the broadcasting SDK, check whether it can be used,
 * open the broadcast panel and end a broadcast. init stores the start parameters in ESTGameData,
 * runs InitStarter asynchronously and records the outcome in the static InitState.curState. It
 * then sends a type "3" JSON status to the game caller and AndroidCaller. available and showPanel
 * read that shared state together with PluginDataHolder. showPanel starts the plugin entry
 * activity through Shadow, and finishBroadcasting calls a plugin method by its class and method
 * name.
 */
package com.tencent.estvbc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.tencent.box.trackLite.Track;
import com.tencent.estv.shadow.dynamic.host.EnterCallback;
import com.tencent.estvbc.host.Shadow;
import com.tencent.estvbc.host.flowTaskLib.FlowTaskResult;
import com.tencent.estvbc.http.gson.JsonObject;
import com.tencent.estvbc.manager.BroadcastingState;
import com.tencent.estvbc.manager.ESTGameData;
import com.tencent.estvbc.manager.InitData;
import com.tencent.estvbc.manager.InitStarter;
import com.tencent.estvbc.manager.InitState;
import com.tencent.estvbc.manager.gamecaller.AndroidCaller;
import com.tencent.estvbc.shadow.common.PluginDataHolder;
import com.tencent.estvbc.utils.ESTPluginTool;
import com.tencent.estvbc.utils.ESTUtil;
import com.tencent.estvbc.utils.ForegroundCheck;
import com.tencent.estvbc.utils.InitChecker;
import com.tencent.estvbc.utils.L;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BcSDKFacade {
    private static final String TAG = BcConstants.LOG_PREFIX + "BcSDKFacade";

    /**
     * Value of the "data" field in the type "3" callback that tells receivers initialization
     * succeeded; "0" below signals failure.
     */
    private static final String INIT_STATUS_SUCC_CALLBACK = "1";

    private static final String INIT_STATUS_FAILED_CALLBACK = "0";

    public static void init(final Context context, String startParam, int engineType) {
        L.d(TAG, String.format("method init ,Context = %s, params = %s", context, startParam));

        // The user-change check runs before ESTGameData.init is given the new startParam, so it
        // compares against the previously stored initParam; resetting to UNINITIALIZED forces a
        // full rerun even if the SDK was initialized or initializing.
        if (InitChecker.isChangeUser(startParam, ESTGameData.getInstance().initParam)) {
            InitState.curState = InitState.UNINITIALIZED;
        }

        ESTGameData.getInstance().init(startParam, engineType);
        // Already initialized: the success callback is sent again at once, so every init call from
        // the game gets a result.
        if (InitState.curState == InitState.INITIALIZED) {
            L.d(TAG, "sdk already initialized");
            initSuccessCallback();
            return;
        }

        // While a run is in progress this call returns with no callback; the pending InitStarter
        // run reports its result once.
        if (InitState.curState == InitState.INITIALIZING) {
            L.d(TAG, "sdk initializing");
            return;
        }

        // Stored on the InitData singleton before InitStarter.start is called.
        InitData.getInstance().localSwitch = ESTPluginTool.readLocalSwitch(context);

        // Used for the elapsed time in both tracking events; a start at 1000 ms and a result at
        // 1450 ms report "450".
        final long startTime = System.currentTimeMillis();

        InitStarter.start(context, new FlowTaskResult<InitData>() {

            @Override
            public void onResult(InitData result) {
                // Success marks the SDK initialized, resets the plugin's broadcasting state and
                // passes the game caller to PluginDataHolder before notifying the game.
                InitState.curState = InitState.INITIALIZED;
                PluginDataHolder.getInstance().broadcastingState = BroadcastingState.UNBROADCASTED;
                ESTUtil.debugToast(context, "初始化成功");
                PluginDataHolder.getInstance().gameCaller = ESTGameData.getInstance().gameCaller;

                long consumeTime = System.currentTimeMillis() - startTime;
                // Tracking sends status "0", the elapsed milliseconds and an empty detail; onError
                // sends "-1" and the "code msg" text.
                Track.getInstance().event("box_tv_initial", Track.getInstance().buildAdditionParamsMap("0", consumeTime + "", ""));
                initSuccessCallback();
            }

            @Override
            public void onError(int code, String msg) {
                // Failure returns to UNINITIALIZED, so the next init call starts a fresh run
                // rather than hitting the initializing guard.
                InitState.curState = InitState.UNINITIALIZED;
                ESTUtil.debugToast(context, "初始化失败, code = " + code + ", msg = " + msg);

                long consumeTime = System.currentTimeMillis() - startTime;
                Track.getInstance().event("box_tv_initial", Track.getInstance().buildAdditionParamsMap("-1", consumeTime + "", code + " " + msg));
                initFailCallback(code, msg);
            }
        });
    }

    public static boolean available() {
        L.d(TAG, "method available, InitState：" + InitState.curState);

        // The literal is the receiver of equals, so a null adultType gives false; only the exact
        // value "2" together with a finished init returns true.
        if (!"2".equals(ESTGameData.getInstance().initParam.adultType)) {
            return false;
        }

        return InitState.curState == InitState.INITIALIZED;
    }

    /**
     * Sends {"type":"3","data":"1","msg":...,"libraryDir":...} to the game caller, if any, and
     * AndroidCaller. Errors are logged, never thrown.
     */
    private static void initSuccessCallback() {
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("type", "3");
            jsonObject.addProperty("data", INIT_STATUS_SUCC_CALLBACK);
            jsonObject.addProperty("msg", "初始化成功");
            // libraryDir is added only when InitData holds one; the failure payload never carries
            // it.
            if (InitData.getInstance().libraryDir != null) {
                jsonObject.addProperty("libraryDir", InitData.getInstance().libraryDir.getAbsolutePath());
            }
            if (ESTGameData.getInstance().gameCaller != null) {
                ESTGameData.getInstance().gameCaller.call(jsonObject.toString());
            }
            AndroidCaller.getInstance().call(jsonObject.toString());
        } catch (Exception e) {
            L.e(TAG, "initSuccessCallback error : " + e.getMessage());
        }
    }

    /**
     * Nests errorCode and errorMsg as a JSON string inside "msg", so receivers parse twice; code
     * 1001 and "timeout" yield msg {"errorCode":"1001","errorMsg":"timeout"}.
     */
    private static void initFailCallback(int code, String msg) {
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("type", "3");
            jsonObject.addProperty("data", INIT_STATUS_FAILED_CALLBACK);
            JsonObject errMsgObject = new JsonObject();
            // Appending "" sends the numeric code as a string.
            errMsgObject.addProperty("errorCode", code + "");
            errMsgObject.addProperty("errorMsg", msg);
            jsonObject.addProperty("msg", errMsgObject.toString());
            if (ESTGameData.getInstance().gameCaller != null) {
                ESTGameData.getInstance().gameCaller.call(jsonObject.toString());
            }
            AndroidCaller.getInstance().call(jsonObject.toString());
        } catch (Exception e) {
            L.e(TAG, "initFailCallback error : " + e.getMessage());
        }
    }

    /**
     * Calls made while a broadcast is running are ignored. Otherwise the record parameters are
     * stored and the plugin entry activity is started if the kaibo_switch config allows it.
     */
    public static void showPanel(Context context, String recordParam) {
        Log.d(TAG, String.format("method showPanel ,Context = %s, params = %s" + " " + "productId = %s", context, recordParam, PluginDataHolder.getInstance().broadcastingProductId));

        if (PluginDataHolder.getInstance().broadcastingState == BroadcastingState.BROADCASTING) {
            Log.d(TAG, "method showPanel, BroadcastingState = " + PluginDataHolder.getInstance().broadcastingState);
            return;
        }

        Bundle args = new Bundle();

        try {
            JSONObject jsonObject = new JSONObject(recordParam);
            // optInt yields 0 when entry_type is missing; on bad JSON the bundle simply lacks the
            // key and the launch still goes ahead.
            int entryType = jsonObject.optInt("entry_type");
            args.putInt("entry_type", entryType);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "showPanel, parse json error : " + e.getMessage());
        }

        // Stored even if parsing failed; productId is copied from the last broadcasting product id
        // so the plugin sees it.
        PluginDataHolder.getInstance().recordParam = recordParam;
        PluginDataHolder.getInstance().productId = PluginDataHolder.getInstance().broadcastingProductId;

        // The launch happens only when the auth config's kaibo_switch is exactly "1"; any other
        // value or a missing key only logs an error.
        if ("1".equals(PluginDataHolder.getInstance().authBean.config_key.get("kaibo_switch"))) {
            try {
                // A non-Activity context falls back to the game activity found by reflection,
                // which may be null; the instanceof check then fails and only an error is logged.
                Activity act = context instanceof Activity ? (Activity) context : getGameActivity();
                if (act instanceof Activity) {
                    L.d(TAG, "register foreground check");
                    ForegroundCheck.getInstance().init(act.getApplication());
                } else {
                    L.e(TAG, "register foreground check failed");
                }
            } catch (Exception e) {
                L.e(TAG, "register foreground error : " + e.getMessage());
            }

            // The plugin starts even if registering the foreground check failed, since that
            // failure is caught above.
            Shadow.startActivity(context, InitData.getInstance().pluginZipFile, BcConstants.INTENT.BROADCAST_ENTRY_ACTIVITY, args);
        } else {
            Log.e(TAG, "showPanel failed, kaibo_switch is closed");
        }
    }

    /**
     * Returns false unless a broadcast is running; otherwise returns true as soon as the plugin
     * call is dispatched, without waiting for the callbacks, which only log.
     */
    public static boolean finishBroadcasting(final Context context, String productId) {
        if (PluginDataHolder.getInstance().broadcastingState != BroadcastingState.BROADCASTING) {
            L.d(TAG, "method finishBroadcasting, BroadcastingState = " + PluginDataHolder.getInstance().broadcastingState);
            return false;
        }

        try {
            L.d(TAG, "method finishBroadcasting real exec");

            Shadow.callMethod(context, BcConstants.GAMENOTIFY.GAMENOTIFY_CLASS, BcConstants.GAMENOTIFY.GAMENOTIFY_FINISH_BROADCASTING, productId, new EnterCallback() {

                @Override
                public void onLoadComplete(Map<String, Object> result) {

                }

                @Override
                public void onShowLoadingView(View view) {
                    L.d(TAG, "method finishBroadcasting onShowLoadingView ");
                }

                @Override
                public void onCloseLoadingView() {
                    L.d(TAG, "method finishBroadcasting onCloseLoadingView ");
                }

                @Override
                public void onEnterComplete() {
                    L.d(TAG, "method finishBroadcasting onEnterComplete ");
                }

                @Override
                public void onEnterError(String msg) {
                    L.d(TAG, "method finishBroadcasting onEnterError :  " + msg);
                }
            });

            try {
                // Unregistering happens only for an Activity context, unlike showPanel, which also
                // falls back to the reflected game activity.
                if (context instanceof Activity) {
                    L.d(TAG, "unregister foreground check");
                    ForegroundCheck.getInstance().unInit(((Activity) context).getApplication());
                }
            } catch (Exception e) {
                L.e(TAG, "register foreground error : " + e.getMessage());
            }
            return true;
        } catch (Exception e) {
            L.e(TAG, "method finishBroadcasting err, message= " + e.getMessage());
            return false;
        }
    }


    /**
     * unity demo 初始化时，根据包名修改 fileprovider 资源路径
     */
    public static void initUnityDemoSetting(Context context, String PackageName) {
        if (!TextUtils.isEmpty(PackageName)) {
            SettingConstants.PLUGIN = "content://" + PackageName + ".fileprovider/plugin/estvbc-plugin.zip";
            SettingConstants.SKIN = "content://" + PackageName + ".fileprovider/plugin/estvbc.skin";
            SettingConstants.CFG = "content://" + PackageName + ".fileprovider/cfg/estvbc-cfg.txt";
        }
    }

    public static void updateStartParams(String params) {
        L.d(TAG, String.format("method updateStartParams, params = %s", params));

        // Empty input leaves adultType unchanged; a JSON object without adultType sets it to ""
        // through optString, which makes available return false.
        if (TextUtils.isEmpty(params)) return;

        try {
            JSONObject json = new JSONObject(params);
            String adultType = json.optString("adultType");
            ESTGameData.getInstance().initParam.adultType = adultType;
        } catch (Exception e) {
            L.e(TAG, "method updateStartParams err, message= " + e.getMessage());
        }
    }

    /**
     * Looks up a static getActivity method on a game engine class and invokes it with a null
     * receiver; a missing class or method, an invocation error or a non-Activity result all give
     * null.
     */
    private static Activity getGameActivity() {
        try {
            Class<?> GameActivity = Class.forName("com.evrivel.ue4.GameActivity");

            Method method = GameActivity.getDeclaredMethod("getActivity");

            Object obj = method.invoke(null);
            if (obj instanceof Activity) {
                return (Activity) obj;
            }

            Log.e(TAG, "getGameActivity error, instance is not Activity");
            return null;
        } catch (Exception e) {
            Log.e(TAG, "getGameActivity error, msg = " + e.getMessage());
            return null;
        }
    }
}
