// Stand-in for Tencent Video's auth SDK response data (outside code): a pre-auth answer; pay_state
// 1 means the user may play, else the pay view tells where to pay.
package com.tencent.paysdk.vipauth.responsedata;

public class VideoPreAuthResponse {
    private int pay_state;
    private PlayerPayViewMergeInfoBean player_payview_merge_info;

    public boolean isPayState() {
        return pay_state == 1;
    }

    public PlayerPayViewMergeInfoBean getPlayerPayViewMergeInfoBean() {
        return player_payview_merge_info;
    }

    public static class PlayerPayViewMergeInfoBean {
        private String player_payview_url;

        public String getPlayerPayviewUrl() {
            return player_payview_url;
        }
    }
}
