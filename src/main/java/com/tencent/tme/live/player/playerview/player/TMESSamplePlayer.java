/*
 * Plays a room through TMESPlayerComponents, taking the room from an IVideoSource and turning each
 * refusal into a PlayerErrConstants code. bindTMEPlayer has to run before doPlay, because it
 * creates the surface container that doPlay makes visible. setVideoReport has to run before a play
 * gets past its checks, because both play paths stamp the start time on the report.
 * onActivityPaused, onActivityResume and setOfflineMode only flip flags that doPlay and doResume
 * consult. The player's Prepared state triggers start, and its HTTP request events are posted
 * through NetAdapter.
 */
package com.tencent.tme.live.player.playerview.player;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.tencent.tme.live.framework.model.TVChannel;
import com.tencent.tme.live.framework.net.HttpProxyCallback;
import com.tencent.tme.live.framework.net.NetAdapter;
import com.tencent.tme.live.framework.player.TMESPlayerComponents;
import com.tencent.tme.live.player.playerview.report.IVideoReport;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.player.TMEPlayerEvent;
import com.tencent.tme.player.TMEPlayerState;
import com.tencent.tme.player.TMESPlayerRequest;
import com.tencent.tme.player.TMEVideoPlayControlCallback;
import com.tencent.tme.tools.NetUtils;

import org.json.JSONObject;

/**
 * Description：基于直播封装的简单播放器
 */
public class TMESSamplePlayer implements IPlayer {

    private static final String TAG = "SamplePlayer";
    /**
     * Holds the underlying player for the life of this instance; release tears it down.
     */
    private final TMESPlayerComponents mTMESPlayerComponents =
            new TMESPlayerComponents();
    private Context mContext;
    private IVideoSource mVideoSource;
    /**
     * Room from the last doPlay that passed its checks, kept even if playback then failed;
     * doPause, doResume and getCurRoomInfo read it.
     */
    private TVChannel.Room curRoom;
    /**
     * Created by bindTMEPlayer; doPlay dereferences it, so binding must come first.
     */
    private ViewGroup playerSurfaceContainer;
    /**
     * Set only by the activity callbacks; it blocks doPlay and doResume but does not stop a
     * running player itself.
     */
    private boolean isBackgroundState = false;
    /**
     * When true, doPlay refuses with PLAYER_PLAYER_OFFLINE_MODE and doResume returns NORMAL
     * without playing.
     */
    private boolean offlineMode = false;

    private IVideoReport videoReport;

    /**
     * The context feeds the network check in doPlay; init can replace it.
     */
    public TMESSamplePlayer(Context context) {
        this.mContext = context;
        // 默认播放
        offlineMode = false;
    }

    @Override
    public int doPlay() {
        // The checks run in a fixed order, so a backgrounded player in offline mode reports
        // OFFLINE_MODE (-8), not BACKGROUND (-4).
        if (offlineMode) {
            return PlayerErrConstants.PLAYER_PLAYER_OFFLINE_MODE;
        }

        TVChannel.Room room = getRoom();
        if (room == null) {
            return PlayerErrConstants.PLAYER_ROOM_INFO_NULL;
        }

        if (isBackgroundState) {
            return PlayerErrConstants.PLAYER_BACKGROUND;
        }

        if (!NetUtils.isNetworkAvailable(mContext)) {
            return PlayerErrConstants.PLAYER_NETWORK_UNAVAILABLE;
        }

        // curRoom is recorded before the play call, so it is set even when playWithAddress or
        // playWithVid then returns an error.
        playerSurfaceContainer.setVisibility(View.VISIBLE);
        curRoom = room;
        // A non-empty address wins over the vid; a room with an empty address and a set vid falls
        // through to playWithVid(vid, vidType).
        if (!TextUtils.isEmpty(room.address)) {
            return playWithAddress(room.address);
        }
        return playWithVid(room.vid, room.vidType);
    }

    @Override
    public void doPause() {
        TMELog.d(TAG, "pause is called ");
        // Rooms whose type passes Room.isVideoType are stopped rather than paused; with no curRoom
        // the player is paused.
        if (isLiveType()) {
            stopPlayer();
        } else {
            pausePlayer();
        }
    }

    @Override
    public int doResume() {
        // Past this check every path returns NORMAL, including offline mode, where nothing is
        // played.
        if (isBackgroundState) {
            return PlayerErrConstants.PLAYER_BACKGROUND;
        }

        if (offlineMode) {
            return PlayerErrConstants.NORMAL;
        }
        if (isLiveType()) {
            // Such rooms were stopped by doPause, so they are replayed from vid and vidType; a
            // room with an empty vid is not restarted, even if doPlay played it by address.
            if (isValidRoom()) {
                mTMESPlayerComponents.playLive(curRoom.vid, curRoom.vidType);
            }
        } else {
            resumePlayer();
        }
        return PlayerErrConstants.NORMAL;
    }

