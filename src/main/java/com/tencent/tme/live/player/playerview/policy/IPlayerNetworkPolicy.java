/*
 * Decides how playback reacts to a network type change, reporting through IPolicyCallback.
 */
package com.tencent.tme.live.player.playerview.policy;

/**
 * Description:控制播放时网络类型的策略
 */
public interface IPlayerNetworkPolicy {

    void handleNetworkChanged(int networkType, IPolicyCallback policyCallback);

    boolean mobileNetworkPlayEnabled();

    void markUserIgnored4GWarning();
}
