/*
 * Keeps playback timestamps for reporting. The player writes the play-start time and the creator
 * writes the creation time. Player state changes choose which report runs: Error reports the
 * failure code, and Playing reports load-to-play and create-to-play durations. release drops only
 * the context, so the timestamps remain.
 */
package com.tencent.tme.live.player.playerview.report;

import android.content.Context;
import android.os.Message;

import com.tencent.tme.live.player.playerview.player.IVideoSource;
import com.tencent.tme.player.TMEPlayerEvent;
import com.tencent.tme.player.TMEPlayerState;

public class VideoReportImpl implements IVideoReport {

    private Context mContext;
    private long mPlayerCreateTime;
    // 请求数据开始时间
    private long mPlayStartTime = 0;
    private String mSourceType;

    @Override
    public void init(Context context,IVideoSource videoSource) {
        mContext = context;
    }

    @Override
    public void release() {
        mContext = null;
    }

    @Override
    public void handlePlayerEvent(TMEPlayerEvent event, Message msg) {

    }

    @Override
    public void handlePlayerState(TMEPlayerState state, Message msg) {
        if (state == TMEPlayerState.Error) {
            // An Error state with no Message is skipped, since the failure code is read from
            // msg.arg1.
            if (msg != null) {
                int errorCode = msg.arg1;
                reportPlayFailed(errorCode);
            }
        } else if (state == TMEPlayerState.Playing) {
            reportLoadToPlayDuration();
            reportCreateToPlayDuration();
        }
    }

    @Override
    public void handlePlayingProgress(long playedTime, int duration) {

    }

    @Override
    public void monitorPlayResult(int result) {

    }

    // 播放失败 上报
    private void reportPlayFailed(int errCode) {

    }

    // 加载到播放
    private void reportLoadToPlayDuration() {

    }

    private void reportCreateToPlayDuration() {

    }

    @Override
    public void updatePlayStartTimestamp(long currentTimeMillis) {
        this.mPlayStartTime = currentTimeMillis;
    }

    @Override
    public void updatePlayerCreateTimestamp(long currentTimeMillis) {
        // The stored creation time starts at 0 and is replaced on each call; the update is skipped
        // only while the stored value is -1.
        if (mPlayerCreateTime != -1) {
            mPlayerCreateTime = currentTimeMillis;
        }
    }
}
