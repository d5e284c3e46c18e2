/*
 * Adapts an `ISuperPlayer` from the SuperPlayer SDK to the `ITMESBasePlayer` interface. `init`
 * stores the platform keys. `bindView` initializes the SDK once for all instances, creates a
 * player and its video view, attaches the view and registers listeners. `setDataSource` followed
 * by `prepareAsync` picks a route: direct address, video info cached for the definition, a
 * stream-info request sent out through the control callback, or playback by vid. Every route ends
 * in `playWithVideoInfo`, which restarts the shared player. SDK callbacks become `TMEPlayerState`
 * and `TMEPlayerEvent` notifications, and a one-second timer started on each prepare reports
 * progress, while `mTMESVideoInfoHelper` holds the parsed definitions and the current video info
 * shared by all these paths.
 */
package com.tencent.tmes.player;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.superplayer.api.ISuperPlayer;
import com.tencent.superplayer.api.SuperPlayerFactory;
import com.tencent.superplayer.api.SuperPlayerSDKMgr;
import com.tencent.superplayer.api.SuperPlayerSdkOption;
import com.tencent.superplayer.api.SuperPlayerVideoInfo;
import com.tencent.superplayer.api.TVideoNetInfo;
import com.tencent.superplayer.api.TVideoPlatformInfo;
import com.tencent.superplayer.view.ISPlayerVideoView;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.player.ITMESBasePlayer;
import com.tencent.tme.player.TMEPlayerEvent;
import com.tencent.tme.player.TMEPlayerState;
import com.tencent.tme.player.TMESPlayerRequest;
import com.tencent.tme.player.TMESPlayerRequestCallback;
import com.tencent.tme.player.TMESPlayerSource;
import com.tencent.tme.player.TMESVideoInfo;
import com.tencent.tme.player.TMEVideoPlayControlCallback;
import com.tencent.tme.player.TMEVideoPlayLogCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperPlayer implements ITMESBasePlayer {

    private static final String TAG = "SuperPlayer";

    /**
     * Static, so every instance's `startTimer` and `releaseTimer` serialize on one monitor,
     * although the timer fields themselves belong to each instance.
     */
    private static final Object mTimerLock = new Object();
    /**
     * Used as the host of the outgoing request and as the key the response callback matches on, so
     * both sides depend on this single value.
     */
    private static final String HTTP_GETSTREAMINFO = "core/getStreamInfo";

    /**
     * Holds the definitions parsed from the server response or from SDK net info, plus the chosen
     * video info; `stop` and `release` clear it.
     */
    private final TMESVideoInfoHelper mTMESVideoInfoHelper = new TMESVideoInfoHelper();
    /**
     * Static, so only the first `bindView` of any instance runs `initPlayerSDK`; `release` never
     * resets it.
     */
    private static boolean isInit = false;
    //TX player
    public ISuperPlayer mPlayer = null;
    /**
     * The player's video view as a plain `View`, replaced on every `bindView` and used for
     * attaching, detaching and rebinding the view in `startMediaPlayer`.
     */
    private View videoViewCast;
    /**
     * `vsKey` and `stdNum` come from `init` params 0 and 1 and become the SDK's `appKey` and
     * `sdtfrom`; they are read only during SDK initialization, so changing them after the first
     * `bindView` has no effect.
     */
    private String vsKey = "";
    private String stdNum = "";
    /**
     * Parsed from `init` param 2; it stays 0 when the value is absent or not numeric.
     */
    private int platform = 0;
    private String packageId = "";
    /**
     * Set by `bindView`; until then `startMediaPlayer` does nothing.
     */
    private Context mContext;
    private TMESPlayerSource mPlayerSource;
    private TMEVideoPlayControlCallback mTMESVideoPlayControlCallback;
    private TMEVideoPlayLogCallback mTMESVideoPlayLogCallback;
    /**
     * Reacts only to the stream-info host with code 200 and a non-null body. It parses the body
     * for the current vid, picks the entry matching the source's definition, starts playback and
     * then emits `GetStreamInfoEnd`. Any other outcome is only logged, and no state or event
     * reaches the control callback.
     */
    private final TMESPlayerRequestCallback mTMESPlayerRequestCallback = new TMESPlayerRequestCallback() {
        @Override
        public void onHttpResponse(String host, int retCode, String denyReason, JSONObject vInfo) {
            if (host.equals(HTTP_GETSTREAMINFO)) {
                if (retCode == 200) {
                    if (vInfo != null) {
                        String definition = "";
                        if (mPlayerSource != null) {
                            mTMESVideoInfoHelper.parseTMESVideoInfo(mPlayerSource.vid, mPlayerSource.vidType, mPlayerSource.sourceType, vInfo);
                            definition = mPlayerSource.definition;
                        }
                        // Without a source the lookup runs with an empty definition; a null result
                        // is just logged by `playWithVideoInfo`.
                        TMESVideoInfo videoInfo = mTMESVideoInfoHelper.getVideoInfoByDefinition(definition);
                        playWithVideoInfo(videoInfo);
                        // Emitted after the play attempt whether or not anything could be played.
                        onEventCallback(TMEPlayerEvent.GetStreamInfoEnd);
                    } else {
                        TMELog.e(TAG, "getStreamInfo failed or empty!");
                    }
                } else {
                    TMELog.e(TAG, "getStreamInfo failed : " + retCode);
                }
            }

        }
    };
    /**
     * Both timer fields are replaced and cleared only while holding `mTimerLock`.
     */
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * Definition seen at the previous prepare of a `TX_CLOUD` video. It starts as null, so the
     * first prepare never reports a switch.
     */
    private String mLastDefinition = null;

    /**
     * Turns the video info into SDK form through the helper; a null conversion is skipped without
     * a log, while a null input is logged.
     */
    private void playWithVideoInfo(TMESVideoInfo videoInfo) {

        if (videoInfo != null) {
            SuperPlayerVideoInfo superPlayerVideoInfo = mTMESVideoInfoHelper.createSuperVideoInfo(videoInfo);
            if (superPlayerVideoInfo != null) {
                startMediaPlayer(superPlayerVideoInfo);
            }
        } else {
            TMELog.e(TAG, "playWithVideoInfo failed !");
        }
    }


    /**
     * Needs a player, the context from `bindView` and video info, otherwise it does nothing.
     * Stopping and resetting first lets the one player instance be reused for a new source or
     * definition. It then opens at position 0 and starts immediately, so each call plays from the
     * beginning.
     */
    private void startMediaPlayer(SuperPlayerVideoInfo superPlayerVideoInfo) {
        if (mPlayer != null && mContext != null && superPlayerVideoInfo != null) {
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.setXYaxis(0);
            if (videoViewCast != null && videoViewCast instanceof ISPlayerVideoView) {
                mPlayer.updatePlayerVideoView((ISPlayerVideoView) videoViewCast);
            }
            mPlayer.openMediaPlayer(mContext, superPlayerVideoInfo, 0L);
            mPlayer.start();
        }
    }

    @Override
    public void init(String... params) {
        // Missing trailing params keep the previous values. For example, `init("k", "s", "x")`
        // sets `vsKey` to "k" and `stdNum` to "s", sets `platform` to 0 because "x" is not
        // numeric, and leaves `packageId` unchanged.
        if (params == null) return;

        if (params.length > 0) {
            vsKey = params[0];
        }

        if (params.length > 1) {
            stdNum = params[1];
        }

        if (params.length > 2) {
            try {
                platform = Integer.parseInt(params[2]);
            } catch (NumberFormatException e) {
                platform = 0;
                e.printStackTrace();
            }
        }

        if (params.length > 3) {
            packageId = params[3];

        }

    }

    private void onLogCallback(String tag, String message) {
        if (mTMESVideoPlayLogCallback != null) {
            mTMESVideoPlayLogCallback.onLog(tag, message);
        }
    }

    /**
     * Any exception is printed and swallowed; `bindView` sets `isInit` afterwards regardless, so
     * initialization is not attempted again.
     */
    private void initPlayerSDK(Activity activity) {
        try {
            SuperPlayerSdkOption option = SuperPlayerSdkOption.option();
            option.beaconQimei36 = UUID.randomUUID().toString();
            SuperPlayerSDKMgr.initSDK(activity.getApplicationContext(), platform, null, option);
            // Registered only during the one-time SDK init, so SDK logs go to the instance that
            // was bound first. The weak reference lets that instance be collected, after which
            // messages are dropped.
            SuperPlayerSDKMgr.setOnLogListener(new PlayLogListener(this));
            TVideoPlatformInfo tVideoPlatformInfo = new TVideoPlatformInfo.Builder()
                    .pkgName(activity.getPackageName())
                    .platform(platform)
                    .sdtfrom(stdNum)
                    .appKey(vsKey)
                    .build();
            SuperPlayerSDKMgr.registerTVideoPlatformInfo(tVideoPlatformInfo);
            TMELog.e(TAG, "initPlayerSDK is called !");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void bindView(Activity activity, ViewGroup viewContainer) {
        if (activity == null || viewContainer == null) {
            TMELog.e(TAG, "bindView failed because activity or viewContainer is null");
            return;
        }
        // The check and the set are not synchronized, so calls are expected on one thread.
        if (!isInit) {
            initPlayerSDK(activity);
            isInit = true;
        }
        mContext = activity;
        // Rebinding fully releases the previous player before a new one is created, which stops
        // any current playback.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
        ISPlayerVideoView mVideoView = SuperPlayerFactory.createPlayerVideoView(activity, false);
        mPlayer = SuperPlayerFactory.createMediaPlayer(activity, 1, mVideoView);
        videoViewCast = (View) mVideoView;
        // Listeners are registered only in this branch; if the new view were already a child, the
        // new player would get no listeners.
        if (!isAttached(viewContainer, videoViewCast)) {
            viewContainer.addView(videoViewCast);
            initListeners();
        }

    }

    /**
     * A null view counts as not attached, and only direct children of the container are found.
     */
    private boolean isAttached(ViewGroup viewContainer, View view) {
        if (view == null) return false;
        return viewContainer.indexOfChild(view) != -1;
    }

    /**
     * Only stores the source; nothing is loaded until `prepareAsync`.
     */
    @Override
    public void setDataSource(TMESPlayerSource source) {
        mPlayerSource = source;
    }

    @Override
    public void prepareAsync() {

        // The control callback is required too, because the `TX_CLOUD` stream request is delivered
        // through it as an `HttpRequest` event. Missing either one returns silently.
        if (mTMESVideoPlayControlCallback == null || mPlayerSource == null) {
            return;
        }

        // Order matters: a non-empty address wins over everything, even for a `TX_VIDEO` source,
        // and cached info is tried next. With no cache and a `vidType` other than 1 or 2, nothing
        // is played.
        if (handleAddressPlay()) return;

        // Info parsed earlier for the same definition skips a new server request; after `stop` or
        // `release` clears the helper, a `TX_CLOUD` source is fetched again.
        TMESVideoInfo videoInfo = mTMESVideoInfoHelper.getVideoInfoByDefinition(mPlayerSource.definition);
        if (videoInfo != null) {
            playWithVideoInfo(videoInfo);
            TMELog.d(TAG, "prepareAsync playWithVideoInfo cache PlayerSourceType:" + mPlayerSource.vidType + ",videoInfoSourceType:" + videoInfo.sourceType);
            return;
        }
        if (mPlayerSource.vidType == Constants.VidType.TX_CLOUD) {
            TMELog.d(TAG, "prepareAsync playWithTXCloudVideoInfo to get url");
            getVideoInfoFromServer();
        } else if (mPlayerSource.vidType == Constants.VidType.TX_VIDEO) {
            TMELog.d(TAG, "prepareAsync playWithTXVideoInfo with vid");
            playTxVideo();
        }
    }

    /**
     * Builds info from the vid only, without an address, using the FLV default format.
     */
    private void playTxVideo() {
        TMESVideoInfo tmesVideoInfo = new TMESVideoInfo();
        tmesVideoInfo.vid = mPlayerSource.vid;
        tmesVideoInfo.vidType = mPlayerSource.vidType;
        tmesVideoInfo.definition = mPlayerSource.definition;
        tmesVideoInfo.sourceType = mPlayerSource.sourceType;
        tmesVideoInfo.format = Constants.URL_TYPE_DEF;
        playWithVideoInfo(tmesVideoInfo);
    }

    /**
     * Address playback is tagged `TX_CLOUD` whatever the source's `vidType` is, and returns true
     * so `prepareAsync` stops here.
     */
    private boolean handleAddressPlay() {
        if (mPlayerSource == null) return false;
        //直接按地址播放
        if (!TextUtils.isEmpty(mPlayerSource.addr)) {
            TMESVideoInfo tmesVideoInfo = new TMESVideoInfo();
            tmesVideoInfo.format = Constants.URL_TYPE_DEF;
            tmesVideoInfo.definition = mPlayerSource.definition;
            tmesVideoInfo.addr = mPlayerSource.addr;
            tmesVideoInfo.vidType = Constants.VidType.TX_CLOUD;
            tmesVideoInfo.sourceType = mPlayerSource.sourceType;
            playWithVideoInfo(tmesVideoInfo);
            return true;
        }
        return false;
    }

    /**
     * Sends no HTTP itself: the request goes out in `Message.obj` with an `HttpRequest` event, and
     * a response arrives only if the receiver invokes `request.callback`. On a `JSONException`
     * nothing is sent.
     */
    private void getVideoInfoFromServer() {
        TMESPlayerRequest request = new TMESPlayerRequest();
        request.host = HTTP_GETSTREAMINFO;
        request.callback = mTMESPlayerRequestCallback;
        JSONObject params = new JSONObject();
        try {
            params.put("vid", mPlayerSource.vid);
            request.params = params;
            //请求获取直播流信息
            Message message = Message.obtain();
            message.obj = request;
            onEventCallback(TMEPlayerEvent.HttpRequest, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Duration in milliseconds from the SDK, or 0 when no player is bound.
     */
    @Override
    public long getFileDuration() {
        if (mPlayer != null) {
            return mPlayer.getDurationMs();
        }
        return 0;
    }


    @Override
    public void setVolume(float volume) {
        // volume is not applied
    }

    /**
     * A null source or definition is ignored. For `TX_VIDEO`, the SDK switches in place and the
     * helper records the chosen info. Any other type reopens playback from position 0 with the new
     * info, and sources with an address are ignored. In both branches, a definition that the
     * helper does not know is ignored and leaves the current source unchanged.
     */
    @Override
    public void switchDefinition(TMESPlayerSource source) {
        if (source == null || source.definition == null) {
            return;
        }
        if (source.vidType == Constants.VidType.TX_VIDEO) {
            if (mPlayer != null) {
                TMESVideoInfo videoInfo = mTMESVideoInfoHelper.getVideoInfoByDefinition(source.definition);
                if (videoInfo != null) {
                    setDataSource(source);
                    mTMESVideoInfoHelper.setPlayVideoInfo(videoInfo);
                    mPlayer.switchDefinition(source.definition, 0);
                }
            }
        } else {
            if (TextUtils.isEmpty(source.addr)) {
                TMESVideoInfo videoInfo = mTMESVideoInfoHelper.getVideoInfoByDefinition(source.definition);
                if (videoInfo != null) {
                    setDataSource(source);
                    TMELog.d(TAG, "switchDefinition level:" + videoInfo.videoQualityLevel);
                    playWithVideoInfo(videoInfo);
                }
            }
        }

    }


    @Override
    public TMESVideoInfo getPlayVideoInfo() {
        // Returns the helper's field directly, so the caller sees the same object the helper
        // holds.
        return mTMESVideoInfoHelper.mPlayerTMESVideoInfo;
    }

    @Override
    public List<TMESVideoInfo> getVideoInfoList() {
        return mTMESVideoInfoHelper.getVideoInfoList();
    }

    @Override
    public void pause() {
        if (mPlayer == null) return;
        mPlayer.pause();
    }


    /**
     * Returns -1 when no player is bound and 0 after starting one.
     */
    @Override
    public int play() {
        if (mPlayer == null) return -1;
        mPlayer.start();
        return 0;
    }

    @Override
    public void resume() {
        if (mPlayer == null) return;
        mPlayer.start();
    }

    @Override
    public void seek(int timeMs) {
        if (mPlayer == null) return;
        mPlayer.seekTo(timeMs);
    }

    @Override
    public void setVideoControlCallback(TMEVideoPlayControlCallback controlCallback) {
        mTMESVideoPlayControlCallback = controlCallback;
    }

    @Override
    public void setVideoLogCallback(TMEVideoPlayLogCallback controlCallback) {
        mTMESVideoPlayLogCallback = controlCallback;
    }

    /**
     * The timer is cancelled first so its task stops polling the player being released. The view
     * stays in its container until `unBindView`, and the SDK stays initialized.
     */
    @Override
    public void release() {
        releaseTimer();
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
        mTMESVideoInfoHelper.release();
    }


    /**
     * Keeps the player and the progress timer but clears the helper, so a later `prepareAsync`
     * cannot reuse cached info.
     */
    @Override
    public void stop() {
        if (mPlayer == null) return;
        mPlayer.stop();
        mTMESVideoInfoHelper.release();
    }

    /**
     * Only detaches the view; the player is left untouched.
     */
    @Override
    public void unBindView(Activity activity, ViewGroup viewContainer) {
        if (viewContainer != null && isAttached(viewContainer, videoViewCast)) {
            viewContainer.removeView(videoViewCast);
        }
    }

    /**
     * Maps SDK info codes to events; codes 111 and 3 both become `SwitchDefinitionEnd`, and code 0
     * becomes `Unkown`, which is still forwarded. Any other code yields null, which
     * `onEventCallback` drops.
     */
    private TMEPlayerEvent getEvent(int event) {

        if (event == 0) {
            return TMEPlayerEvent.Unkown;
        } else if (event == 105) {
            return TMEPlayerEvent.FirstFrameRendered;
        } else if (event == 112) {
            return TMEPlayerEvent.BufferingStart;
        } else if (event == 113) {
            return TMEPlayerEvent.BufferingEnd;
        } else if (event == 123) {
            return TMEPlayerEvent.ReachHLSAdTag;
        } else if (event == 108) {
            return TMEPlayerEvent.OneLoopComplete;
        } else if (event == 111) {
            return TMEPlayerEvent.SwitchDefinitionEnd;
        } else if (event == 3) {
            return TMEPlayerEvent.SwitchDefinitionEnd;
        } else if (event == 200) {
            return TMEPlayerEvent.RefreshPlayerEnd;
        } else if (event == 206) {
            return TMEPlayerEvent.DownloadProgressUpdate;
        } else if (event == 251) {
            return TMEPlayerEvent.DownloadError;
        }
        return null;
    }

    private void onStateCallback(TMEPlayerState type) {
        onStateCallback(type, null);
    }

    /**
     * Forwarded only when a control callback is set; `extra` may be null.
     */
    private void onStateCallback(TMEPlayerState type, Message extra) {
        if (mTMESVideoPlayControlCallback != null) {
            mTMESVideoPlayControlCallback.onState(type, extra);
        }
    }


    private void onEventCallback(TMEPlayerEvent type) {
        onEventCallback(type, null);
    }

    /**
     * A null event is dropped here, so unmapped SDK info codes never reach the callback.
     */
    private void onEventCallback(TMEPlayerEvent type, Message extra) {
        if (mTMESVideoPlayControlCallback != null && type != null) {
            mTMESVideoPlayControlCallback.onEvent(type, extra);
        }
    }

    /**
     * Carries the current video info's `desc` in `obj`, or is null when there is no current info
     * or no `desc`.
     */
    private Message getSwitchDefinitionMsg() {
        TMESVideoInfo videoInfo = mTMESVideoInfoHelper.mPlayerTMESVideoInfo;
        if (videoInfo != null && videoInfo.desc != null) {
            Message extra = Message.obtain();
            extra.obj = videoInfo.desc;
            return extra;
        }

        return null;
    }

    /**
     * Reports a switch only for `TX_CLOUD` info and only when the definition changed since the
     * last prepare. For example, preparing "hd" with `mLastDefinition` null sends nothing and
     * stores "hd"; after switching to "sd", the next prepare finds "hd" differs from "sd", sends
     * `SwitchDefinitionEnd` with the `desc`, and stores "sd".
     */
    private void handleTxCloudDefinition() {
        TMESVideoInfo videoInfo = mTMESVideoInfoHelper.mPlayerTMESVideoInfo;
        if (videoInfo != null && videoInfo.vidType == Constants.VidType.TX_CLOUD) {
            //切换码率成功
            if (mLastDefinition != null && !mLastDefinition.equals(videoInfo.definition)) {
                onEventCallback(TMEPlayerEvent.SwitchDefinitionEnd, getSwitchDefinitionMsg());
            }
            mLastDefinition = videoInfo.definition;
        }
    }

    private void initListeners() {
        if (mPlayer == null) return;
        // The SDK's definition list and current definition are converted into the helper's list,
        // which later feeds `getVideoInfoList`, the cached lookup in `prepareAsync` and
        // `switchDefinition`. `GetStreamInfoEnd` is emitted even when no source is set.
        mPlayer.setOnTVideoNetInfoUpdateListener(new ISuperPlayer.OnTVideoNetInfoUpdateListener() {
            @Override
            public void onTVideoNetInfoUpdate(ISuperPlayer mediaPlayer, TVideoNetInfo tVideoNetInfo) {
                TMELog.d(TAG, "onTVideoNetInfoUpdate ... tVideoNetInfo=" + tVideoNetInfo);
                ArrayList<TVideoNetInfo.DefinitionInfo> list = tVideoNetInfo.getDefinitionList();
                TVideoNetInfo.DefinitionInfo info = tVideoNetInfo.getCurrentDefinition();
                if (mPlayerSource != null) {
                    mTMESVideoInfoHelper.covertSuperToTMESVideoInfoList(mPlayerSource.vid, mPlayerSource.vidType, mPlayerSource.sourceType, list, info);
                }
                onEventCallback(TMEPlayerEvent.GetStreamInfoEnd);

            }
        });

        // The order is: report `Prepared`, check for a cloud definition switch, then restart the
        // progress timer.
        mPlayer.setOnVideoPreparedListener(new ISuperPlayer.OnVideoPreparedListener() {
            @Override
            public void onVideoPrepared(ISuperPlayer mediaPlayer) {
                //准备播放成功
                onStateCallback(TMEPlayerState.Prepared);
                handleTxCloudDefinition();
                startTimer();
            }
        });

        mPlayer.setOnCompletionListener(new ISuperPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(ISuperPlayer mediaPlayer) {
                //播放完毕
                onStateCallback(TMEPlayerState.Complete);
            }
        });

        // The error state reaches the callback only when `detailCode` is non-zero, carried in
        // `arg1`; `what` and `extra` are only logged.
        mPlayer.setOnErrorListener(new ISuperPlayer.OnErrorListener() {
            @Override
            public boolean onError(ISuperPlayer mediaPlayer, int what, int extra, int detailCode, String msg) {
                TMELog.e(TAG, "setOnErrorListener onError..." + what + " what " + extra);
                if (detailCode != 0) {
                    Message extraMessage = Message.obtain();
                    extraMessage.arg1 = detailCode;
                    onStateCallback(TMEPlayerState.Error, extraMessage);
                }
                TMELog.e(TAG, "视频播放失败(" + what + ", " + extra + ")" + detailCode);
                return false;
            }
        });

        mPlayer.setOnSeekCompleteListener(new ISuperPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(ISuperPlayer mediaPlayer) {
                //快进、快退完毕
                onEventCallback(TMEPlayerEvent.SeekingEnd);
            }
        });

        // Every info code passes through `getEvent`; a definition switch also carries the `desc`
        // message.
        mPlayer.setOnInfoListener(new ISuperPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(ISuperPlayer mediaPlayer, int type, long value, long extraValue, Object extraObject) {
                TMEPlayerEvent tmesPlayerEvent = getEvent(type);

                if (TMEPlayerEvent.SwitchDefinitionEnd.equals(tmesPlayerEvent)) {
                    onEventCallback(tmesPlayerEvent, getSwitchDefinitionMsg());
                } else {
                    onEventCallback(tmesPlayerEvent);
                }
                return false;
            }
        });
    }

    /**
     * Any earlier timer is released first, so repeated prepares never stack timers. The task runs
     * immediately and then every 1000 ms on the `Timer` thread, so progress callbacks arrive off
     * the main thread. The duration is narrowed to `int`, so values above 2,147,483,647 ms wrap.
     */
    private void startTimer() {
        synchronized (mTimerLock) {
            releaseTimer();
            mTimer = new Timer();
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Nothing is reported while paused or unbound. The try block catches
                    // everything because an exception escaping `run` would end the `Timer` thread
                    // and stop later reports.
                    if (mPlayer == null || !mPlayer.isPlaying()) {
                        return;
                    }
                    try {
                        // 检测待更新播放进度条
                        long position = (mPlayer != null) ? mPlayer.getCurrentPositionMs() : 0;
                        long duration = (mPlayer != null) ? mPlayer.getDurationMs() : 0;
                        if (mTMESVideoPlayControlCallback != null) {
                            mTMESVideoPlayControlCallback.onPlayingProgress(position, (int) duration);
                        }
                    } catch (Exception e) {
                        TMELog.e(TAG, "SuperPlayer run exception:" + e);
                    }

                }
            };
            if (mTimer != null && mTimerTask != null) {
                mTimer.schedule(mTimerTask, 0, 1000);
            }
        }
    }

    /**
     * Calling this with nothing scheduled does nothing. `purge` drops cancelled tasks from the
     * queue before the timer itself is cancelled.
     */
    private void releaseTimer() {
        synchronized (mTimerLock) {
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
            if (mTimer != null) {
                mTimer.purge();
                mTimer.cancel();
                mTimer = null;
            }
        }
    }

    /**
     * Every log level is forwarded the same way through `onLogCallback`, so the level is not
     * passed on; each method returns 0.
     */
    private static class PlayLogListener implements SuperPlayerSDKMgr.ILogListener {

        private WeakReference<SuperPlayer> mRef = null;


        private PlayLogListener(SuperPlayer player) {
            mRef = new WeakReference<>(player);
        }

        private void callLog(String tag, String message) {
            if (null != mRef) {
                SuperPlayer player = mRef.get();
                if (null != player) {
                    player.onLogCallback(tag, message);
                }

            }
        }


        @Override
        public int v(String tag, String msg) {
            callLog(tag, msg);
            return 0;
        }

        @Override
        public int d(String tag, String msg) {
            callLog(tag, msg);
            return 0;
        }

        @Override
        public int i(String tag, String msg) {
            callLog(tag, msg);
            return 0;
        }

        @Override
        public int w(String tag, String msg) {
            callLog(tag, msg);
            return 0;
        }

        @Override
        public int e(String tag, String msg) {
            callLog(tag, msg);
            return 0;
        }
    }
}
