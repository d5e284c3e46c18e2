/*
 * Builds business reports on top of Reporter and keeps the TV session timing that they share.
 * setEnterTVTime() marks the start of a session both in milliseconds and as a formatted string.
 * Every report method except reportEnterTVInfo returns early until that string is set, and again
 * after releaseEnterTVTime() clears it. All reports go through Reporter.report, which sends each
 * one on its own rather than batching. Click and exposure extras are padded to a fixed number of
 * slots and prefixed with the view id, so each action always yields the same field count.
 */
package com.tencent.tme.live.framework.report;

import android.text.TextUtils;

import com.tencent.tme.live.framework.common.GameBean;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.tools.DateUtil;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.tools.NetUtils;

import java.util.ArrayList;
import java.util.List;

public class ReportBiz {
    private static String enterTVTime = ""; //进入tv的时刻
    private static String enterRoomTime= ""; //进入直播间的时刻
    /**
     * Holds the session string that the running tabDuration belongs to; it is compared with
     * enterTVTime to detect a new session.
     */
    private static String tabStayEnterTVTime; //tab停留时长所对应的进入tv时刻
    private static int tabDuration; //tab页面的累计停留时长
    private static long enterTVTimeMs; //进入tv的时间，单位毫秒
    private static final int MAX_EXPOSURE_EXTRA_NUM = 8; //曝光额外的参数
    private static final int MAX_CLICK_ACTION_EXTRA_NUM = 6; //点击事件额外的参数

    //StartTrack的各项id
    public static final int TRACK_ID_UI_LOAD = 1;
    public static final int TRACK_ID_GET_ROOM_INFO = 2;
    public static final int TRACK_ID_PLAYER_LOAD = 3;
    public static final int TRACK_ID_SOCKET_CONNECT = 4;
    public static final int TRACK_ID_SOCKET_AUTH = 5;
    public static final int TRACK_ID_SOCKET_LOGIN = 6;

    //进入类型
    public static final int TYPE_ENTER_ROOM = 1; //进入直播间
    public static final int TYPE_HELLO_ROOM = 2;
    public static final int TYPE_BACKGROUND = 2; //从后台切回

    //退出类型
    public static final int TYPE_EXIT_TV = 1; //退出TV
    public static final int TYPE_CHANGE_TAB = 3; //切换tab
    public static final int TYPE_EXIT_ROOM = 3; //退出直播间

    /**
     * Must be called before the other reports; the formatted string doubles as the session key for
     * gating and for tab-duration accumulation.
     */
    public static void setEnterTVTime() {
        enterTVTimeMs = System.currentTimeMillis();
        enterTVTime = DateUtil.getYMDHMS(enterTVTimeMs);
    }

    public static void releaseEnterTVTime() {
        enterTVTimeMs = 0L;
        enterTVTime = "";
    }

    private static boolean hasEnterTVTime() {
        return !TextUtils.isEmpty(enterTVTime);
    }

    public static long getEnterTVTimeMs() {
        return enterTVTimeMs;
    }

    public static String getEnterTVTime() {
        return enterTVTime != null ? enterTVTime : "";
    }

    /**
     * Not gated on a session start, so it reports even before setEnterTVTime.
     */
    public static void reportEnterTVInfo(int enterFlag) {
        GameBean gameBean = Globals.getGameBeanSafe();
        Reporter.getInstance().report(
                "EnterTVInfo",
                String.valueOf(gameBean.sourceType),
                Globals.getGameBeanSafe().getModelName(),
                NetUtils.getReportNetworkType(Globals.getContext()),
                String.valueOf(enterFlag)
        );
    }

    /**
     * 上报Tab停留时长
     *
     * @param stayTime 当前页面停留的时间
     */
    public static void reportTabStayTime(int tabId, int stayTime, int exitFlag) {
        if (!hasEnterTVTime()) {
            return;
        }
        // Durations accumulate within one session and restart in a new one: stays of 10 then 5
        // report totals of 10 and 15; after a new setEnterTVTime, a stay of 7 reports 7.
        if (tabStayEnterTVTime != null && tabStayEnterTVTime.equals(enterTVTime)) {
            tabDuration += stayTime;
        } else {
            tabDuration = stayTime;
        }

        tabStayEnterTVTime = enterTVTime;
        Reporter.getInstance()
                .report("SDKEventActionTime",
                        enterTVTime,
                        String.valueOf(tabId),
                        String.valueOf(stayTime),
                        String.valueOf(tabDuration),
                        String.valueOf(exitFlag)
                );
    }

