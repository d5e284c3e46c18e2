/*
 * Wraps a single TMESPlayer for the live framework. init() reads the SDK player config, builds the
 * player from it, binds it to the given container, and wires the control callback and an optional
 * log callback. The playLive/playVod variants all funnel into play(), which stops current
 * playback, builds a TMESPlayerSource from a vid or a URL plus the user's saved quality, and
 * starts async preparation. init() must run first: every control method checks mPlayer for null,
 * so calls before init, or after init returned early on a missing config, do nothing. release()
 * detaches the callbacks before stopping and releasing the player.
 */
package com.tencent.tme.live.framework.player;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.common.UserInfoPref;
import com.tencent.tme.live.framework.model.PlayerConfig;
import com.tencent.tme.live.framework.res.SDKConfVisitor;
import com.tencent.tme.live.framework.tools.PackageUtil;
import com.tencent.tme.live.framework.view.gm.GMConfigs;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.player.TMEPlayerState;
import com.tencent.tme.player.TMESPlayer;
import com.tencent.tme.player.TMESPlayerSource;
import com.tencent.tme.player.TMESSourceType;
import com.tencent.tme.player.TMESVideoInfo;
import com.tencent.tme.player.TMEVideoPlayControlCallback;
import com.tencent.tme.player.TMEVideoPlayLogCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 对播放器封装。
 */
public class TMESPlayerComponents {
    private static final String TAG = "TMESPlayerComponents";

    /**
     * Set by init before checkPlayerConfig runs, because the package-name check reads it.
     */
    private Context context;

    private TMESPlayer mPlayer;

    public void init(Activity activity, ViewGroup container, TMEVideoPlayControlCallback callback) {
        this.context = activity;

        // 构建SDK参数
        PlayerConfig playerConfig = SDKConfVisitor.getInstance().getPlayerConfig();
        if (playerConfig == null) {
            return;
        }
        // The player receives these positionally, so the order of the six fields must stay as
        // listed.
        String params[] = {
                playerConfig.vsKey,
                playerConfig.sdtFrom,
                playerConfig.platForm,
                playerConfig.packageId,
                playerConfig.licenceURL,
                playerConfig.licenceKey,
        };

        // 检查player参数
        if (!checkPlayerConfig(playerConfig)) {
            // A failed check only reports an Error state with a text message to the callback;
            // construction continues below.
            if (callback != null) {
                Message obj = Message.obtain();
                obj.obj = "playerConfig Error!";
                callback.onState(TMEPlayerState.Error, obj);
            }
        }

        mPlayer = new TMESPlayer("com.tencent.tmes.player.SuperPlayer", params);
        mPlayer.bindView(activity, container);
        mPlayer.setVideoControlCallback(callback);

        // Log forwarding is on if either the SDK config switch or the GM logcat setting enables
        // it.
        boolean playerLogOpen = Globals.getGlobalConfigSafe().getSDKConfigs().playerLogSwitchOpen
                || GMConfigs.isPlayerLogcatEnable(Globals.getContext());
        if (playerLogOpen) {
            mPlayer.setVideoLogCallback(new TMEVideoPlayLogCallback() {
                @Override
                public void onLog(String tag, String msg) {
                    TMELog.i(tag, msg);
                }
            });
        } else {
            mPlayer.setVideoLogCallback(null);
        }
    }

    private boolean checkPlayerConfig(PlayerConfig playerConfig) {
        if (playerConfig == null) {
            return false;
        }

        boolean check = true;
        boolean check1 = !TextUtils.isEmpty(playerConfig.vsKey) && !TextUtils.isEmpty(playerConfig.sdtFrom) && !TextUtils.isEmpty(playerConfig.platForm);
        if (!check1) {
            check = false;
        }

        // The configured packageId must equal the running app's package name, so a config made for
        // one package fails when loaded into another; demo builds bypass this check.
        boolean check2 = !TextUtils.isEmpty(playerConfig.packageId) && playerConfig.packageId.equals(PackageUtil.getPackageName(context));
        if (PackageUtil.isDemo() || PackageUtil.isSTDDemo()) {
            check2 = true;
        }
        if (!check2) {
            check = false;
        }
        return check;
    }

    public TMESPlayer getPlayer() {
        return mPlayer;
    }

    public void playLive(String vid, int vidType) {
        play(vid, vidType, null, TMESSourceType.LiveStream);
    }

    public void playLive(String url) {
        play(null, 0, url, TMESSourceType.LiveStream);
    }

    public void playVod(String vid, int vidType) {
        play(vid, vidType, null, TMESSourceType.OnlineVideo);
    }

    public void playVod(String url) {
        play(null, 0, url, TMESSourceType.OnlineVideo);
    }

    /**
     * vidType only has meaning together with a vid; the URL-only overloads pass 0. If both vid and
     * url are given, both are set on the source.
     */
    public void play(String vid, int vidType, String url, TMESSourceType sourceType) {
        // 如果vid和url都不存在，则不播放
        if (TextUtils.isEmpty(vid) && TextUtils.isEmpty(url)) {
            return;
        }

        if (mPlayer != null) {
            // Any current stream is stopped before the source is switched, and the new source is
            // then prepared asynchronously.
            mPlayer.stop();

            TMESPlayerSource playerSource = new TMESPlayerSource();
            playerSource.sourceType = sourceType;
            if (!TextUtils.isEmpty(vid)) {
                playerSource.vid = vid;
            }

            playerSource.vidType = vidType;
            if (!TextUtils.isEmpty(url)) {
                playerSource.addr = url;
            }

            // A saved live quality overrides the source's default definition; null leaves it
            // untouched.
            String liveQuality = UserInfoPref.getLiveQuality();
            if (liveQuality != null) {
                playerSource.definition = liveQuality;
            }

            mPlayer.setDataSource(playerSource);
            mPlayer.prepareAsync();
        }
    }

    public void start() {
        if (mPlayer != null) {
            // Logs the result of play() for diagnosis; the return value is not acted on.
            TMELog.d(TAG, "start is called error:" + mPlayer.play());
        }
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    public void pause() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    public void resume() {
        if (mPlayer != null) {
            mPlayer.resume();
            TMELog.d(TAG, "resume is called ");
        }
    }

    public void switchDefinition(TMESPlayerSource playSource) {
        if (mPlayer != null) {
            mPlayer.switchDefinition(playSource);
        }
    }

    public TMESVideoInfo getPlayVideoInfo() {
        if (mPlayer != null) {
            return mPlayer.getPlayVideoInfo();
        }
        return null;
    }

    /**
     * Returns an empty list rather than null when there is no player, unlike getPlayVideoInfo.
     */
    public List<TMESVideoInfo> getVideoInfoList() {
        if (mPlayer != null) {
            return mPlayer.getVideoInfoList();
        }
        return new ArrayList<>();
    }

    public void release() {
        if (mPlayer != null) {
            // 清空回调
            mPlayer.setVideoLogCallback(null);
            mPlayer.setVideoControlCallback(null);
            mPlayer.pause();
            mPlayer.stop();
            mPlayer.release();
        }
    }
}
