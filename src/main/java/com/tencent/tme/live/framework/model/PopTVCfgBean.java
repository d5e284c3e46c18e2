/*
 * Parses a pop-up TV configuration object into a Serializable bean. Most string fields default to
 * "", and the team names, logos and scores come from a nested match_info object when it is
 * present. isPopTVAvailable decides from vid and isLiveType from roomType. intervalSec is static,
 * so each parse overwrites a single value shared by all instances.
 */
package com.tencent.tme.live.framework.model;

import android.text.TextUtils;

import com.tencent.tme.tools.TMEJSONObject;

import java.io.Serializable;

import org.json.JSONObject;

public class PopTVCfgBean implements Serializable {

    public static final String INTENT_KES = "PopTVCfgBean";
    /**
     * Values expected in bannerType; parse leaves it at 0, the default type, when banner_type is
     * absent.
     */
    public static final int BANNER_TYPE_DEFAULT = 0;
    public static final int BANNER_TYPE_PIC = 1;

    public String tabid = "";
    public String roomId = "";
    public String vid = "";
    public int vidType = 0;
    public String cloudAddress = "";
    public String framePlayer = "";
    public String playerBackground = "";
    public String popupWinBackground = "";
    public String closeButtonPic = "";
    public String closeDefaultButtonPic = "";
    public String enterDefaultButtonPic = "";
    /**
     * Null until parse, which sets it to "" when the key is absent.
     */
    public String bannerBtn;
    public String bannerImg;
    public String guidebar;
    /**
     * The field default is 1, but parse uses 0 when guidebar_wait_time is absent, so a parsed bean
     * without that key holds 0.
     */
    public int guidebarWaitTime = 1;
    public int bannerType = 0;
    /**
     * Not read by parse, so it stays "".
     */
    public String scheduleId = "";
    public String teamNameA = "";
    public String teamNameB = "";
    public String teamLogoA = "";
    public String teamLogoB = "";
    public String teamScoreA = "";
    public String teamScoreB = "";
    public int roomType = 0; // 0=点播 1=直播
    /**
     * Static, so it is shared by all instances, rewritten by every non-null parse, and not written
     * out when a bean is serialized.
     */
    public static int intervalSec;

    public static PopTVCfgBean parse(JSONObject jsonObject) {
        PopTVCfgBean popTVCfgBean = new PopTVCfgBean();
        // A null object returns a bean with only field defaults, and intervalSec keeps its
        // previous value.
        if (jsonObject == null) {
            return popTVCfgBean;
        }
        popTVCfgBean.tabid = jsonObject.optString("tabid", "");
        popTVCfgBean.roomId = jsonObject.optString("roomid", "");
        popTVCfgBean.vid = jsonObject.optString("vid", "");
        popTVCfgBean.vidType = jsonObject.optInt("vid_type", 0);
        popTVCfgBean.cloudAddress = jsonObject.optString("cloud_addr", "");
        popTVCfgBean.framePlayer = jsonObject.optString("frame_player", "");
        popTVCfgBean.playerBackground = jsonObject.optString("bk_player", "");
        popTVCfgBean.popupWinBackground = jsonObject.optString("bk_popup_win", "");
        popTVCfgBean.closeButtonPic = jsonObject.optString("btn_close", "");
        popTVCfgBean.closeDefaultButtonPic = jsonObject.optString("btn_default_close", "");
        popTVCfgBean.enterDefaultButtonPic = jsonObject.optString("btn_default_enter", "");
        popTVCfgBean.bannerBtn = jsonObject.optString("btn_banner");
        popTVCfgBean.bannerImg = jsonObject.optString("img_banner");
        popTVCfgBean.guidebar = jsonObject.optString("guidebar", "");
        // These int fields go through optStringToInt rather than optInt, unlike vidType above.
        popTVCfgBean.guidebarWaitTime = TMEJSONObject.optStringToInt(jsonObject, "guidebar_wait_time", 0);
        popTVCfgBean.bannerType = TMEJSONObject.optStringToInt(jsonObject, "banner_type", 0);
        popTVCfgBean.roomType = TMEJSONObject.optStringToInt(jsonObject, "room_type", 0);
        // A missing key sets the shared intervalSec to 0 and overwrites any value from an earlier
        // parse.
        intervalSec = TMEJSONObject.optStringToInt(jsonObject, "interval_sec", 0);

        // Without match_info, all six team fields keep their "" defaults.
        JSONObject matchInfo = jsonObject.optJSONObject("match_info");
        if (matchInfo != null) {
            popTVCfgBean.teamNameA = matchInfo.optString("team_a_name", "");
            popTVCfgBean.teamNameB = matchInfo.optString("team_b_name", "");
            popTVCfgBean.teamLogoA = matchInfo.optString("team_a_logo", "");
            popTVCfgBean.teamLogoB = matchInfo.optString("team_b_logo", "");
            popTVCfgBean.teamScoreA = matchInfo.optString("team_a_score", "");
            popTVCfgBean.teamScoreB = matchInfo.optString("team_b_score", "");
        }
        return popTVCfgBean;
    }

    /**
     * True only for a non-empty vid; a bean parsed from null has vid "" and so is not available.
     */
    public boolean isPopTVAvailable() {
        return !TextUtils.isEmpty(vid);
    }

    /**
     * Only roomType 1 counts as live; 0 or any other value, e.g. 2, gives false.
     */
    public boolean isLiveType() {
        return roomType == 1;
    }


    /**
     * Includes the static intervalSec, which shows the last parsed value and not one that belongs
     * to this bean.
     */
    @Override
    public String toString() {
        return "PopTVCfgBean{" +
                "tabid='" + tabid + '\'' +
                ", roomId='" + roomId + '\'' +
                ", vid='" + vid + '\'' +
                ", vidType=" + vidType +
                ", cloudAddress='" + cloudAddress + '\'' +
                ", framePlayer='" + framePlayer + '\'' +
                ", playerBackground='" + playerBackground + '\'' +
                ", popupWinBackground='" + popupWinBackground + '\'' +
                ", closeButtonPic='" + closeButtonPic + '\'' +
                ", closeDefaultButtonPic='" + closeDefaultButtonPic + '\'' +
                ", enterDefaultButtonPic='" + enterDefaultButtonPic + '\'' +
                ", bannerBtn='" + bannerBtn + '\'' +
                ", bannerImg='" + bannerImg + '\'' +
                ", guidebar='" + guidebar + '\'' +
                ", guidebarWaitTime=" + guidebarWaitTime +
                ", bannerType=" + bannerType +
                ", scheduleId='" + scheduleId + '\'' +
                ", teamNameA='" + teamNameA + '\'' +
                ", teamNameB='" + teamNameB + '\'' +
                ", teamLogoA='" + teamLogoA + '\'' +
                ", teamLogoB='" + teamLogoB + '\'' +
                ", teamScoreA='" + teamScoreA + '\'' +
                ", teamScoreB='" + teamScoreB + '\'' +
                ", roomType=" + roomType +
                ", intervalSec=" + intervalSec +
                '}';
    }
}
