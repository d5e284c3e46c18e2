// Stand-in for Tencent Video's auth SDK request data (outside code): what every auth request
// carries.
package com.tencent.paysdk.vipauth.requestdata;

public class BaseRequestData {
    private int callerid;
    private String player_platform;
    private int action_type;

    public void setCallerid(int callerid) {
        this.callerid = callerid;
    }

    public void setPlayerPlatform(String playerPlatform) {
        this.player_platform = playerPlatform;
    }

    public void setActionType(int actionType) {
        this.action_type = actionType;
    }
}
