/*
 * Wraps one player from the thumbplayer SDK for a native caller, which drives it through the
 * public methods and gets state changes and audio frames back through the two native methods,
 * tagged with the identifier it set. The constructor gets a Context by reflection, initialises the
 * SDK through the manager and creates the player. The calls are expected in this order:
 * setIdentifier, then setDataSourceURL to store the url and options, then prepareAsync to register
 * listeners and apply the options before preparing, then the playback controls, with reset or
 * release at the end. Most player calls lock on this instance, and the prepared flag is set from
 * the SDK's prepared callback.
 */
package com.tencent.zplan.thumbplayer.core.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.thumbplayer.api.ITPPlayer;
import com.tencent.thumbplayer.api.ITPPlayerListener;
import com.tencent.thumbplayer.api.TPAudioFrameBuffer;
import com.tencent.thumbplayer.api.TPOptionalParam;
import com.tencent.thumbplayer.api.TPPlayerFactory;
import com.tencent.thumbplayer.api.TPTrackInfo;
import com.tencent.zplan.thumbplayer.core.tool.TPPlayerNativeManager;

import java.lang.reflect.Method;
import java.util.Arrays;

public class TPPlayerNativeInstance {

    /**
     * log
     */
    public static final String TAG = "TPPlayerNativeInstance";

    /**
     * 播放器回调的标识，在c层
     */
    private long mIdentifier;
    private String mPlayerId;

    /**
     * 播放器
     */
    private ITPPlayer mTpPlayer;

    /**
     * Set only by setDataSourceURL with a non-empty url. While it is empty, prepareAsync returns
     * early and does nothing.
     */
    private String mUrlPath;

    /**
     * 播放参数
     */
    private TPPlayerNativeMediaOptions mMediaOptions;

    /**
     * Volatile because onPrepared writes it from the SDK's callback while reset and release clear
     * it under the lock.
     */
    private volatile boolean isPrepared;

    /**
     * The SDK is initialised before the factory call, so the player is created at construction
     * time. If the reflective lookup fails, a null context is passed on to both calls.
     */
    public TPPlayerNativeInstance() {
        logError("Construct() -- " + this);
        Context context = getNowContext();
        TPPlayerNativeManager.INSTANCE.initTPPlayerSdk(context);
        mTpPlayer = TPPlayerFactory.createTPPlayer(context);
    }

    // 通过反射从UE的GameApplication获取Context
    public static Context getNowContext() {
        // Stays null and is returned as null if the class or method is missing or the call throws.
        // The failure is only logged.
        Context context = null;
        try {
            Class<?> GameApplication = Class.forName("com.evrivel.ue4.GameApplication");
            Method m = GameApplication.getMethod("getContext");
            // Invoked with a null receiver, so getContext must be a static method.
            context = (Context) m.invoke(null);
        } catch (Exception e) {
            Log.e("Thumbplayer", "GameApplication.GetContext() failed");
        }
        return context;
    }

    /**
     * 设置c层的回调标识
     */
    public void setIdentifier(long identifier) {
        // The listeners read this field each time a callback fires, so changing it later also
        // changes the context reported by listeners that are already registered.
        logError("setIdentifier -- " + identifier + ", old= " + mIdentifier + " - " + this);
        mIdentifier = identifier;
    }

    public void setPlayerId(String playerId) {
        logError("setPlayerId -- " + playerId + ", old= " + mPlayerId + " - " + this);
        mPlayerId = playerId;
    }

    /**
     * 设置数据源
     *
     * @param url   Url
     * @param param 播放参数
     */
    public void setDataSourceURL(String url, TPPlayerNativeMediaOptions param) {
        logInfo("setDataSourceURL -" + url + ", identifier= " + mIdentifier
                + ", mediaOptions == " + param);
        // A null or empty url returns early and leaves the earlier url and options in place.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        mUrlPath = url;
        // The options are only read later, in prepareAsync, so they must be stored here before
        // prepare is called.
        mMediaOptions = param;

        synchronized (this) {
            if (mTpPlayer != null) {
                try {
                    mTpPlayer.setDataSource(url);
                } catch (Exception e) {
                    // A failure is only logged with its stack trace, and the caller gets no
                    // signal.
                    logError("setDataSourceURL exception - " + Arrays.toString(e.getStackTrace()));
                }
            }
        }
    }


