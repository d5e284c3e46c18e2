// Stand-in for Tencent's TME player library (outside code): loads the player plug-in class named by the
// caller, hands it the parameters through init() and passes every call and callback through to it. Like
// the library, it reports the states the plug-in leaves to it: Preparing, Playing, UserPaused, Stopped.
package com.tencent.tme.player;

import android.app.Activity;
import android.os.Message;
import android.view.ViewGroup;

import com.tencent.tme.log.TMELog;

import java.util.ArrayList;
import java.util.List;

public class TMESPlayer {
    private final ITMESBasePlayer impl;
    private TMEVideoPlayControlCallback callback;
    private TMEPlayerState state;

    private final TMEVideoPlayControlCallback relay = new TMEVideoPlayControlCallback() {
        @Override
        public void onEvent(TMEPlayerEvent event, Message extra) {
            TMEVideoPlayControlCallback c = callback;
            if (c != null) c.onEvent(event, extra);
        }

        @Override
        public void onState(TMEPlayerState s, Message extra) {
            report(s, extra);
        }

        @Override
        public void onPlayingProgress(long position, int duration) {
            TMEVideoPlayControlCallback c = callback;
            if (c != null) c.onPlayingProgress(position, duration);
        }
    };

    public TMESPlayer(String implClass, String[] params) {
        ITMESBasePlayer p = null;
        try {
            p = (ITMESBasePlayer) Class.forName(implClass).getDeclaredConstructor().newInstance();
            p.init(params);
            p.setVideoControlCallback(relay);
        } catch (Exception e) {
            TMELog.e("TMESPlayer", "load " + implClass + " failed: " + e);
        }
        impl = p;
    }

    private void report(TMEPlayerState s, Message extra) {
        state = s;
        TMEVideoPlayControlCallback c = callback;
        if (c != null) c.onState(s, extra);
    }

    public void bindView(Activity activity, ViewGroup container) {
        if (impl != null) impl.bindView(activity, container);
    }

    public void setDataSource(TMESPlayerSource source) {
        if (impl != null) impl.setDataSource(source);
    }

    public void prepareAsync() {
        if (impl == null) return;
        report(TMEPlayerState.Preparing, null);
        impl.prepareAsync();
    }

    public void switchDefinition(TMESPlayerSource source) {
        if (impl != null) impl.switchDefinition(source);
    }

    public TMESVideoInfo getPlayVideoInfo() {
        return impl != null ? impl.getPlayVideoInfo() : null;
    }

    public List<TMESVideoInfo> getVideoInfoList() {
        return impl != null ? impl.getVideoInfoList() : new ArrayList<TMESVideoInfo>();
    }

    public void pause() {
        if (impl == null) return;
        impl.pause();
        if (state == TMEPlayerState.Playing) report(TMEPlayerState.UserPaused, null);
    }

    public int play() {
        if (impl == null) return -1;
        int ret = impl.play();
        if (ret == 0 && state != TMEPlayerState.Playing) report(TMEPlayerState.Playing, null);
        return ret;
    }

    public void resume() {
        if (impl == null) return;
        impl.resume();
        if (state == TMEPlayerState.UserPaused) report(TMEPlayerState.Playing, null);
    }

    public void stop() {
        if (impl == null) return;
        impl.stop();
        if (state != null && state != TMEPlayerState.Stopped) report(TMEPlayerState.Stopped, null);
    }

    public void release() {
        if (impl != null) impl.release();
        state = null;
    }

    public void setVideoControlCallback(TMEVideoPlayControlCallback c) {
        callback = c;
    }

    public void setVideoLogCallback(TMEVideoPlayLogCallback c) {
        if (impl != null) impl.setVideoLogCallback(c);
    }
}
