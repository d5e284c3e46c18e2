/*
 * Host-side contract for the Kuikly layer: feature switches, preload delay, notch and SDK
 * settings, notify-service binding, and the FragmentManager and lifecycle checks the router uses
 * before showing or removing pages.
 */
package com.tencent.tmes.tkuikly.base;

import android.app.FragmentManager;

/**
 * 宿主向Kuikly层提供的能力与配置
 */
public interface IHostAPIHelper {

    boolean getKuiklyComponentSwitch();

    long getKuiklyPreloadDelayMs();

    boolean useCodeFetcherV1();

    boolean getNotchAdapterSwitch();

    int getAndroidSDKVersion();

    void bindNotifyService(TMESKBizManager manager);

    void unBindNotifyService();

    FragmentManager getHostFragmentManager();

    boolean isHostFinishing();

    boolean isHostDestroyed();

    String getAssetsKuiklyBundleMd5();

    String getHostServicePackage();

    String getSchemaHost();
}