    public static void reportPopStayTime(int popId, int stayTime) {
        if (!hasEnterTVTime()) {
            return;
        }
        Reporter.getInstance()
                .report("PopTimer",
                        enterTVTime,
                        String.valueOf(popId),
                        String.valueOf(stayTime));
    }

    public static void reportRoomStayTime(String vid, int tabId, int popId, int enterFlag, int exitFlag) {
        if (!hasEnterTVTime()) {
            return;
        }
        // Only an enter flag of 1 stamps a new room entry time; other flags reuse the last stamp,
        // which releaseEnterTVTime does not clear.
        if (enterFlag == TYPE_ENTER_ROOM) {
            enterRoomTime = DateUtil.getYMDHMS();
        }
        // Nothing is reported until a room entry has been stamped at least once.
        if (TextUtils.isEmpty(enterRoomTime)) {
            return;
        }

        Reporter.getInstance().report(
                "RoomTimer",
                enterTVTime,
                enterRoomTime,
                vid,
                String.valueOf(tabId),
                String.valueOf(popId),
                String.valueOf(enterFlag),
                String.valueOf(exitFlag));
    }
    /**
     * 用户点击事件上报
     *
     * @param viewId 点击的控件ID
     * @param extras 额外信息
     */
    public static void reportClickAction(String viewId, String... extras) {
        if (!hasEnterTVTime()) {
            return;
        }
        try {
            // Example: viewId "btn" with extras ("x") becomes btn, x and five empty strings, seven
            // fields in all; any extras beyond six are dropped.
            extras = fillExtras(MAX_CLICK_ACTION_EXTRA_NUM, viewId, extras);
            Reporter.getInstance().report("ClickAction", extras);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 曝光事件上报
     *
     * @param viewId 曝光的控件ID
     * @param extras 额外信息
     */
    public static void reportExposure(String viewId, String... extras) {
        if (!hasEnterTVTime()) {
            return;
        }
        try {
            // Same layout with eight extra slots, so every exposure carries nine fields.
            extras = fillExtras(MAX_EXPOSURE_EXTRA_NUM, viewId, extras);
            Reporter.getInstance().report("ViewStatus", extras);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportStartTrack(int trackId, long duration) {
        reportStartTrack(trackId, duration, 0);
    }

    /**
     * Sends six fields in fixed order: session time, model name, network type, track id, duration
     * and extra; the two-argument overload passes 0 as extra.
     */
    public static void reportStartTrack(int trackId, long duration, long extra) {
        if (!hasEnterTVTime()) {
            return;
        }
        try {
            TMELog.d("reportStartTrack trackId:" + trackId + ",duration:" + duration + ",extra:" + extra);
            List<String> infoList = new ArrayList<>();
            infoList.add(enterTVTime);
            infoList.add(Globals.getGameBeanSafe().getModelName());
            infoList.add(NetUtils.getReportNetworkType(Globals.getContext()));
            infoList.add(String.valueOf(trackId));
            infoList.add(String.valueOf(duration));
            infoList.add(String.valueOf(extra));

            String[] objectArray = infoList.toArray(new String[0]);

            Reporter.getInstance().report("StartTrack", objectArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pads with empty strings or truncates to exactly fillCount entries, and a null extras array
     * gives all empty slots. Reporter keeps empty strings as fields but skips nulls, so the
     * padding keeps field positions stable.
     */
    private static String[] fillExtras(int fillCount, String viewId, String... extras) {
        String[] segments = new String[fillCount];
        int extrasLength = extras == null ? 0 : extras.length;
        for (int i = 0; i < fillCount; i++) {
            if (i < extrasLength) {
                segments[i] = extras[i];
            } else {
                segments[i] = "";
            }
        }
        return fillExtrasWithId(segments, viewId);
    }

    /**
     * Returns a new array one element longer, with id at index 0 and the entries shifted right by
     * one.
     */
    private static String[] fillExtrasWithId(String[] infoArray, String id) {
        int length = infoArray.length;
        String[] objectArray = new String[length + 1];

        // 1.复制infoArray中的字符串到objectArray
        System.arraycopy(infoArray, 0, objectArray, 1, length);

        objectArray[0] = id;
        return objectArray;
    }
}
