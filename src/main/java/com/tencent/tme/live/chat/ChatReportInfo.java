/*
 * Static reporting helpers for the chat area. Each method forwards a fixed event name to ReportBiz
 * as a click or exposure report, and most of them add the screen mode from BaseReportInfo.
 */
package com.tencent.tme.live.chat;

import com.tencent.tme.live.framework.report.BaseReportInfo;
import com.tencent.tme.live.framework.report.ReportBiz;

public class ChatReportInfo extends BaseReportInfo {
    /**
     * Source values for reportChatLockClick: LOCK_SCROLL when the new-message tip is hidden by
     * scrolling to the bottom, and LOCK_CLICK when it is hidden by tapping it.
     */
    public static final String LOCK_SCROLL = "1";
    public static final String LOCK_CLICK = "2";

    public static void reportChatLockClick(String reportSource) {
        ReportBiz.reportClickAction("ChatLockClick", reportSource);
    }

    public static void reportHotWordsEntry() {
        ReportBiz.reportClickAction("HotWordsEntry", getScreenMode());
    }

    public static void reportHotWordsChoose(int hotWordId) {
        ReportBiz.reportClickAction("HotWordsChoose", String.valueOf(hotWordId), getScreenMode());
    }

    public static void reportEditTextEntry() {
        ReportBiz.reportClickAction("EditTextEntry", getScreenMode());
    }

    public static void reportEditTextSend() {
        ReportBiz.reportClickAction("EditTextSend", getScreenMode());
    }

    public static void reportChatLockButtonShow() {
        ReportBiz.reportExposure("ChatLockButtonShow");
    }

    public static void reportHotWordsChooseShow() {
        ReportBiz.reportExposure("HotWordsChooseShow", getScreenMode());
    }
}
