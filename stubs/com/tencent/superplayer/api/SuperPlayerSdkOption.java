// Stand-in for Tencent's SuperPlayer SDK (outside code): SDK start options.
package com.tencent.superplayer.api;

public class SuperPlayerSdkOption {
    public String beaconQimei36;

    public static SuperPlayerSdkOption option() {
        return new SuperPlayerSdkOption();
    }
}
