/*
 * Starts and refreshes the live SDK from a game JSON string handed over by the host. init stores
 * the string, parses it into a GameBean and runs a set-up chain, either fully on the calling
 * thread when the process-init-optimization flag is off or partly on a background thread. update
 * merges new keys into the stored JSON and runs the same chain without reloading global config.
 * The chain checks overseas region data, sets system info, rejects SDK levels below 18, then sets
 * logging, network Configs and crash reporting. Results reach the host as codes published on the
 * callHostEngine event.
 */
package com.tencent.tme.live.std.common;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tme.SystemConfig;
import com.tencent.tme.biz.network.Configs;
import com.tencent.tme.live.framework.common.ComponentInitializer;
import com.tencent.tme.live.framework.common.GameBean;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.common.MsdkParamUtils;
import com.tencent.tme.live.framework.model.GlobalConfig;
import com.tencent.tme.live.framework.net.NetAdapter;
import com.tencent.tme.live.framework.notify.NotifyEvent;
import com.tencent.tme.live.framework.res.EnvConfVisitor;
import com.tencent.tme.live.framework.res.SDKConfVisitor;
import com.tencent.tme.live.framework.tools.LanguageUtil;
import com.tencent.tme.live.framework.tools.ReflectUtil;
import com.tencent.tme.live.framework.tools.StorageUtil;
import com.tencent.tme.live.framework.tools.SystemUtil;
import com.tencent.tme.live.framework.view.webview.WebViewUtil;
import com.tencent.tme.live.std.api.APIConstants;
import com.tencent.tme.live.std.repo.HttpRepos;
import com.tencent.tme.log.TMELog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Initialization {

    private static final String TAG = "Initialization";
    /**
     * Serializes the background set-up threads so that overlapping init and update runs don't
     * write the static Configs fields at the same time.
     */
    private static final Object mInitLock = new Object();
    /**
     * Raw game JSON from the last init; update and loadGlobalConfig both read it, and update never
     * rewrites it.
     */
    private static String mGameJsonStr = null;

    /**
     * Returns 408 without touching state when init has stored no JSON, 4 when either string isn't
     * valid JSON, and otherwise 0; each outcome is also published as an updateCallBack.
     */
    public static int update(String data) {
        int code = 0;
        if (TextUtils.isEmpty(mGameJsonStr)){
            code = 408;
            notifyUpdateCallBack(code);
            return code;
        }
        try {
            JSONObject gameJsonObject = new JSONObject(mGameJsonStr);
            JSONObject updateGameJsonObject = new JSONObject(data);
            Iterator<String> iterator = updateGameJsonObject.keys();
            // Keys in data overwrite or add to the stored ones: stored {"openid":"a","area":1}
            // plus {"area":2} gives {"openid":"a","area":2}. Because the stored text isn't
            // replaced, each update merges against the init data, not against earlier updates.
            while ((iterator.hasNext())){
                String key = iterator.next();
                gameJsonObject.putOpt(key, updateGameJsonObject.opt(key));
            }
            GameBean gameBean = GameBean.parseGameData(Globals.getGameBeanSafe(), gameJsonObject.toString());
            if (Globals.getGlobalConfigSafe().getSDKConfigs().getProcessInitOptimizationOff()){
                boolean updateState = false;
                // Passing false skips the global-config load and its initCallBack, which only the
                // init path triggers.
                fillGameParams(gameBean, Globals.getContext(), updateState);
            }else {
                asyncFillGameParams(gameBean, Globals.getContext(), false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            code = 4;
            notifyUpdateCallBack(code);
            return code;
        }
        // The set-up code is discarded, so a 401, 411 or 412 from the chain (already sent as
        // initCallBack) still ends with 0 here; on the async path the background work may still be
        // running.
        notifyUpdateCallBack(0);
        return 0;
    }

    private static void notifyUpdateCallBack(int code) {
        NotifyEvent.publish("callHostEngine",
                APIConstants.getAsyncCallbackInfo("updateCallBack", code));
    }


    /**
     * Stores data before validating ctx, so a later update can merge even after a 409 return. A
     * null ctx gives 409 through initCallBack; empty data gives 408, published as updateCallBack.
     */
    public static int init(Application ctx, String data) {
        Globals.isDebug = false;
        mGameJsonStr = data;
        if (ctx == null) {
            notifyInitCallBack(409);
            return 409;
        }
        if (TextUtils.isEmpty(mGameJsonStr)) {
            notifyUpdateCallBack(408);
            return 408;
        }
        /**
         * 变量初始化
         */
        Globals.setApplicationContext(ctx);


        Globals.clearGameBean();
        //初始化游戏信息
        int code;
        GameBean gameBean = GameBean.parseGameData(Globals.getGameBeanSafe(), mGameJsonStr);
        if (Globals.getGlobalConfigSafe().getSDKConfigs().getProcessInitOptimizationOff()) {
            code = fillGameParams(gameBean, ctx.getApplicationContext(), true);
        } else {
            code = asyncFillGameParams(gameBean, ctx.getApplicationContext(), true);
        }
        // A non-zero set-up code (401, 411 or 412) is returned as is; otherwise the code parsed
        // into the bean is returned.
        if (code != 0) {
            return code;
        }
        TMELog.i(TAG, "init code:" + gameBean.code);
        return gameBean.code;

    }

    /**
     * Runs the whole chain on the calling thread. isUpdate is true only when called from init;
     * then the global config is fetched, its result (or 16 when it is null) is sent as
     * initCallBack, and the MSDK tickets are refreshed after that.
     */
    private static int fillGameParams(GameBean gameBean, Context context, Boolean isUpdate) {
        Log.d(TAG, "run: fillGameParams start isInit-----" + isUpdate);
        Globals.setGameBean(gameBean);

        // Overseas builds need a region id (411 if empty) and a connection host for that region
        // and language (412 if empty) before anything else runs.
        if (SDKConfVisitor.getInstance().isAbroad()) {
            if (TextUtils.isEmpty(gameBean.regionid)) {
                notifyInitCallBack(411);
                return 411;
            }
            if (TextUtils.isEmpty(EnvConfVisitor.getInstance().getConn(gameBean.regionid, gameBean.getLanguage()))) {
                notifyInitCallBack(412);
                return 412;
            }
        }

        //pb初始化
        ComponentInitializer.initPB();
        //系统信息初始化
        initSystemConfig(gameBean);
        //判断SDk版本
        if (SystemConfig.SDK_INT < 18) {
            // SDK_INT is set by initSystemConfig just above, so that call has to stay first; a
            // reported version of 17, for example, returns 401.
            notifyInitCallBack(401);
            return 401;
        }

        LanguageUtil.init();

        //日志初始化
        setLog(Globals.isDebug, false);
        //主机网络配置
        initNetConfig(context, gameBean);
        //崩溃上报初始化
        if (!initCrashSight(context, gameBean.buglyid, gameBean.buglyUrl)) {
            // CrashSight is tried first, and Bugly is the fallback when the id is empty or
            // CrashSight fails. CrashSight reads Configs.machineCode, so initNetConfig has to run
            // before it.
            initBugly(context, gameBean.buglyid, gameBean.buglyUrl);
        }

        //webview路径处理
        WebViewUtil.handleWebViewDir(context);
        if (isUpdate) {
            loadGlobalConfig((globalConfig) -> {
                notifyInitCallBack(globalConfig == null ? 16 : globalConfig.result);
                MsdkParamUtils.updateMsdkTickets(true);
            });
        }
        TMELog.d(TAG, "run: FillGameParams end");
        return 0;
    }


    /**
     * Does the checks, protobuf set-up and system set-up on the caller thread, then returns 0 once
     * the background thread has started, so network, logging and crash set-up finish later. Unlike
     * the sync path, LanguageUtil.init runs only for overseas builds.
     */
    private static int asyncFillGameParams(GameBean gameBean, Context context, Boolean isUpdate) {
        Log.d(TAG, "run: asyncFillGameParams start isInit-----" + isUpdate);
        Globals.setGameBean(gameBean);

        if (SDKConfVisitor.getInstance().isAbroad()) {
            if (TextUtils.isEmpty(gameBean.regionid)) {
                notifyInitCallBack(411);
                return 411;
            }
            if (TextUtils.isEmpty(EnvConfVisitor.getInstance().getConn(gameBean.regionid, gameBean.getLanguage()))) {
                notifyInitCallBack(412);
                return 412;
            }
            LanguageUtil.init();
        }

        //pb初始化
        ComponentInitializer.initPB();
        //系统信息初始化
        initSystemConfig(gameBean);
        //判断SDk版本
        if (SystemConfig.SDK_INT < 18) {
            notifyInitCallBack(401);
            return 401;
        }
        // Exceptions inside this thread are only logged, so a failure here never changes the
        // returned code or sends a callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mInitLock) {
                    try {
                        //日志初始化
                        setLog(Globals.isDebug, false);
                        //主机网络配置
                        initNetConfig(context, gameBean);
                        //崩溃上报初始化
                        if (!initCrashSight(context, gameBean.buglyid, gameBean.buglyUrl)) {
                            initBugly(context, gameBean.buglyid, gameBean.buglyUrl);
                        }
                        if (isUpdate) {
                            loadGlobalConfig((globalConfig) -> {
                                notifyInitCallBack(globalConfig == null ? 16 : globalConfig.result);
                                MsdkParamUtils.updateMsdkTickets(true);
                            });
                        }
                    }catch (Exception e){
                    Log.d(TAG, "run: asyncFillGameParams exception end"+e.getMessage());
                    }

                    TMELog.d(TAG, "run: asyncFillGameParams end");
                }
            }
        }).start();

        //webview路径处理
        WebViewUtil.handleWebViewDir(context);
        return 0;
    }

    private static void notifyInitCallBack(int code) {
        NotifyEvent.publish("callHostEngine", APIConstants.getAsyncCallbackInfo("initCallBack", code));
    }


    /**
     * 配置信息
     */
    public static void loadGlobalConfig(HttpRepos.ReposListener<GlobalConfig> callback) {
        // Sends the JSON stored by init, so it has to run after init has set that string.
        HttpRepos.getInitGlobalConfig(mGameJsonStr, callback);
    }

    /**
     * Copies game and SDK settings into the static Configs fields read by the network layer. For
     * overseas builds the hosts come from EnvConfVisitor by region and language (HTTP also by
     * env); otherwise they come from the SDK's internal hosts. initHttpManager is called last so
     * that it sees every field.
     */
    public static void initNetConfig(Context ctx, GameBean gameBean) {
        Configs.context = ctx;
        Configs.openid = gameBean.openid;
        SDKConfVisitor.getInstance().println();
        Configs.clientType = SDKConfVisitor.getInstance().getClientTypeInt();
        Configs.isDebug = Globals.isDebug;
        Configs.clientVer = Constants.Biz.CLIENT_VERSION;
        String region = gameBean.regionid;
        String lang = gameBean.getLanguage();
        Configs.domainConn = isAbroad() ? EnvConfVisitor.getInstance().getConn(region, lang) : SDKConfVisitor.getInstance().getInternalConnHost();
        String env = gameBean.env;
        Configs.domainHttp = isAbroad() ? EnvConfVisitor.getInstance().getOp(region, lang, env) : SDKConfVisitor.getInstance().getInternalHttpHost();
        Configs.domainReport = isAbroad() ? EnvConfVisitor.getInstance().getReportHost(region, lang) : SDKConfVisitor.getInstance().getInternalReportHost();
        Configs.httpkey = SDKConfVisitor.getInstance().getHttpKey();
        Configs.defaultDecryptKey = SDKConfVisitor.getInstance().getConnKey();
        Configs.tmeGameId = SDKConfVisitor.getInstance().getTMESGameId();
        TMELog.i(TAG, "initNetConfig conn:" + Configs.domainConn);
        TMELog.i(TAG, "initNetConfig http:" + Configs.domainHttp);
        TMELog.i(TAG, "initNetConfig report:" + Configs.domainReport);
        Configs.appid = gameBean.appid;
        Configs.gameUid = gameBean.gameUid;
        Configs.accountType = gameBean.accountType;
        Configs.partition = gameBean.partition;
        Configs.area = gameBean.area;
        Configs.regionid = gameBean.regionid;
        Configs.lang = gameBean.getLanguage();
        Configs.loginkit = gameBean.loginkit;
        Configs.nikeName = gameBean.nikeName;
        Configs.sourceType = gameBean.sourceType;

        Configs.machineCode = gameBean.getMachineCode();
        Configs.modleName = gameBean.getModelName();
        Configs.systemVersion = gameBean.getSystemVersion();
        NetAdapter.getInstance().initHttpManager();
        TMELog.i(TAG, "initNetConfig machineCode:" + Configs.machineCode
                + ",modleName:" + Configs.modleName
                + ",systemVersion:" + Configs.systemVersion);
    }


    private static boolean isAbroad() {
        return SDKConfVisitor.getInstance().isAbroad();
    }


    /**
     * The file appender is set only when a context and a non-empty plugin log path both exist;
     * debug output is toggled either way.
     */
    public static void setLog(boolean enable, boolean threadWriteOff) {
        Log.i(TAG, "setLog enable:" + enable);
        if (Globals.getContext() != null) {
            String logPath = StorageUtil.getPluginLogPath(Globals.getContext());
            if (!TextUtils.isEmpty(logPath)) {
                TMELog.enableFileAppender(enable, logPath);
                TMELog.setThreadWriteOff(threadWriteOff);
            }
        }
        TMELog.enableDebug(enable);
    }


    private static void initSystemConfig(GameBean gameBean) {
        try {
            // Parses the game-reported system version as an int, so "29" gives 29. A value such as
            // "10.0", or null, throws NumberFormatException, and the device's own SDK level is
            // used instead.
            int sdkInt = Integer.parseInt(gameBean.getSystemVersion());
            SystemConfig.setSdkInt(sdkInt);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            SystemConfig.setSdkInt(SystemUtil.getSystemVersionInt());
        }
        SystemConfig.setModel(gameBean.getModelName());
        SystemConfig.setManufacturer(SystemUtil.getManufacturer());
        SystemConfig.setProduct(SystemUtil.getProduct());
        TMELog.i(TAG, "initSystemConfig Model:" + SystemConfig.MODEL
                + ",Manufacturer:" + SystemConfig.MANUFACTURER
                + ",Product:" + SystemConfig.PRODUCT
                + ",sdkInt:" + SystemConfig.SDK_INT);
    }


    /**
     * Calls Bugly through reflection, so no compile-time dependency on it is needed. The server
     * URL is set before initCrashReport, and an empty id skips both.
     */
    private static void initBugly(Context ctx, String buglyId, String buglyUrl) {
        if (TextUtils.isEmpty(buglyId)) return;
        if (!TextUtils.isEmpty(buglyUrl)) {
            ReflectUtil.invokeStaticMethod("com.tencent.bugly.crashreport.CrashReport", "setServerUrl",
                    new Class[]{String.class}, buglyUrl);
        }
        ReflectUtil.invokeStaticMethod("com.tencent.bugly.crashreport.CrashReport", "initCrashReport",
                new Class[]{Context.class, String.class, boolean.class},
                ctx, buglyId, Globals.isDebug);
    }

    /**
     * Returns true only when the whole reflective CrashSight set-up succeeds. Any Throwable, such
     * as a missing class or a missing setDeviceID, returns false so that the caller falls back to
     * Bugly.
     */
    private static boolean initCrashSight(Context ctx, String buglyId, String buglyUrl) {
        if (TextUtils.isEmpty(buglyId)) return false;
        try {
            //初始化CrashSight
            if (!TextUtils.isEmpty(buglyUrl)) {
                ReflectUtil.invokeStaticMethod("com.uqm.crashsight.crashreport.CrashReport", "setServerUrl",
                        new Class[]{String.class}, buglyUrl);
            }
            Context appCtx = ctx.getApplicationContext();
            Class<?> userStrategyClazz = Class.forName("com.uqm.crashsight.crashreport.CrashReport$UserStrategy");
            Object obj = userStrategyClazz.getConstructor(Context.class).newInstance(appCtx);
            userStrategyClazz.getMethod("setDeviceID", String.class).invoke(obj, Configs.machineCode);
            // setDeviceModel is optional: if the library lacks it, the error is logged and
            // initialization still goes on.
            try {
                userStrategyClazz.getMethod("setDeviceModel", String.class).invoke(obj, Configs.modleName);
            } catch (NoSuchMethodException error) {
                TMELog.e(TAG, error.getLocalizedMessage());
            }

            ReflectUtil.invokeStaticMethod("com.uqm.crashsight.crashreport.CrashReport", "initCrashReport",
                    new Class[]{Context.class, String.class, boolean.class, userStrategyClazz},
                    ctx, buglyId, Globals.isDebug, obj);
        } catch (Throwable error) {
            TMELog.e(TAG, error.getLocalizedMessage());
            return false;
        }
        return true;
    }

}
