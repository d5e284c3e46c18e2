/*
 * Throttles user actions with static timestamps. The isDoubleClick variants and SafeClickListener
 * share one last-click time for every caller, while isChatNormal keeps a separate last-send time
 * checked against the configured chat cooldown.
 */
package com.tencent.tme.live.framework.tools;

import android.content.Context;
import android.view.View;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.log.TMELog;

/**
 * @Description : 防止重复点击
 */
public class NoDoubleClickUtils {
    private static final int SPACE_TIME = 500;

    /**
     * Shared by all click checks in the process, so a tap on one view can block a tap on another
     * view within the window.
     */
    private static long lastClickTime;
    private static long lastSendTime;


    public static boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        boolean isClick2;
        // Math.abs means a clock moved backwards by less than the window also counts as a double
        // click.
        if (Math.abs(currentTime - lastClickTime) <= SPACE_TIME) {
            isClick2 = true;
        } else {
            isClick2 = false;
        }

        // Updated even when a double click is reported, so steady taps less than 500 ms apart keep
        // being rejected.
        lastClickTime = currentTime;
        return isClick2;
    }

    public static boolean isDoubleClick(int space_time) {
        long currentTime = System.currentTimeMillis();
        boolean isClick2;
        if (Math.abs(currentTime - lastClickTime) <= space_time) {
            isClick2 = true;
        } else {
            isClick2 = false;
        }

        lastClickTime = currentTime;
        return isClick2;
    }

    /**
     * 判断用户聊天是不是频繁
     */
    public static boolean isChatNormal(Context context) {
        int periodSecond = Globals.getGlobalConfigSafe().getSDKConfigs().chatCd * 1000;
        long currentTime = System.currentTimeMillis();
        // diff is the cooldown time still left, in milliseconds. With chatCd 3, a send 1200 ms
        // after the last gives 1800, which becomes 1 and blocks; 2500 ms gives 500, which
        // truncates to 0 and is allowed.
        long diff = periodSecond - Math.abs(currentTime - lastSendTime);
        int isSendFrequently = (diff <= 0) ? 0 : (int) diff / 1000;

        TMELog.d("isSendFrequently:" + isSendFrequently
                + ",diff:" + diff
                + ",lastClickTime:" + lastClickTime
                + ",currentTime:" + currentTime
                + "->periodSecond:" + periodSecond);

        if (isSendFrequently > 0) {
            ToastUtil.show(context.getResources().getString(R.string.tmes_text_chat_frequently));
            return false;
        }
        // Only accepted sends restart the cooldown; a blocked attempt leaves lastSendTime
        // unchanged.
        lastSendTime = currentTime;
        return true;
    }

    public static abstract class SafeClickListener implements View.OnClickListener {
        private int period = SPACE_TIME;

        public SafeClickListener() {

        }

        public SafeClickListener(int period) {
            this.period = period;
        }

        @Override
        public final void onClick(View v) {
            if (NoDoubleClickUtils.isDoubleClick(period)) {
                return;
            }
            onSafeClick(v);
        }

        public abstract void onSafeClick(View v);
    }
}
