/*
 * Entry button for the treasure-box reward that counts how many seconds the user has watched today
 * and reflects the box state. loadData fetches the Reward through HttpRepos.getTreasureBox, and
 * updateReward applies mCount to it and decides whether to show the button and start a one-second
 * Timer. Each tick increments mCount, saves it every third second, updates the reward and posts UI
 * refreshes to the main thread. The count is stored per day in UserInfoPref and reset when the
 * stored date differs from today. Clicking opens a RewardDialog whose progress is pushed on every
 * tick while it is open.
 */
package com.tencent.tme.live.reward;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.common.UserInfoPref;
import com.tencent.tme.live.framework.model.Reward;
import com.tencent.tme.live.framework.tools.DateUtil;
import com.tencent.tme.live.framework.tools.ImageLoaderUtil;
import com.tencent.tme.live.framework.tools.NoDoubleClickUtils;
import com.tencent.tme.live.framework.tools.ScreenUtil;
import com.tencent.tme.live.framework.view.base.TMESwitchView;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.tools.DeviceUtils;

import java.util.Timer;
import java.util.TimerTask;

public class RewardEnterView extends FrameLayout {

    private static final String TAG = "RewardEnterView";
    /**
     * Timer period in milliseconds: one tick per second, so mCount counts seconds.
     */
    private static final int INTERVAL = 1 * 1000;
    private Context mContext;
    private TMESwitchView mEnterView;
    private TextView mRewardTextView;
    private Timer mTimer;
    /**
     * Seconds counted toward the boxes today; written by the timer thread and read on the main
     * thread.
     */
    private int mCount;
    private Reward mReward;
    /**
     * Tick count at which counting stops, taken from the reward's largest active interval.
     */
    private int mBoxTotalDuration;

    /**
     * Room switch as read by the last loadData; stays false until loadData runs.
     */
    private boolean mLastRewardSwitch = false;
    private TimeCountTask mTimeCountTask;

    private RewardDialog mRewardDialog;


    public RewardEnterView(Context context) {
        super(context);
        init(context);
    }