    private boolean isValidRoom() {
        return curRoom != null && !TextUtils.isEmpty(curRoom.vid);
    }

    @Override
    public void doStop() {
        stopPlayer();
    }

    @Override
    public void bindTMEPlayer(Activity activity, ViewGroup viewContainer, TMEVideoPlayControlCallback victoryPlayerCallback) {
        // Each call adds a new full-size FrameLayout to the container and points the player
        // components at it.
        playerSurfaceContainer = new FrameLayout(viewContainer.getContext());
        viewContainer.addView(playerSurfaceContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mTMESPlayerComponents.init(activity, playerSurfaceContainer, victoryPlayerCallback);
    }

    @Override
    public void setVideoReport(IVideoReport reportImpl) {
        this.videoReport = reportImpl;
    }

    @Override
    public void onActivityResume() {
        // Only the flag changes; restarting playback is left to doPlay or doResume.
        isBackgroundState = false;
    }

    @Override
    public void onActivityPaused() {
        isBackgroundState = true;
    }

    @Override
    public TVChannel.Room getCurRoomInfo() {
        return curRoom;
    }

    @Override
    public void setOfflineMode(boolean enable) {
        this.offlineMode = enable;
    }

    @Override
    public void init(Context context, IVideoSource videoSource) {
        this.mContext = context;
        this.mVideoSource = videoSource;
    }

    @Override
    public void release() {
        // Context, source and both flags are reset, but curRoom, the surface container and the
        // report stay set.
        mTMESPlayerComponents.release();
        mVideoSource = null;
        isBackgroundState = false;
        mContext = null;
        offlineMode = false;
    }

    @Override
    public void handlePlayerEvent(TMEPlayerEvent event, Message msg) {
        // Only HttpRequest events carrying a TMESPlayerRequest in msg.obj are handled. The JSON is
        // posted to the request's host with its params, and the reply goes back to the request's
        // own callback together with that host.
        if (event == TMEPlayerEvent.HttpRequest) {
            Object obj = msg.obj;
            if (obj instanceof TMESPlayerRequest) {
                TMESPlayerRequest tmesRequest = (TMESPlayerRequest) obj;
                NetAdapter.postJson(tmesRequest.host, tmesRequest.params,
                        new HttpProxyCallback() {
                            @Override
                            public void respond(int i, String s, JSONObject jsonObject) {
                                tmesRequest.callback
                                        .onHttpResponse(tmesRequest.host, i, s, jsonObject);
                            }
                        });
            }
        }
    }

    @Override
    public void handlePlayerState(TMEPlayerState state, Message msg) {
        // Start is issued here, once the player reports Prepared.
        if (state == TMEPlayerState.Prepared) {
            mTMESPlayerComponents.start();
        }
    }

    private int playWithVid(String vid, int t) {
        TMELog.i(TAG, "playWithVid, vid:" + vid + ",vidType:" + t);
        // Returns VIDEO_VID_NULL (-2) for an empty vid and PLAYER_NULL (-1) when the components
        // hold no player; only after both checks is the start time stamped and playLive called.
        if (TextUtils.isEmpty(vid)) {
            return PlayerErrConstants.VIDEO_VID_NULL;
        }

        if (mTMESPlayerComponents.getPlayer() == null) {
            return PlayerErrConstants.PLAYER_NULL;
        }

        videoReport.updatePlayStartTimestamp(System.currentTimeMillis());
        mTMESPlayerComponents.playLive(vid, t);
        return PlayerErrConstants.NORMAL;
    }

    private int playWithAddress(String address) {
        TMELog.i(TAG, "playWithAddress, address:" + address);
        // Same checks as playWithVid, with VIDEO_ADDRESS_NULL (-9) for an empty address.
        if (TextUtils.isEmpty(address)) {
            return PlayerErrConstants.VIDEO_ADDRESS_NULL;
        }

        if (mTMESPlayerComponents.getPlayer() == null) {
            return PlayerErrConstants.PLAYER_NULL;
        }

        videoReport.updatePlayStartTimestamp(System.currentTimeMillis());
        mTMESPlayerComponents.playLive(address);
        return PlayerErrConstants.NORMAL;
    }

    private void pausePlayer() {
        mTMESPlayerComponents.pause();
    }

    private void resumePlayer() {
        mTMESPlayerComponents.resume();
    }

    private void stopPlayer() {
        mTMESPlayerComponents.stop();
    }

    private TVChannel.Room getRoom() {
        // Null when no source was given or release cleared it, which doPlay turns into
        // PLAYER_ROOM_INFO_NULL.
        return mVideoSource == null ? null : mVideoSource.getRoom();
    }

    private boolean isLiveType() {
        return curRoom != null && TVChannel.Room.isVideoType(curRoom.type);
    }

    @Override
    public void handlePlayingProgress(long playedTime, int duration) {

    }
}
