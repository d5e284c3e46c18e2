/*
 * Counts full-screen covers stacked over a live-room fragment, so that the player pauses when the
 * first cover opens and resumes when the last one closes. Calls to addCoverStack and
 * removeCoverStack are expected in pairs. isPlaying remembers whether video was running when the
 * first cover came up, and isPlayerVisible is true only while no cover is counted.
 */
package com.tencent.tme.live.std.shatter;

import com.tencent.tme.live.room.TMESLivePlayerWrapper;
import com.tencent.tme.log.TMELog;

/**
 * 直播竖屏界面相关遮罩栈
 */
public class LiveCoverStack {
    private static final String TAG = "LiveStack";

    /**
     * 层叠数量
     */
    private int counter = 0;

    /**
     * 当前视频是否处于播放状态
     */
    private boolean isPlaying = true;

    private LiveFragment mLiveFragment;

    /**
     * 引用的直播间直播间
     */
    public LiveCoverStack(LiveFragment liveFragment) {
        this.mLiveFragment = liveFragment;
    }

    private LiveFragment getLiveFragment() {
        return mLiveFragment;
    }

    /**
     * 添加一个全屏的区域, 自动暂停播放 counter+1
     */
    public void addCoverStack() {
        counter++;
        TMELog.d(TAG, "addStack counter=" + counter);
        // Only the first cover (0 to 1) pauses; a second add leaves counter at 2 and returns.
        if (counter > 1) {
            return;
        }

        LiveFragment liveFragment = getLiveFragment();
        if (liveFragment != null) {
            // 暂停播放
            pausePlayer(liveFragment);
        }
    }

    /**
     * 去除一个全屏的区域, 如果背后还有其他区域, 不自动播放视频 counter-1
     */
    public void removeCoverStack() {
        // An unmatched remove at zero leaves counter at 0 but still runs the resume and reload
        // branch below.
        if (counter > 0) {
            counter--;
        }
        if (counter == 0) {
            LiveFragment liveFragment = getLiveFragment();
            if (liveFragment != null) {
                if (liveFragment.isUserVisible()) {
                    // 继续播放, 有可能app状态是退到了后台还没回来(isUserVisible==false)
                    resumePlayer(liveFragment);
                    liveFragment.reportEnterRoom();
                }
                // Room data reloads whenever the last cover closes, even while the fragment is not
                // visible.
                liveFragment.loadRoomsData();
            }
        } else {
            TMELog.d(TAG, "removeStack counter=" + counter);
        }

    }

    /**
     * 继续播放
     */
    private void resumePlayer(LiveFragment liveFragment) {
        if (liveFragment == null) {
            return;
        }
        if (!liveFragment.isUserVisible()) {
            return;
        }
        if (isPlaying) {
            liveFragment.resumePlayer();
            TMELog.d(TAG, "removeStack resumePlayer");
        }
        TMELog.d(TAG, "removeStack isPlaying=" + isPlaying);
    }

    /**
     * 暂停播放
     */
    private void pausePlayer(LiveFragment liveFragment) {
        TMESLivePlayerWrapper playerWrapper = liveFragment != null ? liveFragment.getLivePlayerWrapper() : null;
        if (playerWrapper != null) {
            // This state is read before pausing. If playback was already paused or stopped,
            // nothing is paused or reported, and closing the covers will not restart it.
            isPlaying = !playerWrapper.isPauseOrStop();
            if (isPlaying) {
                liveFragment.pausePlayer();
                liveFragment.reportExitRoom();
            }
            TMELog.d(TAG, "addStack isPlaying=" + isPlaying);
        }
    }

    /**
     * 竖屏界面是否可见(没有全屏区域)
     */
    public boolean isPlayerVisible() {
        return this.counter == 0;
    }
}
