package com.tencent.tme.live.player.playerview.player;

import android.app.Activity;
import android.view.ViewGroup;

import com.tencent.tme.live.framework.model.TVChannel;
import com.tencent.tme.live.player.playerview.report.IVideoReport;
import com.tencent.tme.live.player.playerview.submodule.ISubModule;
import com.tencent.tme.player.TMEVideoPlayControlCallback;

/**
 * Description:播放停止及恢复播放等外部控制类
 */
public interface IPlayer extends ISubModule {
    /**
     * 绑定播放器视图和播放器回调
     *
     * @param activity      界面Activity
     * @param viewContainer 视频播放View的容器
     * @param callback      播放器回调
     */
    void bindTMEPlayer(Activity activity, ViewGroup viewContainer, TMEVideoPlayControlCallback callback);

    /**
     * 设置视频上报组件
     *
     * @param reportImpl 上报组件实例
     */
    void setVideoReport(IVideoReport reportImpl);

    /**
     * 尝试开始播放当前视频源的房间
     */
    int doPlay();

    /**
     * 播放被暂停后尝试恢复播放
     */
    int doResume();

    /**
     * 暂停播放
     */
    void doPause();

    /**
     * 停止播放
     */
    void doStop();

    /**
     * 界面回到前台
     */
    void onActivityResume();

    /**
     * 界面进入后台
     */
    void onActivityPaused();

    /**
     * 返回当前正在播放的房间信息
     *
     * @return 房间信息，有时也可以是视频信息
     */
    TVChannel.Room getCurRoomInfo();

    /**
     * 控制是否处于离线模式，离线模式不会播放
     *
     * @param enable true:离线模式
     */
    void setOfflineMode(boolean enable);
}