    /**
     * 准备播放
     */
    public void prepareAsync() {
        logInfo("prepareAsync, mUrlPath= " + mUrlPath + ", mIdentifier= " + mIdentifier);
        if (TextUtils.isEmpty(mUrlPath)) {
            return;
        }

        synchronized (this) {
            if (mTpPlayer != null) {
                // Listeners and optional params are applied at prepare time, so each prepareAsync
                // registers them again using the options stored at that moment.
                initPlayerListener(mTpPlayer);

                initPlayerOptionalParamList(mTpPlayer);
                try {
                    mTpPlayer.prepareAsync();
                } catch (Exception e) {
                    logError("prepareAsync exception - " + Arrays.toString(e.getStackTrace()));
                }
            }
        }
    }

    /**
     * 设置TPPlayer的一些回调
     *
     * @param player 播放对象
     */
    private void initPlayerListener(ITPPlayer player) {

        // 播放状态变化
        player.setOnPlayerStateChangeListener(new ITPPlayerListener.IOnStateChangeListener() {

            @Override
            public void onStateChange(int preIntState, int curIntState) {
                // The SDK state is shifted down by one before it is logged and forwarded, so SDK
                // state 3 reaches native code as 2.
                final int fixedCurState = fixPlayerStateForCpp(curIntState);
                logInfo("onStateChange- preState= " + preIntState + ", curState= " + curIntState
                        + ", fixedCurStateForCpp= " + fixedCurState + ", " + mIdentifier);
                onStateChanged(mIdentifier, fixedCurState);
            }
        });

        // 准备完成
        player.setOnPreparedListener(new ITPPlayerListener.IOnPreparedListener() {
            @Override
            public void onPrepared(ITPPlayer player) {
                logInfo("onPrepared - " + mIdentifier);
                // The only effect is setting the flag. Native code is not told about preparation
                // here.
                isPrepared = true;
            }
        });

        // 播放完成
        player.setOnCompletionListener(new ITPPlayerListener.IOnCompletionListener() {
            @Override
            public void onCompletion(ITPPlayer player) {
                logInfo("onCompletion");
            }
        });

        // The audio frame listener is registered only when options exist and enable the callback.
        // With null options, no frames are forwarded.
        if (mMediaOptions != null && mMediaOptions.enableAudioCallback) {
            player.setOnAudioFrameOutputListener(
                    new ITPPlayerListener.IOnAudioFrameOutputListener() {
                        @Override
                        public void onAudioFrameOut(ITPPlayer player, TPAudioFrameBuffer frame) {
                            // Null frames are dropped before they reach native code.
                            if (frame == null) {
                                return;
                            }
                            // Forwards each field of the frame unchanged, together with the
                            // current identifier.
                            onAudioFrameOutput(mIdentifier, frame.data, frame.size,
                                    frame.format, frame.sampleRate,
                                    frame.channelLayout, frame.ptsMs,
                                    frame.nbSamples, frame.channels);
                        }
                    });
        }

        // Errors, info events, completion and seek completion are only logged. None of them is
        // forwarded to native code.
        player.setOnErrorListener(new ITPPlayerListener.IOnErrorListener() {
            @Override
            public void onError(ITPPlayer player, int errorType, int errorCode, long arg1, long arg2) {
                logError("onError:: errorType= " + errorType + ", errorCode= " + errorCode
                        + ", arg1=  " + arg1 + ", arg2=  " + arg2);
            }
        });

        player.setOnInfoListener(new ITPPlayerListener.IOnInfoListener() {
            @Override
            public void onInfo(ITPPlayer player, int what, long arg1, long arg2, Object extraObject) {
                logInfo("onInfo:: what= " + what + ", arg1=  " + arg1
                        + ", arg2=  " + arg2 + ", extraObject=  " + extraObject);
            }
        });


        player.setOnSeekCompleteListener(new ITPPlayerListener.IOnSeekCompleteListener() {
            @Override
            public void onSeekComplete(ITPPlayer player) {
                logInfo("onSeekComplete");
            }
        });
    }

