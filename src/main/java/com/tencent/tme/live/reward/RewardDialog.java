/*
 * Builds the treasure-box dialog from a Reward. updateReward inflates one clickable row per box,
 * and updateBoxListState paints each row's state label from its box status. recvBox sends a claim
 * for a receivable box. On success, the callback marks the box in mReward, repaints the rows,
 * shows a result panel with the gifts and asks the entry view to reload. Rows and mReward.boxList
 * must stay index-aligned, since row i is painted from box i.
 */
package com.tencent.tme.live.reward;

import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.model.Reward;
import com.tencent.tme.live.framework.tools.DateUtil;
import com.tencent.tme.live.framework.tools.ImageLoaderUtil;
import com.tencent.tme.live.framework.tools.NoDoubleClickUtils;
import com.tencent.tme.live.framework.tools.ToastUtil;
import com.tencent.tme.live.framework.view.base.BaseDialog;
import com.tencent.tme.live.framework.view.base.TMEImageView;
import com.tencent.tme.live.framework.view.dialog.TMESBizResultPanelAble;
import com.tencent.tme.log.TMELog;

/**
 * 宝箱弹窗：四个宝箱及其状态、观看进度；点击可领取的宝箱向服务器领取并展示结果面板
 */
public class RewardDialog extends BaseDialog {
    private static final String TAG = "RewardDialog";
    /**
     * Progress resolution: a fraction of 0.35 becomes 350 of 1000.
     */
    private static final int PROGRESS_MAX = 1000;

    private final RewardEnterView mEnterView;
    private Reward mReward;
    private LinearLayout mBoxList;
    private ProgressBar mProgressBar;
    private TextView mCountText;

    public RewardDialog(RewardEnterView enterView, Reward reward) {
        super(enterView.getContext(), R.style.TMESTipsDialog);
        mEnterView = enterView;
        setLayout(R.layout.tmes_reward_dialog, null);
        // A ColorDrawable of 0 is fully transparent, so only the layout's own shape shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mBoxList = (LinearLayout) findViewById(R.id.reward_box_list);
        mProgressBar = (ProgressBar) findViewById(R.id.reward_progress);
        mProgressBar.setMax(PROGRESS_MAX);
        mCountText = (TextView) findViewById(R.id.reward_count);
        findViewById(R.id.reward_close).setOnClickListener(v -> dismiss());
        // updateReward runs last because it needs mBoxList already found.
        updateReward(reward);
    }

    /**
     * @param progress 0..1, from Reward.getProgress
     * @param countSec 今日已观看秒数
     */
    public void setProgress(float progress, int countSec) {
        // For example, 0.5 gives 500; the ProgressBar clamps anything outside 0..PROGRESS_MAX.
        mProgressBar.setProgress((int) (progress * PROGRESS_MAX));
        // Seconds become milliseconds for DateUtil.getMMSS: 95 seconds passes 95000.
        mCountText.setText(getContext().getString(R.string.tmes_text_reward_watched, DateUtil.getMMSS(countSec * 1000L)));
    }

    public void updateReward(Reward reward) {
        mReward = reward;
        // Old rows are dropped so the rows match the new box list one to one.
        mBoxList.removeAllViews();
        for (int i = 0; i < reward.boxList.size(); i++) {
            final Reward.Box box = reward.boxList.get(i);
            // index is 1-based and used only for the click report.
            final int index = i + 1;
            View item = LayoutInflater.from(getContext()).inflate(R.layout.tmes_reward_box_item, mBoxList, false);
            ImageLoaderUtil.displayImage(box.icon, (TMEImageView) item.findViewById(R.id.reward_box_icon));
            ((TextView) item.findViewById(R.id.reward_box_name)).setText(box.name);
            item.setOnClickListener(new NoDoubleClickUtils.SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    RewardReportInfo.reportTreasureBoxClick(index, String.valueOf(box.status));
                    // Only a receivable box sends a request; an unreceivable box shows its gift
                    // tip, and a received box only reports the click.
                    if (box.status == Reward.Box.STATE_RECVING) {
                        recvBox(box);
                    } else if (box.status == Reward.Box.STATE_UNRECV) {
                        ToastUtil.show(box.giftTip);
                    }
                }
            });
            mBoxList.addView(item);
        }
        // State labels are painted in a separate pass, so recvBox can repaint them without
        // rebuilding the rows.
        updateBoxListState();
    }

    public void updateBoxListState() {
        // Bounded by both counts, so a mismatch in length never indexes past either list.
        for (int i = 0; i < mBoxList.getChildCount() && i < mReward.boxList.size(); i++) {
            Reward.Box box = mReward.boxList.get(i);
            TextView state = (TextView) mBoxList.getChildAt(i).findViewById(R.id.reward_box_state);
            if (box.status == Reward.Box.STATE_RECVED) {
                state.setText(R.string.tmes_text_reward_recved);
                state.setBackgroundResource(R.color.tmes_color_reward_box_recved);
            } else if (box.status == Reward.Box.STATE_RECVING) {
                state.setText(R.string.tmes_text_receive);
                state.setBackgroundResource(R.color.tmes_color_reward_box_recving);
            } else {
                // Any status other than received or receivable shows the box's interval text.
                state.setText(box.getIntervalFormatStr());
                state.setBackgroundResource(R.color.tmes_color_reward_box_unrecv);
            }
        }
    }

    private void recvBox(final Reward.Box box) {
        // isNetworking blocks a second request for the same box while one is pending; the callback
        // clears it first on both success and failure.
        if (box.isNetworking) {
            return;
        }
        box.isNetworking = true;
        HttpRepos.recvTreasureBox(box.id, (code, tips, boxId, gifts) -> {
            box.isNetworking = false;
            TMELog.i(TAG, "recvBox code:" + code + ",boxId:" + boxId);
            // On a nonzero code, the server's tips are shown, or a default failure text when they
            // are empty, and the box state is left unchanged.
            if (code != 0) {
                ToastUtil.show(TextUtils.isEmpty(tips) ? getContext().getString(R.string.tmes_text_reward_recv_fail) : tips);
                return;
            }
            // The state is updated by the boxId the server returns, not by the clicked box.
            mReward.updateStateByBoxId(boxId);
            updateBoxListState();
            TMESBizResultPanelAble panel = TMESBizResultPanelAble.get(getContext(), TMESBizResultPanelAble.TEMPLATE_2);
            panel.setTips(tips);
            panel.setInformItem(gifts);
            panel.showPanel();
            RewardReportInfo.reportGiftDetailsShow(boxId, gifts.size(), gifts.size());
            // 领取后按服务器状态刷新入口
            mEnterView.loadData();
        });
    }
}
