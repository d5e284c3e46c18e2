/*
 * Decides what the player does when the network changes. With no network it pauses, on WiFi it
 * resumes, and on mobile network it resumes only after the user has dismissed the 4G warning,
 * otherwise reporting that it cannot play.
 */
package com.tencent.tme.live.poptv;

import com.tencent.tme.live.framework.model.PopTVCfgBean;
import com.tencent.tme.live.player.playerview.policy.IPlayerNetworkPolicy;
import com.tencent.tme.live.player.playerview.policy.IPolicyCallback;

public class PlayerNetworkPolicy implements IPlayerNetworkPolicy {

    /**
     * Set only by markUserIgnored4GWarning and never cleared, so one dismissal enables mobile
     * playback for this instance's lifetime.
     */
    private boolean userHasIgnored4GWarning = false;

    public PlayerNetworkPolicy(PopTVCfgBean cfgBean) {

    }

    @Override
    public boolean mobileNetworkPlayEnabled() {
        return userHasIgnored4GWarning;
    }

    @Override
    public void markUserIgnored4GWarning() {
        userHasIgnored4GWarning = true;
    }

    // networkState: 3 无网络, 2 WiFi, 1 移动网络
    @Override
    public void handleNetworkChanged(int networkState, IPolicyCallback policyCallback) {
        // Values other than 1, 2 and 3 trigger no callback at all.
        if (networkState == 3) {
            policyCallback.onPause();
        }
        else if (networkState == 2) {
            policyCallback.onResumePlay();
        }
        else if (networkState == 1) {
            if (mobileNetworkPlayEnabled()) {
                policyCallback.onResumePlay();
            }
            else {
                policyCallback.cannotPlayOnMobileNetwork();
            }
        }
    }
}