    /**
     * Nothing is applied when no options were stored. Each long option is sent only when it is
     * greater than -1, so a negative value skips it. Because the fields default to 0, an unset
     * audioSampleRate is still sent as 0.
     */
    private void initPlayerOptionalParamList(ITPPlayer player) {
        if (mMediaOptions != null) {
            player.setPlayerOptionalParam(
                    new TPOptionalParam().buildBoolean(120,
                            mMediaOptions.enableAudioCallback));
            player.setPlayerOptionalParam(
                    new TPOptionalParam().buildLong(404, mMediaOptions.enableAudioCallback ? -1 : 1));
            if (mMediaOptions.startPositionMS > -1) {
                player.setPlayerOptionalParam(
                        new TPOptionalParam().buildLong(100, mMediaOptions.startPositionMS));
            }
            if (mMediaOptions.audioSampleRate > -1) {
                player.setPlayerOptionalParam(
                        new TPOptionalParam().buildLong(302, mMediaOptions.audioSampleRate));
            }
            if (mMediaOptions.audioFrameSize > -1) {
                player.setPlayerOptionalParam(
                        new TPOptionalParam().buildLong(303, mMediaOptions.audioFrameSize));
            }
            if (mMediaOptions.audioSampleFormat > -1) {
                player.setPlayerOptionalParam(
                        new TPOptionalParam().buildLong(300, mMediaOptions.audioSampleFormat));
            }
            if (mMediaOptions.audioChannelLayout > -1) {
                player.setPlayerOptionalParam(
                        new TPOptionalParam().buildLong(301, mMediaOptions.audioChannelLayout));
            }
        }
    }

    /**
     * 播放器开始播放
     */
    public void start() {
        // No prepared check is made, so the call goes straight to the SDK whatever state it is in.
        synchronized (this) {
            if (mTpPlayer != null) {
                mTpPlayer.start();
                logInfo("start - " + mIdentifier);
            }
        }
    }

    /**
     * 播放器暂停播放
     */
    public void pause() {
        synchronized (this) {
            if (mTpPlayer != null) {
                mTpPlayer.pause();
                logInfo("pause - " + mIdentifier);
            }
        }
    }

    /**
     * 播放器停止播放
     */
    public void stop() {
        synchronized (this) {
            if (mTpPlayer != null) {
                mTpPlayer.stop();
                logInfo("stop - " + mIdentifier);
            }
        }
    }

    /**
     * 播放器重置
     */
    public void reset() {
        synchronized (this) {
            if (mTpPlayer != null) {
                mTpPlayer.reset();
                logError("reset - " + mIdentifier);
            }

            // Cleared even when there is no player, so the flag is false after every reset.
            isPrepared = false;
        }
    }

    /**
     * 播放器释放
     */
    public void release() {
        synchronized (this) {
            if (mTpPlayer != null) {
                mTpPlayer.release();
                logError("release - " + mIdentifier);
            }

            // Clears the flag as reset does. The player reference is kept.
            isPrepared = false;
        }
    }

    /**
     * 播放器seek
     *
     * @param msec 毫秒
     */
    public void seekTo(long msec) {
        synchronized (this) {
            if (mTpPlayer != null) {
                mTpPlayer.seekTo((int) msec);
                logInfo("seekTo " + msec + " - " + mIdentifier);
            }
        }
    }

    /**
     * 设置播放器循环
     */
    public void setLoopback(boolean enable) {
        synchronized (this) {
            if (mTpPlayer != null) {
                mTpPlayer.setLoopback(enable);
                logInfo("setLoopback " + enable + " - " + mIdentifier);
            }
        }
    }

