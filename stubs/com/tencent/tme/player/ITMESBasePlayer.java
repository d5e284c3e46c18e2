// Stand-in for Tencent's TME player library (outside code): the interface a player plug-in implements.
package com.tencent.tme.player;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.List;

public interface ITMESBasePlayer {
    void init(String... params);

    void bindView(Activity activity, ViewGroup viewContainer);

    void unBindView(Activity activity, ViewGroup viewContainer);

    void setDataSource(TMESPlayerSource source);

    void prepareAsync();

    long getFileDuration();

    void setVolume(float volume);

    void switchDefinition(TMESPlayerSource source);

    TMESVideoInfo getPlayVideoInfo();

    List<TMESVideoInfo> getVideoInfoList();

    void pause();

    int play();

    void resume();

    void seek(int timeMs);

    void stop();

    void release();

    void setVideoControlCallback(TMEVideoPlayControlCallback controlCallback);

    void setVideoLogCallback(TMEVideoPlayLogCallback logCallback);
}
