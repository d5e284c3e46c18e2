/*
 * Answers the Kuikly layer's questions about the host. Switches and delays come from the SDK
 * config in Globals, and fragment and lifecycle queries go to the Activity passed to the
 * constructor. bindNotifyService creates one TMESNotifyService and registers it.
 * unBindNotifyService unregisters it and drops it, so the next bind builds a new one from the
 * manager it is given.
 */
package com.tencent.tme.live.framework.common;

import android.app.Activity;
import android.app.FragmentManager;

import com.tencent.tme.biz.network.Configs;
import com.tencent.tme.log.TMELog;
import com.tencent.tmes.tkuikly.base.IHostAPIHelper;
import com.tencent.tmes.tkuikly.base.TMESKBizManager;
import com.tencent.tmes.tkuikly.host.TMESNotifyService;

public class KuiklyHostAPIHelper implements IHostAPIHelper {
    private static String TAG = "KuiklyHostAPIHelper";
    private TMESNotifyService tmesNotifyService;
    private Activity proxyActivity;
    public KuiklyHostAPIHelper(Activity acticity){
        this.proxyActivity = acticity;
    }

    @Override
    public boolean getKuiklyComponentSwitch(){
        return getKuiklySwitch();
    }

    @Override
    public long getKuiklyPreloadDelayMs(){
        long kuiklyPreloadDelayMs = Globals.getGlobalConfigSafe().getSDKConfigs().kuiklyPreloadDelayMs;
        TMELog.d(TAG, "[KuiklyBridge]kuiklyPreloadDelayMs=" + kuiklyPreloadDelayMs);
        return kuiklyPreloadDelayMs;
    }

    @Override
    public boolean useCodeFetcherV1(){
        boolean userCodeFeatherV1 = Globals.getGlobalConfigSafe().getSDKConfigs().userCodeFeatherV1;
        TMELog.d(TAG, "[KuiklyBridge]userCodeFeatherV1=" + userCodeFeatherV1);
        return userCodeFeatherV1;
    }

    @Override
    public boolean getNotchAdapterSwitch(){
        return Globals.getGlobalConfigSafe().getSDKConfigs().notchAdapterSwitchOpen;
    }

    @Override
    public int getAndroidSDKVersion(){
        // Configs.systemVersion must be a whole number; a value such as "12.1", or null, throws
        // and 0 is returned.
        try {
            return Integer.parseInt(Configs.systemVersion);
        }catch(NumberFormatException e){
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void bindNotifyService(TMESKBizManager manager) {
        // With no service yet and a null manager nothing is created or registered; a repeat bind
        // reuses the existing service and registers it again.
        if(tmesNotifyService == null && manager != null) {
            tmesNotifyService = new TMESNotifyService(manager);
        }
        if(tmesNotifyService != null) {
            tmesNotifyService.register();
        }
    }

    @Override
    public void unBindNotifyService() {
        if(tmesNotifyService != null) {
            tmesNotifyService.unRegister();
            tmesNotifyService = null;
        }
    }

    @Override
    public FragmentManager getHostFragmentManager() {
        // A null Activity reads as no fragment manager, and as finishing and destroyed in the two
        // checks below.
        return proxyActivity == null ? null : proxyActivity.getFragmentManager();
    }

    @Override
    public boolean isHostFinishing() {
        return proxyActivity == null || proxyActivity.isFinishing();
    }

    @Override
    public boolean isHostDestroyed() {
        return proxyActivity == null || proxyActivity.isDestroyed();
    }

    /**
     * Shared by all instances and filled on the first getKuiklySwitch call, so later config
     * changes are not seen, and a read made before the config is set caches the default value.
     */
    private static Boolean featureEnabled;
    public static boolean getKuiklySwitch() {
        if(featureEnabled == null) {
            featureEnabled = Globals.getGlobalConfigSafe().getSDKConfigs().kuiklyComponentsSwitch;
        }
        TMELog.d(TAG, "[KuiklyBridge][getKuiklySwitch]featureEnabled=" + featureEnabled);
        return featureEnabled;
    }

    @Override
    public String getAssetsKuiklyBundleMd5(){
        return "58A12658E91999C5E6DE4FE94E2B14F8";
    }

    @Override
    public String getHostServicePackage(){
        return "com.tencent.tmes.tkuikly.host.TMESKHostServices";
    }

    @Override
    public String getSchemaHost(){
        return "tmesnfsm";
    }
}