    /**
     * 设置播放器播放速度
     */
    public void setPlaySpeedRatio(float speed) {
        synchronized (this) {
            if (mTpPlayer != null) {
                mTpPlayer.setPlaySpeedRatio(speed);
                logInfo("setPlaySpeedRatio " + speed + " - " + mIdentifier);
            }
        }
    }

    /**
     * 获取Player的状态，给c层调用
     *
     * @return 修正后给CPP层的状态
     */
    public int getCurrentPlayerState() {
        // Returns the state shifted down by one, the same value the state callbacks send. When
        // there is no player it logs an error and returns 0.
        synchronized (this) {
            if (mTpPlayer != null) {
                int curState = mTpPlayer.getCurrentState();
                int fixedCurState = fixPlayerStateForCpp(curState);
                logInfo("getCurrentPlayerState :: " + curState + ", fixedState= " +
                        fixedCurState + " - " + mIdentifier);
                return fixedCurState;
            }
            logError("getCurrentPlayerState :: mTpPlayer is null - " + mIdentifier);
            return 0;
        }
    }

    /**
     * 获取Player的播放进度，给c层调用
     *
     * @return 播放进度, unit：ms
     */
    public long getCurrentPositionMs() {
        // Returns 0 when there is no player, and logs at info level rather than error level as
        // getDurationMs does.
        synchronized (this) {
            if (mTpPlayer != null) {
                return mTpPlayer.getCurrentPositionMs();
            }
            logInfo("getCurrentPositionMs :: mTpPlayer is null - " + mIdentifier);
            return 0;
        }
    }

    /**
     * 获取Player的时长，给c层调用
     *
     * @return duration
     */
    public long getDurationMs() {
        synchronized (this) {
            if (mTpPlayer != null) {
                long duration = mTpPlayer.getDurationMs();
                logInfo("getDurationMs :: " + duration + " - " + mIdentifier);
                return duration;
            }
            logError("getDurationMs :: mTpPlayer is null - " + mIdentifier);
            return 0;
        }
    }

    /**
     * 选择或取消选择指定的轨道
     *
     * @param trackIndex 轨道索引
     * @param isSelect   是否选择
     */
    public void selectOrDeselectTrack(int trackIndex, boolean isSelect) {
        // Takes no lock. Instead it reads the field once into a local, so the null check and the
        // call use the same reference.
        final ITPPlayer mediaPlayer = mTpPlayer;
        if (mediaPlayer != null) {
            if (isSelect) {
                mediaPlayer.selectTrack(trackIndex, 0);
            } else {
                mediaPlayer.deselectTrack(trackIndex, 0);
            }
            logInfo("selectOrDeselectTrack trackIndex:" + trackIndex + ",isSelect:" + isSelect);
        }
    }

    /**
     * C++层用来获取所有的轨道信息
     */
    public TPTrackInfo[] getTrackInfo() {
        // Returns null when there is no player, so native callers must handle a null array.
        final ITPPlayer mediaPlayer = mTpPlayer;
        if (mediaPlayer != null) {
            return mediaPlayer.getTrackInfo();
        }
        return null;
    }

    private void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    private void logError(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * 状态变化回调到c++层
     *
     * @param userContext userContext--identifier
     * @param curState    curState--fixedCurState
     */
    public native void onStateChanged(long userContext, int curState);

    /**
     * 音频帧回调到c++层
     */
    public native void onAudioFrameOutput(long userContext, byte[][] data, int[] size,
                                          int format, int sampleRate,
                                          long channelLayout, long ptsMs,
                                          int nbSamples,
                                          int channels);


    /**
     * 播放器状态值减1后给cpp层使用
     */
    private int fixPlayerStateForCpp(int state) {
        // Shifts the SDK state down by one, so 1 becomes 0 and 4 becomes 3.
        return state - 1;
    }
}