    public RewardEnterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }


    public void init(Context context) {
        mContext = context;
        initView();
        initCountTime();
    }

    private void initView() {

        int w = DeviceUtils.dip2px(mContext, 46f);
        int h = DeviceUtils.dip2px(mContext, 40f);
        // Fixed size of 46 by 40 dp, converted to pixels for the device.
        this.setLayoutParams(new LayoutParams(w, h));
        View view = LayoutInflater.from(getContext()).inflate(R.layout.tme_reward_view, this);
        mRewardTextView = (TextView) view.findViewById(R.id.text_content);
        ImageLoaderUtil.loadBackground(R.drawable.tmes_img_reward_entrance_text_bg, mRewardTextView);
        mEnterView = view.findViewById(R.id.img_enter);
        // The switch view's own touch toggling is turned off, so its checked look changes only
        // through updateEnterContent.
        mEnterView.setTouchable(false);
        mEnterView.setCheck(false);
        mEnterView.setOnClickListener(new NoDoubleClickUtils.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The dialog opens first; the click report then uses 2 when a box can be claimed,
                // 1 while counting down, and nothing once all boxes are done.
                showRewardDialog();
                if (mReward != null) {
                    if (mReward.hasRecving()) {
                        //可以领取
                        RewardReportInfo.reportTreasureBoxEntryClick(2);
                    } else {
                        if (!mReward.isFinished()) {
                            //倒计时中。没有结束
                            RewardReportInfo.reportTreasureBoxEntryClick(1);
                        }
                    }
                }
            }
        });
    }


    private void initCountTime() {
        String yesterday = UserInfoPref.getRewardDate();
        String today = DateUtil.getCurrentYMD();
        // A stored date that differs from today resets the count to 0 and stores today's date, so
        // progress carries across restarts only within one day.
        if (!yesterday.equals(today)) {
            UserInfoPref.saveRewardCountTime(0);
            UserInfoPref.saveRewardDate();
        }
        mCount = UserInfoPref.getRewardCountTime();
        TMELog.d(TAG, "initCountTime:" + mCount);
    }

    private void handleCountDown() {
        // Timer ticks arrive on the Timer's background thread; post moves the view and dialog
        // updates onto the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                updateEnterContent();
                updateRewardDialogProgress();
                updateRewardDialogState();
            }
        });

    }

    private void updateEnterContent() {

        if (mReward == null) {
            finish();
            return;
        }
        if (mReward.hasRecving()) {
            //领取中
            if (mRewardTextView != null) {
                mRewardTextView.setText(R.string.tmes_text_receive);
                mRewardTextView.setTextColor(getResources().getColor(R.color.tmes_color_reward_entrance_title_recv));
            }
            if (mEnterView != null) {
                mEnterView.setCheck(true);
            }
        } else {
            //结束
            if (mReward.isFinished()) {
                finish();
            } else {
                //倒计时中
                if (mRewardTextView != null) {
                    mRewardTextView.setTextColor(getResources().getColor(R.color.tmes_color_reward_entrance_title_normal));
                    // The label shows text the reward builds from the current count.
                    mRewardTextView.setText(mReward.getLastRecvingTimeStr(mCount));
                }
                if (mEnterView != null) {
                    mEnterView.setCheck(false);
                }
            }
        }
    }

    private void showRewardDialog() {

        if (mReward == null) {
            finish();
            return;
        }

        // With a dead activity no dialog is shown and no panel report is sent.
        if (ScreenUtil.isActivityDead(getContext())) return;
        mRewardDialog = new RewardDialog(this, mReward);
        mRewardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the reference on dismiss or cancel stops tick updates from reaching a
                // closed dialog.
                mRewardDialog = null;
            }
        });
        mRewardDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mRewardDialog = null;
            }
        });
        mRewardDialog.setProgress(mReward.getProgress(mCount), mCount);
        mRewardDialog.show();
        RewardReportInfo.reportTreasureBoxPlaneShow();

    }

    private void updateRewardDialogProgress() {

        if (mRewardDialog != null) {
            mRewardDialog.setProgress(mReward.getProgress(mCount), mCount);
        }

    }

    private void updateRewardDialogState() {

        if (mRewardDialog != null) {
            mRewardDialog.updateBoxListState();
        }
    }

    public boolean getLastRewardSwitch() {
        return mLastRewardSwitch;
    }


    public void loadData() {
        //最新宝箱开关状态  true 打开 false :关闭
        mLastRewardSwitch = Globals.getGlobalConfigSafe().getRoomConfigs().rewardSwitchOpen;
        if (mLastRewardSwitch) {
            TMELog.d(TAG, "loadData....");
            // When the fetch yields null but a reward is already held, the old reward is applied
            // again so the button keeps its state; with no reward at all nothing happens.
            HttpRepos.getTreasureBox(reward -> {
                if (reward != null) {
                    mReward = reward;
                    updateReward();
                } else {
                    if (mReward != null) {
                        updateReward();
                    }
                }
            });
        }
    }

    private void updateReward() {
        mReward.updateState(mCount);
        mBoxTotalDuration = mReward.getMaxActiveInterval();

        if (mRewardDialog != null) {
            mRewardDialog.updateReward(mReward);
        }

        handleCountDown();

        // A finished reward hides the button and stops the timer before any show or report.
        if (mReward.isFinished()) {
            finish();
            return;
        }

        // When isCountEnd holds for the current count the timer is stopped and the button only
        // shown; otherwise counting starts, but only if show succeeded.
        if (mReward.isCountEnd(mCount)) {
            //倒计时已经冲过
            stopCount();
            if (show()) {
                reportShow();
            }
        } else {
            if (show()) {
                reportShow();
                startCount();
            }
        }
    }

    public void finish() {
        hide();
        stopCount();
    }

    public void pauseAndHide() {
        //暂停
        if (mTimeCountTask != null) {
            // Pausing keeps the Timer firing; ticks return early and mCount stays put until
            // resumeAndShow clears the flag.
            mTimeCountTask.setPause(true);
        }
        hide();
    }

    public void hide() {

        setVisibility(View.GONE);

    }

    /**
     * Shows the button only for a held reward with the room switch open, exactly four boxes and
     * not all finished; the return value tells callers whether to report and start counting.
     */
    public boolean show() {
        if (mReward == null) {
            return false;
        }
        //开关关闭
        if (!Globals.getGlobalConfigSafe().getRoomConfigs().rewardSwitchOpen) {
            return false;
        }

        if (mReward.boxList.size() != 4) {
            //宝箱数量不对
            return false;
        }

        //宝箱已经领完
        if (mReward.isFinished()) {
            return false;
        }

        setVisibility(View.VISIBLE);
        return true;
    }

    public void reportShow() {

        if (mReward.hasRecving()) {
            //可领取
            RewardReportInfo.reportTreasureBoxEntryShow(2);
        } else {
            if (!mReward.isFinished()) {
                RewardReportInfo.reportTreasureBoxEntryShow(1);
            }
        }
    }

    public void resumeAndShow() {

        // Counting resumes only when show succeeds; otherwise the paused task keeps skipping ticks
        // while the view stays hidden.
        if (show()) {
            //继续
            if (mTimeCountTask != null) {
                mTimeCountTask.setPause(false);
            }

        }

    }

    public void release() {
        stopCount();
    }


    /**
     * 开始倒计时
     */
    private void startCount() {
        // stopCount nulls both fields first, so a fresh Timer and task are created each time; a
        // cancelled Timer or TimerTask cannot be scheduled again.
        stopCount();
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimeCountTask == null) {
            mTimeCountTask = new TimeCountTask();
        }
        mTimer.schedule(mTimeCountTask, INTERVAL, INTERVAL);
    }

    /**
     * 停止倒计时
     */
    private void stopCount() {
        if (mTimer != null) {
            // purge then cancel discards queued tasks and ends the timer thread; cancelling the
            // task as well keeps it from running again.
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimeCountTask != null) {
            mTimeCountTask.cancel();
            mTimeCountTask = null;
        }
    }

    /**
     * 计时器
     */
    private class TimeCountTask extends TimerTask {

        private boolean isPause = false;
        /**
         * mCount is saved when divisible by 3, for example at 3, 6 and 9 seconds, so at most two
         * counted seconds are lost if the process ends between saves.
         */
        private final static int SAVE_TIME = 3;

        public void setPause(boolean isPause) {
            this.isPause = isPause;
        }

        @Override
        public void run() {
            if (isPause) {
                TMELog.d(TAG, "count is pause!!!");
                return;
            }

            if (mReward == null) {
                finish();
                return;
            }

            mCount++;

            if (mCount % SAVE_TIME == 0) {
                //每3秒存储一次
                UserInfoPref.saveRewardCountTime(mCount);
            }
            mReward.updateState(mCount);

            handleCountDown();

            //超过宝箱最大的间隔时间了
            if (mCount >= mBoxTotalDuration) {
                TMELog.d(TAG, "count is stop!!!");
                UserInfoPref.saveRewardCountTime(mCount);
                stopCount();
            }
        }
    }

}
