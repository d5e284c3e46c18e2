/*
 * Hosts the Pop TV fragment in a landscape activity and reports how long the user stays. One
 * report is sent at creation with count 0, then one per tick of a shared timer with a count that
 * goes up by one. The timer handler is added in onCreate and removed in onDestroy, and the
 * fragment receives this activity's intent.
 */
package com.tencent.tme.live.poptv;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.clock.TMESTimerTask;
import com.tencent.tme.live.framework.clock.TimerHandler;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.common.TMEBaseActivity;
import com.tencent.tme.live.framework.report.ReportBiz;
import com.tencent.tme.live.poptv.shatters.PopTVFragment;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.notch.core.NotchProperty;

/**
 * Pop Tv小窗的承载播放器容器
 */
public class TMESPopTvActivity extends TMEBaseActivity {
    private static final String TAG = "TMESPopTvActivity";

    //活动心跳的间隔时长
    private final int interval = Globals.getGlobalConfigSafe().getSDKConfigs().popTimerInterval;
    //上报次数计数器
    private int reportCount = 0;
    private final TimerHandler timerHandler = new TimerHandler(interval) {
        @Override
        public void onInterval(int timeMS) {
            // Incremented before reporting, so the first tick reports 1 after the 0 sent in
            // onCreate.
            reportCount++;
            //每个心跳间隔进行一次上报
            ReportBiz.reportPopStayTime(reportCount, timeMS);
        }

        @Override
        public void onFinish(int timeMS) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 26 exactly, no orientation is requested; every other version is forced to sensor
        // landscape.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        ReportBiz.reportPopStayTime(0, interval);
        // The shared timer holds this handler until onDestroy removes it, so the two calls must
        // stay paired.
        TMESTimerTask.getInstance().addTimerHandler(timerHandler);

        PopTVFragment popTVFragment = new PopTVFragment();
        popTVFragment.setIntent(this.getIntent());
        addFragment(R.id.pop_tv_container, popTVFragment);

        setBottomBarStatus();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tmes_poptv_main_container;
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the given enter and exit animations replace the default
        // transition.
        overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
    }

    @Override
    public void onStop() {
        TMELog.d(TAG, "onStop");

        super.onStop();
    }

    @Override
    public void onDestroy() {
        TMELog.d(TAG, "onDestroy");
        super.onDestroy();
        // Reset along with the handler removal, so the count starts again from 0.
        reportCount = 0;
        TMESTimerTask.getInstance().removeTimerHandler(timerHandler);
    }

    @Override
    protected void adapterNotchUI(NotchProperty property) {

    }
}
