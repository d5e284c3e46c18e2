/*
 * Sends named analytics events for player controls through ReportBiz, each as a click or an
 * exposure. Every method is static and builds the event's fields as strings in a fixed order,
 * ending with the network type and screen mode from the inherited BaseReportInfo helpers; some
 * also begin with the current video id from getVid.
 */
package com.tencent.tme.live.room;

import com.tencent.tme.live.framework.report.BaseReportInfo;
import com.tencent.tme.live.framework.report.ReportBiz;

public class RoomReportInfo extends BaseReportInfo {

    public static final int STATE_PLAY = 1;
    public static final int STATE_PAUSE = 2;

    public static final int SCREEN_MODE_CLICK = 1;
    public static final int SCREEN_MODE_DOUBLE_TAP = 2;

    public static final int DANMU_CLOSE = 0;
    public static final int DANMU_OPEN = 1;

    /**
     * Old state comes before new, each as a decimal string, for example 1 then 2 for play to pause
     * with the constants above.
     */
    public static void reportPlayType(int mOldState, int mPlayState) {
        ReportBiz.reportClickAction("PlayType", String.valueOf(mOldState), String.valueOf(mPlayState), getNetWorkType(), getScreenMode());
    }

    public static void reportDanmuSwitch(boolean isOpen) {
        // The flag is sent as "1" when opened and "0" when closed, through the DANMU constants.
        ReportBiz.reportClickAction("DanmuSwitch", String.valueOf(isOpen ? DANMU_OPEN : DANMU_CLOSE), getNetWorkType(), getScreenMode());
    }

    public static void reportDefinitionEntry() {
        ReportBiz.reportClickAction("DefinitionEntry", getVid(), getNetWorkType(), getScreenMode());
    }

    public static void reportDefinitionChoose(String oldResolution, String newResolution) {
        ReportBiz.reportClickAction("DefinitionChoose", getVid(), oldResolution, newResolution, getNetWorkType(), getScreenMode());
    }

    public static void reportDanmuSettingEntry() {
        ReportBiz.reportClickAction("DanmuSettingEntry", getNetWorkType(), getScreenMode());
    }

    /**
     * Area values come before font values, each old value before its new one.
     */
    public static void reportDanmuSettingChoose(int oldAreaType, int newAreaType, int oldFontType, int newFontType) {
        ReportBiz.reportClickAction("DanmuSettingChoose", String.valueOf(oldAreaType),
                String.valueOf(newAreaType), String.valueOf(oldFontType),
                String.valueOf(newFontType), getNetWorkType(), getScreenMode());
    }

    public static void reportScreenMode(String screenMode) {
        // screenMode is sent as given, with null becoming "null", and getScreenMode still appends
        // the current mode after it.
        ReportBiz.reportClickAction("iScreenMode", getVid(), String.valueOf(screenMode), getNetWorkType(), getScreenMode());
    }

    public static void reportPlayBarShow() {
        ReportBiz.reportExposure("PlayBarShow", getNetWorkType(), getScreenMode());
    }

    public static void reportDefinitionChooseShow() {
        ReportBiz.reportExposure("DefinitionChooseShow", getVid(), getNetWorkType(), getScreenMode());
    }

    public static void reportSettingChooseShow(int areaType, int fontType, int danmuSpeedType) {
        ReportBiz.reportExposure("SettingChooseShow", String.valueOf(areaType), String.valueOf(fontType),
                String.valueOf(danmuSpeedType), getNetWorkType(), getScreenMode());
    }

    public static void reportPlayFailed(int errorCode) {
        ReportBiz.reportExposure("PlayFailed", String.valueOf(errorCode), getNetWorkType(), getScreenMode());
    }
}
