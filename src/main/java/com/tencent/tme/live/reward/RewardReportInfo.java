/*
 * Static reporting helpers for the treasure-box feature: each turns its arguments into strings and
 * forwards an event name to ReportBiz as a click action or an exposure, adding the screen mode
 * from BaseReportInfo. RewardEnterView passes oper as 1 while counting down and 2 when a box can
 * be claimed.
 */
package com.tencent.tme.live.reward;

import com.tencent.tme.live.framework.report.BaseReportInfo;
import com.tencent.tme.live.framework.report.ReportBiz;

public class RewardReportInfo extends BaseReportInfo {

    public static void reportTreasureBoxEntryClick(int oper) {
        ReportBiz.reportClickAction("TreasureBoxEntryClick", String.valueOf(oper), getScreenMode());
    }


    public static void reportTreasureBoxClick(int box, String cmd) {
        ReportBiz.reportClickAction("TreasureBoxClick", String.valueOf(box), cmd, getScreenMode());
    }

    public static void reportGiftReceiveClick(String giftId, int giftNum, int invalid) {
        ReportBiz.reportClickAction("GiftReceiveClick", giftId, String.valueOf(giftNum), String.valueOf(invalid), getScreenMode());
    }

    public static void reportTreasureBoxEntryShow(int oper) {
        ReportBiz.reportExposure("TreasureBoxEntryShow", String.valueOf(oper), getScreenMode());
    }

    public static void reportTreasureBoxPlaneShow() {

        ReportBiz.reportExposure("TreasureBoxPlaneShow", getScreenMode());
    }

    public static void reportTreasureBoxDetailsShow(String action) {

        ReportBiz.reportExposure("TreasureBoxDetailsShow", action, getScreenMode());
    }

    public static void reportGiftDetailsShow(String action, int total, int got) {

        // Here the screen mode is passed before the got count, while the other calls pass it last.
        ReportBiz.reportExposure("GiftDetailsShow", action, String.valueOf(total), getScreenMode(), String.valueOf(got));
    }

}
