/*
 * Turns string commands from the host into SDK actions and reports results back through the bound
 * SDKProcessService. init stores the service and application and caches the initialization code;
 * available, start and launchTVMainPage check that code before anything else. start checks the
 * requested module against the global config and pop-TV info, then launches one of two activities
 * and answers the host through callAsyncStartCallback. When the config is not yet initialized,
 * start loads it asynchronously with a two-second timeout. Published notification topics reach the
 * class through onEvent and are forwarded to the host.
 */
package com.tencent.tme.live.std.api;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.common.LifecycleTaskManager;
import com.tencent.tme.live.framework.common.MSDKTickets;
import com.tencent.tme.live.framework.common.MsdkParamUtils;
import com.tencent.tme.live.framework.notify.NotifyEvent;
import com.tencent.tme.live.framework.report.ReportBiz;
import com.tencent.tme.live.poptv.TMESPopTvActivity;
import com.tencent.tme.live.poptv.repository.HttpRepos;
import com.tencent.tme.live.std.activities.TMELiveActivity;
import com.tencent.tme.live.std.common.Initialization;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.notification.TopicSubscriber;
import com.tencent.tme.thread.MainTools;
import com.tencent.tme.tools.TMEJSONObject;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKAPIImplement implements TopicSubscriber {
    private static final String TAG = "SDKAPIImplement";
    /**
     * Result of Initialization.init, cached by init; it is 0 until init runs, and any nonzero
     * value is returned by available before the config is checked.
     */
    private int mAvailableCode;
    private Application mContext;
    private SDKProcessService mSDKProcessService;
    private static volatile SDKAPIImplement sInstance = null;
    /**
     * Set by mConfigTimeOutRun two seconds after start posts it; the loadGlobalConfig callback
     * reads it to decide whether it arrived too late, so it is volatile for cross-thread
     * visibility.
     */
    private volatile boolean isConfigTimeOut = false;
    private final Runnable mConfigTimeOutRun = new Runnable() {
        @Override
        public void run() {
            TMELog.d(TAG, "mConfigTimeOutRun is called");
            isConfigTimeOut = true;
        }
    };

    /**
     * Double-checked locking; sInstance must be volatile so a second thread never sees a partly
     * constructed instance.
     */
    public static SDKAPIImplement getInstance() {
        if (sInstance == null) {
            synchronized (SDKAPIImplement.class) {
                if (sInstance == null) {
                    sInstance = new SDKAPIImplement();
                }
            }
        }
        return sInstance;
    }

    public int sendCommand(String event, String json) {
        // ticket payloads carry login credentials and are kept out of the log
        TMELog.i(TAG, "[sendCommand]event:" + event + ",json:" + ("updateTickets".equals(event) ? "<hidden>" : json));
        // The event name is mapped to an internal code first; an unknown name keeps -1, matches no
        // case below and ends in the final return of 2.
        int eventCode = -1;
        switch (event) {
            case "available":
                eventCode = 0;
                break;
            case "start":
                eventCode = 2;
                break;
            case "quit":
                eventCode = 4;
                break;
            case "updateTickets":
                eventCode = 3;
                break;
            case "update":
                eventCode = 1;
                break;
        }
        switch (eventCode) {
            case 0:
                return available(json);
            case 2:
                return start(json);
            case 4:
                return exit();
            case 3:
                return updateTickets(json);
            case 1:
                return update(json);
            default:
                break;
        }
        return 2;
    }

    /**
     * Any throwable is swallowed, and the previous mAvailableCode (0 on a first call) is returned
     * unchanged.
     */
    public int init(String str, SDKProcessService processService) {
        try {
            NotifyEvent.add("callHostEngine", this);
            mSDKProcessService = processService;
            mContext = processService.getApplication();
            mAvailableCode = Initialization.init(mContext, str);
            TMELog.i(TAG, "init str:" + str + ",code:" + mAvailableCode);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return mAvailableCode;
    }

    public int update(String str) {
        int code = Initialization.update(str);
        TMELog.i(TAG, "update str:" + str + ",code:" + code);
        return code;
    }

    /**
     * Parses startModule from the JSON, defaulting to 0, and malformed input yields 5. With
     * startModule 0, checkConfig has no matching case, so the result is just the cached init code.
     */
    public int available(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            int startModule = TMEJSONObject.optStringToInt(jsonObject, "startModule", 0);
            return available(startModule);
        } catch (Exception e) {
            e.printStackTrace();
            return 5;
        }
    }

    private int available(int startModule) {
        TMELog.i(TAG, "available startModule:" + startModule + ",code:" + mAvailableCode);

        if (mAvailableCode != 0) {
            return mAvailableCode;
        }

        int code = checkConfig(startModule);
        if (code != 0) {
            return code;
        }

        return mAvailableCode;
    }

    /**
     * Null or empty input gives 3 and unparsable JSON gives 4; otherwise the refreshed tickets are
     * published on GameUpdateTicketsFinished and 0 is returned.
     */
    private int updateTickets(String str) {
        if (TextUtils.isEmpty(str)) {
            return 3;
        }

        try {
            JSONObject jsonObject = new JSONObject(str);
            NotifyEvent.publish("GameUpdateTicketsFinished", MSDKTickets.updateTickets(jsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
            return 4;
        }

        return 0;
    }

    /**
     * Module 1 fails with 11 only when a config exists and tvSwitchOpen is false, so a missing
     * config passes. Module 2 checks, in order, that the config exists (10), both switches are
     * open (12), pop-TV info is available (15) and the open limit is not exceeded (13). Any other
     * module returns 0.
     */
    private int checkConfig(int startModule) {
        switch (startModule) {
            case 1:
                if (Globals.mGlobalConfig != null && !Globals.mGlobalConfig.getSDKConfigs().tvSwitchOpen) {
                    return 11;
                }
                break;
            case 2:
                if (Globals.mGlobalConfig == null) {
                    return 10;
                }
                if (!Globals.mGlobalConfig.getSDKConfigs().popTVSwitchOpen || !Globals.mGlobalConfig.getSDKConfigs().tvSwitchOpen) {
                    return 12;
                }

                if (Globals.mPopLiveInfo == null || !Globals.mPopLiveInfo.isPopTVAvailable()) {
                    return 15;
                }

                if (Globals.mPopLiveInfo != null && HttpRepos.openPopTVTooManyTimes()) {
                    return 13;
                }
                break;
        }
        return 0;
    }

    /**
     * True only when the current activity is alive and is one of the two TV activities;
     * isDestroyed is guarded by the API 17 check because it only exists from that level.
     */
    private boolean alreadyExistsTVPage() {
        Activity activity = LifecycleTaskManager.getCurrentActivity();
        if (activity == null) {
            return false;
        }

        if (activity.isFinishing()) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && activity.isDestroyed()) {
            return false;
        }

        return activity instanceof TMESPopTvActivity || activity instanceof TMELiveActivity;
    }

    /**
     * Returns 212 directly, with no callback, when a TV page is already showing. Every other path
     * returns 0, and the real result reaches the host asynchronously as startCallBack.
     */
    public int start(String str) {
        if (alreadyExistsTVPage()) {
            TMELog.i(TAG, "_ERROR_ContainerIsFinished");
            return 212;
        }

        int code = 0;
        int sourceType = 0;
        int startModule = 0;
        try {
            JSONObject jsonObject = new JSONObject(str);
            sourceType = TMEJSONObject.optStringToInt(jsonObject, "sourceType", 0);
            startModule = TMEJSONObject.optStringToInt(jsonObject, "startModule", 0);

            code = available(startModule);
            if (code != 0) {
                callAsyncStartCallback(code);
                return 0;
            }

            // With the config not yet initialized, a timeout is armed and the config is loaded;
            // start returns at once and the callback completes the launch.
            if (!Globals.getGlobalConfigSafe().isInit) {
                TMELog.d(TAG, "mGlobalConfig is null");
                // Clears a flag left by an earlier timeout before arming a new one.
                isConfigTimeOut = false;
                MainTools.getInstance().postDelayed(mConfigTimeOutRun, 2000);
                // Final copies are needed so the lambda can capture the parsed values.
                final int finalSourceType = sourceType;
                final int finalStartModule = startModule;
                Initialization.loadGlobalConfig(globalConfig -> {
                    TMELog.d(TAG, "loadGlobalConfig is called isConfigTimeOut: " + isConfigTimeOut);
                    // A callback arriving after 2000 ms reports 10 and launches nothing, even when
                    // the config did load.
                    if (isConfigTimeOut) {
                        callAsyncStartCallback(10);
                        return;
                    }

                    // Cancels the pending timeout so it cannot set the flag after this callback
                    // has already decided the outcome.
                    MainTools.getInstance().removeCallbacks(mConfigTimeOutRun);
                    if (globalConfig == null) {
                        callAsyncStartCallback(10);
                    } else {
                        MsdkParamUtils.updateMsdkTickets(false);
                        int tempCode = startInner(finalSourceType, finalStartModule);
                        callAsyncStartCallback(tempCode);
                    }
                });
                return 0;
            } else {
                TMELog.d(TAG, "mGlobalConfig is not null");
                MsdkParamUtils.updateMsdkTickets(false);
                code = startInner(sourceType, startModule);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as malformed JSON, is reported to the host as 5.
            code = 5;
        }
        callAsyncStartCallback(code);
        return 0;
    }

    private int startInner(int sourceType, int startModule) {
        int code;
        //检测是否可以再次进入tv页面
        code = checkConfig(startModule);
        if (code != 0) {
            return code;
        }
        // mContext stays null until init stores the service's application; in that case 409 is
        // returned.
        if (mContext == null) {
            return 409;
        }

        //更新当前游戏信息
        code = Globals.updateGameBean(sourceType, startModule);
        if (code != 0) {
            return code;
        }

        // Only modules 1 and 2 launch anything; any other value gets 999 from startActivity.
        return startActivity(startModule);
    }

    /**
     * Topics are subscribed here only after a TV page has started, so the jump2MainTVPage path in
     * onEvent is reachable only from then on.
     */
    private void registerEvent() {
        NotifyEvent.add("callHostEngine", this);
        NotifyEvent.add("jump2MainTVPage", this);
    }

    /**
     * Each branch records the entry time and starts its activity from the application context,
     * which requires FLAG_ACTIVITY_NEW_TASK. Module 2 also passes the pop-TV info as the
     * PopTVCfgBean extra.
     */
    private int startActivity(int startModule) {
        switch (startModule) {
            case 1: {
                ReportBiz.setEnterTVTime();
                Intent tvIntent = new Intent(mContext, TMELiveActivity.class);
                tvIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                tvIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(tvIntent);
                registerEvent();
                break;
            }
            case 2: {
                ReportBiz.setEnterTVTime();
                Intent intent = new Intent(mContext, TMESPopTvActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("PopTVCfgBean", Globals.mPopLiveInfo);
                mContext.startActivity(intent);
                registerEvent();
                break;
            }
            default:
                return 999;
        }
        return 0;
    }

    /**
     * Publishes liveSdkExit, unsubscribes from callHostEngine and cancels any pending config
     * timeout. quitCallBack is then sent by calling callHostEngine directly, which does not depend
     * on the subscription.
     */
    private int exit() {
        NotifyEvent.publish("liveSdkExit", null);
        NotifyEvent.remove("callHostEngine", this);
        MainTools.getInstance().removeCallbacks(mConfigTimeOutRun);
        callHostEngine(APIConstants.getAsyncCallbackInfo("quitCallBack", 0));
        return 0;
    }

    /**
     * Does nothing until init has stored the service.
     */
    public void callHostEngine(String str) {
        if (mSDKProcessService != null) {
            mSDKProcessService.sendMessageToHost("callHostEngine", str);
        }
    }

    public void callGameCommonFun(String func, String str) {
        if (mSDKProcessService != null) {
            mSDKProcessService.sendMessageToHost(func, str);
        }
    }

    /**
     * Wraps the code as startCallBack info from APIConstants and sends it to the host.
     */
    public void callAsyncStartCallback(int code) {
        TMELog.d(TAG, "callAsyncStartCallback:" + code);
        callHostEngine(APIConstants.getAsyncCallbackInfo("startCallBack", code));
    }

    @Override
    public void onEvent(String topic, Object event) {
        // A callHostEngine event with a null payload is dropped.
        if (topic.equals("callHostEngine")) {
            if (event != null) {
                callHostEngine(event.toString());
            }
        } else if (topic.equals("jump2MainTVPage")) {
            launchTVMainPage();
        }
    }

    /**
     * Checks availability as module 1, marks the game bean as launched from pop TV and starts
     * module 1 with sourceType 5. The flag is cleared if startInner fails, so it stays set only
     * after a successful launch. Only an availability failure is reported to the host.
     */
    private void launchTVMainPage() {
        int code;
        code = available(1);
        if (code != 0) {
            TMELog.i(TAG, "launchTVMainPage: availableCode:" + code);
            callAsyncStartCallback(code);
            return;
        }
        Globals.getGameBeanSafe().fromPopTvLaunch = true;
        code = startInner(5, 1);
        if (code != 0) {
            Globals.getGameBeanSafe().fromPopTvLaunch = false;
        }
        TMELog.i(TAG, "launchTVMainPage: code:" + code);
    }
}
