/*
 * Sends click reports for the Pop TV window through ReportBiz. Each report carries the video id,
 * click type, click status and the network type from the base report class.
 */
package com.tencent.tme.live.poptv;

import android.text.TextUtils;

import com.tencent.tme.live.framework.report.BaseReportInfo;
import com.tencent.tme.live.framework.report.ReportBiz;

public class PopReportInfo extends BaseReportInfo {

    public static final int CLICK_ENTER_TV_BTN          = 1;    //点击“进入听TV”按钮
    public static final int CLICK_BOTTOM_CLOSE_BTN      = 2;    //底部“关闭”按钮
    public static final int CLICK_RIGHT_UP_CLOSE_BTN    = 3;    //右上角“关闭”按钮
    public static final int CLICK_PLAYER                = 4;    //点击小窗播放器

    /**
     * 通用的点击上报
     * @param vid
     * @param clickType
     *      键值区间为[ CLICK_XXX, CLICK_XXX ], 上面的常量列表是这个区间的取值
     *
     */
    public static void reportClick(String vid, int clickType, int clickStatus) {

        // A null or empty vid is sent as "", so the report never carries null.
        String optString = TextUtils.isEmpty(vid) ? "" : vid;
        // The int codes are sent as strings; for example, CLICK_BOTTOM_CLOSE_BTN becomes "2".
        ReportBiz.reportClickAction("PoptvPeroidClick", optString,
                String.valueOf(clickType), String.valueOf(clickStatus),
                getNetWorkType());
    }
}
