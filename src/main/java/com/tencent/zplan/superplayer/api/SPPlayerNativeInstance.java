/*
 * Connects a native caller to a SuperPlayer media player and reports the player's progress back
 * through the native methods declared here. The native side creates an instance, sets an
 * identifier and a data source with options, and calls prepareAsync. It then drives playback with
 * start, pause, seekTo and similar calls. prepareAsync registers listeners that forward state
 * changes, events and, if enabled, decoded audio and video frames to native code, keyed by
 * mIdentifier. Video can also be drawn into an external OES texture: updateVideoFrame lazily
 * creates an inner renderer whose Surface the player draws into, then latches each new frame.
 * Static fields shared by all instances track the last VIP flag and whether the video cache must
 * be disabled.
 */
package com.tencent.zplan.superplayer.api;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.tencent.superplayer.api.ISuperPlayer;
import com.tencent.superplayer.api.SuperPlayerFactory;
import com.tencent.superplayer.api.SuperPlayerOption;
import com.tencent.superplayer.api.SuperPlayerVideoInfo;
import com.tencent.superplayer.api.TVideoNetInfo;
import com.tencent.superplayer.player.MediaInfo;
import com.tencent.thumbplayer.api.TPAudioFrameBuffer;
import com.tencent.thumbplayer.api.TPOptionalParam;
import com.tencent.thumbplayer.api.TPTrackInfo;
import com.tencent.thumbplayer.api.TPVideoFrameBuffer;
import com.tencent.thumbplayer.api.proxy.TPDownloadParamData;
import com.tencent.zplan.superplayer.tool.PlayerUtil;
import com.tencent.zplan.superplayer.tool.SPPlayerNativeLogImpl;
import com.tencent.zplan.superplayer.tool.SPPlayerNativeManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SPPlayerNativeInstance {

    /**
     * Result holder filled by getVideoFrameData: width and height come from getVideoSize,
     * frameRate from the player's media info, and ptsMs is the current playback position truncated
     * to int.
     */
    public static class VideoFrameData {
        public boolean isSucceed;
        public int width; //native video width
        public int height;  //native video height
        public int frameRate;
        public int ptsMs;
    }

    /**
     * Created lazily by updateVideoFrame and cleared by releaseOESTextureRenderer during reset and
     * release; null means no texture output is set up.
     */
    private OESTextureRenderer STextureRenderer;
    /**
     * Passed as the first argument of every native callback so native code can route the call to
     * its own object; it stays 0 until setIdentifier is called.
     */
    private long mIdentifier;
    private String mPlayerId;
    /**
     * Created once in the constructor and never reassigned; the null checks throughout only cover
     * createMediaPlayer returning null.
     */
    private final ISuperPlayer mTpPlayer;
    private final SPPlayerNativeLogImpl playerLogImpl = new SPPlayerNativeLogImpl();

    /**
     * State codes sent through nativeOnStateChanged and returned by getCurrentPlayerState; they
     * cross the native boundary as plain ints, so native code reads them by value.
     */
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_PREPARE_ING = 1;
    private static final int STATUS_PREPARED = 2;
    private static final int STATUS_PLAYING = 3;
    private static final int STATUS_PAUSED = 4;
    private static final int STATUS_INTERRUPT = 5;
    private static final int STATUS_STOPPED = 6;
    private static final int STATUS_COMPLETION = 7;
    private static final int STATUS_ERROR = 8;

    /**
     * Event codes sent through nativeOnEventTrigger for buffering and seeking.
     */
    private static final int PLAYER_EVENT_UNKNOWN = 0;
    private static final int PLAYER_EVENT_FIRST_FRAME_RENDERED = 1;
    private static final int PLAYER_EVENT_BUFFERING_START = 2;
    private static final int PLAYER_EVENT_BUFFERING_END = 3;
    private static final int PLAYER_EVENT_SEEK_START = 4;
    private static final int PLAYER_EVENT_SEEK_END = 5;

    /**
     * Size cached from onVideoSizeChanged; 0 means unknown, and getVideoSize then asks the player
     * instead.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    private String mUrlPath;
    /**
     * Set true by the prepared callback and back to false by reset and release.
     */
    private volatile boolean isPrepared;
    private boolean enabledVideoFrame;

    /**
     * Assigned together with mUrlPath in setDataSourceURL, so prepareAsync can dereference it once
     * its URL check passes.
     */
    private SPPlayerNativeMediaOptions mMediaOptions;

    /**
     * Reports a state code; module, what, extra and bundleStr carry details only for errors and
     * are zero or empty otherwise.
     */
    public native void nativeOnStateChanged(long identifier, int state, int module, int what, int extra, String bundleStr);

    public native void nativeOnEventTrigger(long identifier, int eventType);

    /**
     * Receives one decoded video frame as planes plus per-plane line sizes, together with source
     * and destination sizes, rotation, timestamp, frame rate and the first plane's stride.
     */
    public native void nativeOnVideoFrameOutput(long identifier, byte[][] frame, int[] linesize,
                                                int format, int srcWidth, int srcHeight, int rotation, long ptsMs, int dstWidth,
                                                int dstHeight, int fps, int stride, int dx, int dy);

    public native void nativeOnAudioFrameOutput(long identifier, byte[][] frame, int[] linesize,
                                                int format, int sampleRate, long channelLayout,
                                                long ptsMs, int nbSamples, int channels);

    /**
     * Wraps a caller-supplied OES texture in a SurfaceTexture and a Surface for the player to draw
     * into. onFrameAvailable marks a new frame, and updateVideoFrame later latches it into the
     * texture. All shared flags are guarded by this renderer's own monitor, because frame signals
     * can arrive on a different thread from the one that updates the texture.
     */
    private class OESTextureRenderer implements SurfaceTexture.OnFrameAvailableListener {
        private SurfaceTexture mSurfaceTexture;
        private Surface mSurface;
        private final int mTextureID;
        /**
         * Starts at -1, so the first setSize with a real size always counts as a change and sets
         * the buffer size.
         */
        private int mTextureWidth = -1;
        private int mTextureHeight = -1;
        private boolean mFrameAvailable = false;

        private final float[] mTransformMatrix = new float[16];

        /**
         * Starts true, so the first resolutionChanged call reports a change even before any
         * setSize.
         */
        private boolean mTextureSizeChanged = true;

        public OESTextureRenderer(int oesTextureId) {
            this.mTextureID = oesTextureId;

            // The SurfaceTexture is bound to the given texture name, and the Surface built on it
            // is what the player renders into.
            mSurfaceTexture = new SurfaceTexture(mTextureID);
            mSurfaceTexture.setOnFrameAvailableListener(this);
            mSurface = new Surface(mSurfaceTexture);
        }

        /**
         * Releases the Surface before its SurfaceTexture and nulls both, so a second call does
         * nothing and isValid then returns false.
         */
        public void release() {
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }

            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
                mSurfaceTexture = null;
            }
        }

        /**
         * The constructor always creates the SurfaceTexture, so this is true from construction
         * until release.
         */
        public boolean isValid() {
            return mSurfaceTexture != null;
        }

        @Override
        public void onFrameAvailable(SurfaceTexture st) {
            synchronized(this) {
                mFrameAvailable = true;
            }
        }

        public SurfaceTexture getSurfaceTexture() {
            return mSurfaceTexture;
        }

        public Surface getSurface() {
            return mSurface;
        }

        public int getExternalTextureId() {
            return mTextureID;
        }

        /**
         * Acts only when the size differs from the last one: for example, setSize(1280, 720)
         * followed by the same call again changes the buffer size and sets the change flag only
         * the first time.
         */
        public void setSize(int width, int height) {
            synchronized(this) {
                if (width != mTextureWidth || height != mTextureHeight) {
                    mTextureWidth = width;
                    mTextureHeight = height;

                    mTextureSizeChanged = true;

                    mSurfaceTexture.setDefaultBufferSize(width, height);
                }
            }
        }

        /**
         * One-shot read: it returns the pending change flag and clears it, so only the first call
         * after a size change returns true.
         */
        public boolean resolutionChanged() {
            synchronized (this) {
                boolean changed = this.mTextureSizeChanged;
                mTextureSizeChanged = false;
                return changed;
            }
        }

        /**
         * Returns true only when a frame was signalled since the last call and updateTexImage
         * succeeded. The flag is cleared before updating, so a frame whose update throws is
         * dropped until the next onFrameAvailable.
         */
        public boolean updateVideoFrame() {
            synchronized(this) {
                if (mFrameAvailable) {
                    mFrameAvailable = false;
                }
                else {
                    return false;
                }
                if (mSurfaceTexture != null) {
                    try {
                        mSurfaceTexture.updateTexImage();
                        return true;
                    }catch (Exception e) {
                        logError("updateVideoFrame exception! " + Arrays.toString(e.getStackTrace()));
                    }
                }
            }
            return false;
        }
    }

    /**
     * Obtains the application Context by reflection, makes sure the player SDK is initialised with
     * it, and then creates the player the rest of the class drives.
     */
    public SPPlayerNativeInstance() {
        logError("Construct() -- " + this);

        Context context = getNowContext();
        SPPlayerNativeManager.INSTANCE.initTPPlayerSdk(context);
        mTpPlayer = SuperPlayerFactory.createMediaPlayer(context, 0, null);
    }

    /**
     * Sets the shared flag that makes later video-id prepares disable the video cache; nothing in
     * this class sets it back to false.
     */
    public static void notifyVideoPaySuccess() {
        SPPlayerNativeLogImpl logUtil = new SPPlayerNativeLogImpl();
        logUtil.e(TAG, "notifyVideoPaySuccess ---, curValue = " + sNeedDisableCache);
        sNeedDisableCache = true;
    }

    public static void setSuperPlayerLogImpl(String logPriority) {
        SPPlayerNativeManager.INSTANCE.setPlayerLogImpl(logPriority);
    }

    public static void setMaxUseMemoryMB(int memoryMB) {
        SPPlayerNativeManager.INSTANCE.setMaxUseMemoryMB(memoryMB);
    }

    /**
     * logUtilName is only written to the log; initialisation uses the reflected Context.
     */
    public static void initSuperPlayerSdk(String logUtilName) {
        SPPlayerNativeLogImpl logUtil = new SPPlayerNativeLogImpl();
        logUtil.i(TAG, "initSuperPlayerSdk --- BEGIN " + logUtilName);
        SPPlayerNativeManager.INSTANCE.initTPPlayerSdk(getNowContext());
        logUtil.i(TAG, "initSuperPlayerSdk --- FINISH");
    }

    public void setIdentifier(long identifier) {
        logError("setIdentifier -- " + identifier + ", old= " + mIdentifier + " - " + this);
        mIdentifier = identifier;
    }

    public void setPlayerId(String playerId) {
        logError("setPlayerId -- " + playerId + ", old= " + mPlayerId + " - " + this);
        mPlayerId = playerId;
    }

    /**
     * Invokes the static getContext of the named application class by reflection; any failure,
     * such as the class being absent, is logged and null is returned.
     */
    public static Context getNowContext() {
        Context context = null;
        try {
            Class<?> cls = Class.forName("com.evrivel.ue4.GameApplication");
            Method getCtxMethod = cls.getMethod("getContext");
            context = (Context) getCtxMethod.invoke(null);
        } catch (Exception e) {
            Log.e("Superplayer", "GameApplication.GetContext() failed");
        }
        return context;
    }
    /**
     * Logs every option before checking the URL, so options must be non-null even when the URL is
     * empty. An empty URL returns early and keeps the previous source.
     */
    public void setDataSourceURL(String url, SPPlayerNativeMediaOptions options) {
        logInfo("setDataSourceURL -" + url
                + ", identifier= " + this.mIdentifier
                + ", vUserId= " + options.videoUserId
                + ", videoIsVip= " + options.videoIsVip
                + ", definition= " + options.convertDefinitionToString()
                + ", cacheFileId= " + options.cacheFileId
                + ", videoUSession= " + options.videoUSession
                + ", playType= " + options.playType
                + ", mediaFormat= " + options.mediaFormat);

        if (TextUtils.isEmpty(url)) {
            return;
        }

        mUrlPath = url;
        mMediaOptions = options;
        // sLastIsVip starts at -1, which matches neither 0 nor 1, so the first call in the process
        // always sets the flag; after that, only a VIP flip between calls sets it.
        if (sLastIsVip != (options.videoIsVip ? 1 : 0)) {
            logError("setDataSourceURL - vip status changed!!!  "+ sNeedDisableCache);
            sNeedDisableCache = true;
        }
        sLastIsVip = options.videoIsVip ? 1 : 0;
    }

    /**
     * Builds the player configuration from mMediaOptions and opens the media asynchronously; the
     * result arrives later through the listeners registered here.
     */
    public void prepareAsync() {
        logInfo("prepareAsync, mUrlPath= " + mUrlPath
                + ", mIdentifier= " + mIdentifier
                + ", " + sNeedDisableCache);

        if (TextUtils.isEmpty(mUrlPath)) {
            return;
        }

        synchronized (this) {
            if (mTpPlayer != null) {
                // Listeners and optional params are installed on each prepare, because which frame
                // callbacks exist depends on the current options.
                initPlayerListener(mTpPlayer);
                initPlayerOptionalParamList(mTpPlayer);

                try {
                    SuperPlayerOption option = SuperPlayerOption.obtain();
                    option.enableAudioFrameOutput = mMediaOptions.enableAudioCallback;
                    option.accurateSeekOnOpen = true;
                    option.enableVideoFrameOutput = mMediaOptions.enableVideoCallback;
                    SuperPlayerVideoInfo videoInfo;
                    String definition = mMediaOptions.convertDefinitionToString();
                    int convertedFormat = convertMediaFormatFromCpp(mMediaOptions.playType, mMediaOptions.mediaFormat);
                    // For video-id play types, mUrlPath is treated as a video id rather than a
                    // URL.
                    if (isPlayTypeVid(mMediaOptions.playType)) {
                        // 从点播获取播放信息
                        videoInfo = SuperPlayerFactory.createVideoInfoForTVideo(7130303,
                                mUrlPath);
                        videoInfo.setFormat(convertedFormat);
                        // The initial 1 is always overwritten: converted format 102 gives 3, 101
                        // gives 1, and anything else, such as 104, gives 0.
                        int dlType = 1;
                        if (convertedFormat == 102) {
                            dlType = 3;
                        } else if (convertedFormat == 101) {
                            dlType = 1;
                        } else {
                            dlType = 0;
                        }
                        videoInfo.setTPDownloadParamData(new TPDownloadParamData(dlType));

                        logInfo("prepareAsync, convertedFormat= " + convertedFormat + ", dlType= " + dlType);
                        logInfo("prepareAsync, mMediaOptions.generateVideoAuthCookie() is null= " + (mMediaOptions.generateVideoAuthCookie() == null));

                        videoInfo.setTVideoLoginCookie(mMediaOptions.generateVideoAuthCookie());
                        // The shared static flag applies to every instance's next prepare, not
                        // only this one.
                        videoInfo.setIsDisableTVideoCache(sNeedDisableCache);
                        // Without a cache file id, one is built from the id, definition and VIP
                        // flag: id "v1", definition "D" and non-VIP give "v1_D_false", so each
                        // definition and VIP state gets its own cache entry.
                        if (!TextUtils.isEmpty(mMediaOptions.cacheFileId)) {
                            videoInfo.setFileId(mMediaOptions.cacheFileId);
                        } else {
                            String customFileId = mUrlPath + "_" + definition + "_" + mMediaOptions.videoIsVip;
                            logInfo("prepareAsync, customFileId= " + customFileId);
                            videoInfo.setFileId(customFileId);
                        }
                    } else {
                        // 从url获取播放信息
                        logInfo("prepareAsync, convertedFormat= " + convertedFormat);
                        // URL play types pass cacheFileId as given, even when it is empty.
                        videoInfo = SuperPlayerFactory.createVideoInfoForUrl(mUrlPath,
                                convertedFormat, mMediaOptions.cacheFileId);
                    }

                    // A definition is requested only when the options convert to a non-empty
                    // string.
                    if (!TextUtils.isEmpty(definition)) {
                        videoInfo.setRequestDefinition(definition);
                    }

                    mTpPlayer.openMediaPlayer(getNowContext(), videoInfo, mMediaOptions.startPositionMS, option);
                } catch (Exception e) {
                    logError("prepareAsync exception - " + Arrays.toString(e.getStackTrace()));
                }
            }
        }
    }

    /**
     * Registers the player callbacks that turn player notifications into native calls tagged with
     * mIdentifier.
     */
    private void initPlayerListener(final ISuperPlayer tpPlayer) {
        tpPlayer.setOnVideoPreparedListener(new ISuperPlayer.OnVideoPreparedListener() {
            @Override
            public void onVideoPrepared(ISuperPlayer mediaPlayer) {
                logInfo("onPrepared - " + mIdentifier);
                isPrepared = true;
                nativeOnStateChanged(mIdentifier, STATUS_PREPARED, 0, 0, 0, "");
            }
        });

        tpPlayer.setOnCompletionListener(new ISuperPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(ISuperPlayer mediaPlayer) {
                logInfo("onCompletion");
                nativeOnStateChanged(mIdentifier, STATUS_COMPLETION, 0, 0, 0, "");
            }
        });

        // Audio frames are forwarded only when the options asked for them, matching the
        // audio-output option set in prepareAsync.
        if (mMediaOptions != null && mMediaOptions.enableAudioCallback) {
            tpPlayer.setOnAudioFrameOutputListener(new ISuperPlayer.OnAudioFrameOutputListener() {
                @Override
                public void onAudioFrameOutput(TPAudioFrameBuffer audioFrame) {
                    if (audioFrame != null) {
                        nativeOnAudioFrameOutput(mIdentifier,
                                audioFrame.data,
                                audioFrame.size,
                                audioFrame.format,
                                audioFrame.sampleRate,
                                audioFrame.channelLayout,
                                audioFrame.ptsMs,
                                audioFrame.nbSamples,
                                audioFrame.channels);
                    }
                }
            });
        }

        if (mMediaOptions != null && mMediaOptions.enableVideoCallback) {
            tpPlayer.setOnVideoFrameOutputListener(new ISuperPlayer.OnVideoFrameOutputListener() {
                @Override
                public void onVideoFrameOutput(TPVideoFrameBuffer videoFrame) {
                    if (videoFrame != null) {
                        // single-plane RGBA frames are converted to BGRA
                        if (null != videoFrame.data
                                && 1 == videoFrame.data.length
                                && 26 == videoFrame.format) {
                            videoFrame.data[0] = PlayerUtil.INSTANCE.convertRGBA2BGRA(videoFrame.data[0]);
                        }

                        // The frame rate is read from the media info for every frame and falls
                        // back to 0 when no info is available.
                        int videoFps = 0;
                        if (mTpPlayer != null) {
                            MediaInfo mediaInfo = mTpPlayer.getMediaInfo();
                            if (mediaInfo != null) {
                                videoFps = mediaInfo.getVideoFps();
                            }
                        }

                        // The stride is the first plane's line size, or 0 when no line sizes are
                        // present.
                        int stride = 0;
                        if ((videoFrame.lineSize != null) && (videoFrame.lineSize.length > 0)) {
                            stride = videoFrame.lineSize[0];
                        }

                        nativeOnVideoFrameOutput(mIdentifier,
                                videoFrame.data,
                                videoFrame.lineSize,
                                videoFrame.format,
                                videoFrame.srcWidth,
                                videoFrame.srcHeight,
                                videoFrame.rotation,
                                videoFrame.ptsMs,
                                videoFrame.dstWidth,
                                videoFrame.dstHeight,
                                videoFps,
                                stride,
                                videoFrame.trackID,
                                videoFrame.flags);
                    }
                }
            });
        }

        // Forwards module, error type, error code and extraInfo as the error state's details; it
        // returns false, so the error is not reported as handled.
        tpPlayer.setOnErrorListener(new ISuperPlayer.OnErrorListener() {
            @Override
            public boolean onError(ISuperPlayer mediaPlayer, int module, int errorType, int errorCode, String extraInfo) {
                logError("onError:: errorType= " + errorType + ", errorCode= "
                        + errorCode + ", module=  " + module + ", extraInfo=  " + extraInfo);
                nativeOnStateChanged(mIdentifier, STATUS_ERROR, module, errorType, errorCode, extraInfo);
                return false;
            }
        });

        tpPlayer.setOnInfoListener(new ISuperPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(ISuperPlayer mediaPlayer, int what, long extra, long extra1, Object extraData) {
                // Every info code except 126 is logged.
                if (what != 126) {
                    logInfo("onInfo:: what= " + what + ", arg1= "
                            + extra + ", arg2=  " + extra1
                            + ", extraObject=  " + extraData);
                }

                // Info code 102 is the point at which native code is told playback is running.
                if (what == 102) {
                    logError("onInfo:: notify STATUS_PLAYING - PLAYER_INFO_FIRST_AUDIO_DECODER_START");
                    nativeOnStateChanged(mIdentifier, STATUS_PLAYING, 0, 0, 0, "");
                }

                // Codes 104 and 105 are only logged; no event is sent for them.
                if (what == 105
                || what == 104) {
                    logInfo("onInfo:: FIRST_FRAME_RENDERED===");
                }

                // -1 means no event: code 112 maps to buffering start and 113 to buffering end.
                int playerEvent = -1;

                if (what == 112) {
                    playerEvent = PLAYER_EVENT_BUFFERING_START;
                } else if (what == 113) {
                    playerEvent = PLAYER_EVENT_BUFFERING_END;
                }

                if (playerEvent >= 0) {
                    nativeOnEventTrigger(mIdentifier, playerEvent);
                }
                return false;
            }
        });

        tpPlayer.setOnTVideoNetInfoUpdateListener(new ISuperPlayer.OnTVideoNetInfoListener() {
            @Override
            public void onTVideoNetInfoUpdate(ISuperPlayer superPlayer, TVideoNetInfo tVideoNetInfo) {
                logInfo("onTVideoNetInfoUpdate:: tVideoNetInfo= " + tVideoNetInfo);
            }
        });

        tpPlayer.setOnDefinitionInfoListener(new ISuperPlayer.OnDefinitionInfoListener() {
            @Override
            public void onDefinitionInfoUpdate(ISuperPlayer superPlayer, String definition, ArrayList<String> definitionList) {
                logInfo("onDefinitionInfoUpdate:: "+ definition + ", list= " + definitionList);
            }
        });

        // Sends SEEK_END, which pairs with the SEEK_START sent by seekTo.
        tpPlayer.setOnSeekCompleteListener(new ISuperPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(ISuperPlayer mediaPlayer) {
                logInfo("onSeekComplete");
                nativeOnEventTrigger(mIdentifier, PLAYER_EVENT_SEEK_END);
            }
        });
    }

    /**
     * Turns the options into numeric player parameters. The audio and video callback flags are
     * always sent. Two extra video parameters are added only when video callbacks are on. Each
     * numeric option is included only when it is above -1: an audioSampleRate of -1 is left out,
     * while 44100 is sent under key 302.
     */
    private void initPlayerOptionalParamList(final ISuperPlayer tpPlayer) {
        if (mMediaOptions == null) {
            return;
        }

        List<TPOptionalParam> optionalParamList = new ArrayList<>();
        optionalParamList.add(new TPOptionalParam().buildBoolean(120, mMediaOptions.enableAudioCallback));
        // The value for key 404 depends on the audio flag: -1 when audio callbacks are on, 1 when
        // they are off.
        optionalParamList.add(new TPOptionalParam().buildLong(404 ,mMediaOptions.enableAudioCallback ? -1 : 1));

        optionalParamList.add(new TPOptionalParam().buildBoolean(119, mMediaOptions.enableVideoCallback));
        if (mMediaOptions.enableVideoCallback) {
            optionalParamList.add(new TPOptionalParam().buildLong(203, 3L));
            optionalParamList.add(new TPOptionalParam().buildLong(121, 26L));
        }

        if (mMediaOptions.startPositionMS > -1) {
            optionalParamList.add(new TPOptionalParam().buildLong(100, mMediaOptions.startPositionMS));
        }

        if (mMediaOptions.audioSampleRate > -1) {
            optionalParamList.add(new TPOptionalParam().buildLong(302, mMediaOptions.audioSampleRate));
        }

        if (mMediaOptions.audioFrameSize > -1) {
            optionalParamList.add(new TPOptionalParam().buildLong(303, mMediaOptions.audioFrameSize));
        }

        if (mMediaOptions.audioSampleFormat > -1) {
            optionalParamList.add(new TPOptionalParam().buildLong(300, mMediaOptions.audioSampleFormat));
        }

        if (mMediaOptions.audioChannelLayout > -1) {
            optionalParamList.add(new TPOptionalParam().buildLong(301, mMediaOptions.audioChannelLayout));
        }

        tpPlayer.setPlayerOptionalParamList(optionalParamList);
    }

    public void start() {
        synchronized (this) {
            if (mTpPlayer != null) {
                mTpPlayer.start();
                logInfo("start - " + mIdentifier);
            }
        }
    }

    public void pause() {
        synchronized (this) {
            if (mTpPlayer != null) {
                mTpPlayer.pause();
                logInfo("pause - " + mIdentifier);
            }
        }
    }

    public void stop() {
        synchronized (this) {
            if (mTpPlayer != null) {
                mTpPlayer.stop();
                logInfo("stop - " + mIdentifier);
            }
        }
    }

    /**
     * Releases the texture renderer first, which detaches the Surface, and then resets the player;
     * the instance can then be given a new source and prepared again.
     */
    public void reset() {
        synchronized (this) {
            releaseOESTextureRenderer();

            if (mTpPlayer != null) {
                mTpPlayer.reset();

                logError("reset - " + mIdentifier);
            }

            isPrepared = false;
        }
    }

    /**
     * mTpPlayer is final and stays non-null, so calls made after release still reach the released
     * player.
     */
    public void release() {
        synchronized (this) {
            releaseOESTextureRenderer();

            if (mTpPlayer != null) {
                mTpPlayer.release();
                logError("release - " + mIdentifier);
            }

            isPrepared = false;
        }
    }

    /**
     * The position is cast to int, so values above Integer.MAX_VALUE wrap: 3,000,000,000 ms
     * becomes a negative seek. SEEK_START is sent as soon as the request is made, and SEEK_END
     * follows from the seek-complete listener.
     */
    public void seekTo(long msec) {
        synchronized (this) {
            if (mTpPlayer != null) {
                mTpPlayer.seekTo((int) msec);
                logInfo("seekTo " + msec + " - " + mIdentifier);
                nativeOnEventTrigger(mIdentifier, PLAYER_EVENT_SEEK_START);
            }
        }
    }

    public void setLoopback(boolean isLoop) {
        synchronized (this) {
            if (mTpPlayer != null) {
                mTpPlayer.setLoopback(isLoop);
                logInfo("setLoopback " + isLoop + " - " + mIdentifier);
            }
        }
    }

    public void setPlaySpeedRatio(float speedRatio) {
        synchronized (this) {
            if (mTpPlayer != null) {
                mTpPlayer.setPlaySpeedRatio(speedRatio);
                logInfo("setPlaySpeedRatio " + speedRatio + " - " + mIdentifier);
            }
        }
    }

    /**
     * Returns the player's state translated into this class's status codes, or IDLE when no player
     * exists.
     */
    public int getCurrentPlayerState() {
        synchronized (this) {
            if(mTpPlayer != null) {
                return fixPlayerStateForCpp(mTpPlayer.getCurrentPlayerState());
            } else {
                logError("getCurrentPlayerState :: mTpPlayer is null - " + mIdentifier);
                return STATUS_IDLE;
            }
        }
    }

    public long getCurrentPositionMs() {
        synchronized (this) {
            if(mTpPlayer != null) {
                return mTpPlayer.getCurrentPositionMs();
            } else {
                logInfo("getCurrentPositionMs :: mTpPlayer is null - " + mIdentifier);
                // 0 doubles as the no-player value, so native code cannot tell it apart from a
                // real position of 0.
                return 0;
            }
        }
    }

    public long getDurationMs() {
        synchronized (this) {
            if(mTpPlayer != null) {
                long durationMs = mTpPlayer.getDurationMs();
                logInfo("getDurationMs :: " + durationMs + " - " + mIdentifier);
                return durationMs;
            } else {
                logError("getDurationMs :: mTpPlayer is null - " + mIdentifier);
                return 0;
            }
        }
    }

    /**
     * The native definition number is turned into the player's definition string by the options
     * helper before switching.
     */
    public void switchDefinitionForVid(int definition, int switchMode) {
        logInfo("switchDefinitionForVid :: definition= " + definition + ", switchMode= " + switchMode);
        synchronized (this) {
            if (mTpPlayer != null) {
                String convertDefinition = SPPlayerNativeMediaOptions.convertDefinition(definition);
                mTpPlayer.switchDefinition(convertDefinition, switchMode);
            } else {
                logError("switchDefinitionForVid :: mTpPlayer is null - " + mIdentifier);
            }
        }
    }

    public void switchDefinitionForUrl(String url, int switchMode) {
        synchronized (this) {
            if (mTpPlayer != null) {
                mTpPlayer.switchDefinitionForUrl(url, switchMode);
            } else {
                logError("switchDefinitionForUrl :: mTpPlayer is null - " + mIdentifier);
            }
        }
    }

    /**
     * Not synchronized, unlike the playback calls; the second argument to selectTrack and
     * deselectTrack is always 0.
     */
    public void selectOrDeselectTrack(int trackIndex, boolean isSelect) {
        if (mTpPlayer == null) {
            return;
        }

        if (isSelect) {
            mTpPlayer.selectTrack(trackIndex, 0);
        } else {
            mTpPlayer.deselectTrack(trackIndex, 0);
        }
        logInfo("selectOrDeselectTrack trackIndex:" + trackIndex + ",isSelect:" + isSelect);
    }

    public TPTrackInfo[] getTrackInfo() {
        if (mTpPlayer == null) {
            return null;
        }
        return mTpPlayer.getTrackInfo();
    }

    /**
     * Prefers the size cached from onVideoSizeChanged and asks the player only for a dimension
     * that is still 0: with a cached width of 0 and a cached height of 720, the width comes from
     * the player and the height stays 720.
     */
    public int[] getVideoSize() {
        int videoWidth = mVideoWidth;
        int videoHeight = mVideoHeight;
        if (mTpPlayer != null) {
            videoWidth = (videoWidth > 0) ? videoWidth : mTpPlayer.getVideoWidth();
            videoHeight = (videoHeight > 0) ? videoHeight : mTpPlayer.getVideoHeight();
        }
        return new int[]{videoWidth, videoHeight};
    }

    private void logInfo(String msg) {
        playerLogImpl.i(TAG, msg);
    }

    private void logError(String msg) {
        playerLogImpl.e(TAG, msg);
    }

    /**
     * Static, so these values are shared by every instance in the process rather than kept per
     * player.
     */
    private static int sLastIsVip = -1;
    private static boolean sNeedDisableCache = false;
    public static final String TAG = "SPPlayerNativeInstance";

    /**
     * Maps the native format number, in light of the play type, to the player's format number:
     * format 3 gives 102 for a video id and 201 for a URL. Formats 4 and 5 ignore the play type,
     * and unknown formats give 0.
     */
    private int convertMediaFormatFromCpp(int playType, int format) {
        int converted= 0;
        boolean isPlayTypeVid = isPlayTypeVid(playType);

        switch (format){
            case 0:
                converted = isPlayTypeVid ? 104 : 203;
                logInfo("convertMediaFormatFromCpp isPlayTypeVid 111= " + isPlayTypeVid);
                break;
            case 1:
            case 2:
                converted = isPlayTypeVid ? 101 : 203;
                logInfo("convertMediaFormatFromCpp isPlayTypeVid 222= " + isPlayTypeVid);
                break;
            case 3:
                converted = isPlayTypeVid ? 102 : 201;
                logInfo("convertMediaFormatFromCpp isPlayTypeVid 333= " + isPlayTypeVid);
                break;
            case 4:
                converted = 202;
                break;
            case 5:
                converted = 203;
                break;
            default:
                converted = 0;
        }

        return converted;
    }

    /**
     * Returns 0 when no renderer exists yet.
     */
    public int getExternalTextureId() {
        return (STextureRenderer != null) ? STextureRenderer.getExternalTextureId() : 0;
    }

    /**
     * Uses the same monitor as the synchronized blocks. The first call creates the renderer from
     * textureId; later calls ignore textureId until reset or release clears the renderer. If
     * creation fails, the whole player is reset.
     */
    public synchronized boolean updateVideoFrame(int textureId) {
        boolean succeed = false;
        if (STextureRenderer == null) {
            succeed = createOESTextureRenderer(textureId);
        }
        else {
            succeed = true;
        }
        if (!succeed) {
            logError("updateVideoFrame failed to alloc STextureRenderer ");
            reset();
            return false;
        }

        succeed = STextureRenderer.updateVideoFrame();
        return succeed;
    }

    /**
     * Always returns an object: when media info is missing, frameRate and ptsMs stay 0 while the
     * size may still be filled in.
     */
    public VideoFrameData getVideoFrameData() {
        VideoFrameData frameData = new VideoFrameData();
        int[] videoSize = getVideoSize();
        if (videoSize != null && videoSize.length == 2) {
            frameData.width = videoSize[0];
            frameData.height = videoSize[1];
        }

        if (mTpPlayer != null && mTpPlayer.getMediaInfo() != null) {
            frameData.frameRate = mTpPlayer.getMediaInfo().getVideoFps();
            // The position is truncated to int here, in the same way as seekTo.
            frameData.ptsMs = (int)mTpPlayer.getCurrentPositionMs();
        }else {
            logError("getVideoFrameData MediaInfo is NULL!");
        }
        return frameData;
    }

    /**
     * Enabling attaches the renderer's Surface only when a renderer already exists, so it has no
     * effect before updateVideoFrame first runs. Disabling always detaches the Surface from the
     * player.
     */
    public void setVideoEnabled(boolean enabled) {
        logInfo("setVideoEnabled:" + enabled);
        enabledVideoFrame = enabled;
        if (mTpPlayer != null) {
            if (enabled) {
                if (STextureRenderer != null) {
                    Surface surface = STextureRenderer.getSurface();
                    if (surface != null) {
                        mTpPlayer.setSurface(STextureRenderer.getSurface());
                    }
                }
            }
            else {
                mTpPlayer.setSurface(null);
            }
        }
    }

    /**
     * Releases any previous renderer, builds a new one on the texture, sizes it to the player's
     * current video size, and listens for later size changes. It then attaches the Surface through
     * setVideoEnabled. When there is no player it still returns true, but no Surface is attached.
     */
    private boolean createOESTextureRenderer(int textureId) {
        logError("BEGIN createOESTextureRenderer, OESTextureId= " + textureId);
        releaseOESTextureRenderer();

        STextureRenderer = new OESTextureRenderer(textureId);
        if (!STextureRenderer.isValid()) {
            STextureRenderer = null;
            return false;
        }
        if (mTpPlayer != null) {
            STextureRenderer.setSize(mTpPlayer.getVideoWidth(), mTpPlayer.getVideoHeight());

            mTpPlayer.setOnVideoSizeChangedListener(new ISuperPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(final ISuperPlayer superPlayer, int videoWidth, int videoHeight) {
                    // The texture size is taken from the player's getters, while the cached fields
                    // take the callback arguments; updates are skipped once the renderer has been
                    // released.
                    if (STextureRenderer != null) {
                        STextureRenderer.setSize(superPlayer.getVideoWidth(), superPlayer.getVideoHeight());
                        mVideoWidth = videoWidth;
                        mVideoHeight = videoHeight;
                    }
                    logError("onVideoSizeChanged :: width= " + videoWidth + ", height= " + videoHeight);
                }
            });
            setVideoEnabled(true);
        }
        return true;
    }

    /**
     * Detaches the Surface from the player before releasing it, and zeroes the cached size so
     * getVideoSize falls back to asking the player.
     */
    private void releaseOESTextureRenderer() {
        if (STextureRenderer != null) {
            logInfo("releaseOESTextureRenderer");
            if (mTpPlayer != null) {
                mTpPlayer.setSurface(null);
            }
            STextureRenderer.release();
            STextureRenderer = null;
            mVideoWidth = 0;
            mVideoHeight = 0;
        }
    }

    // maps SuperPlayer states to the states expected by native code
    private int fixPlayerStateForCpp(int playerState) {
        // Player states 3 through 9 map to the status codes (for example, 5 becomes
        // STATUS_PLAYING, 3); any other value, including 0 to 2, becomes STATUS_IDLE.
        switch (playerState) {
            case 3: return STATUS_PREPARE_ING;
            case 4: return STATUS_PREPARED;
            case 5: return STATUS_PLAYING;
            case 6: return STATUS_PAUSED;
            case 7: return STATUS_COMPLETION;
            case 8: return STATUS_STOPPED;
            case 9: return STATUS_ERROR;
            default:
                return STATUS_IDLE;
        }
    }

    /**
     * Play types 0, 1, 2, 4 and 5 are treated as video ids; 3 and any other value take the URL
     * path.
     */
    private boolean isPlayTypeVid(int playType) {
        return playType == 0 ||
                playType == 1 ||
                playType == 2 ||
                playType == 4 ||
                playType == 5;
    }
}
