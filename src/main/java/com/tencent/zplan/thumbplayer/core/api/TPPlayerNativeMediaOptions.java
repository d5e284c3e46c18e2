package com.tencent.zplan.thumbplayer.core.api;

/**
 * 播放参数
 */
public class TPPlayerNativeMediaOptions {
    // 是否启用audio callback读取
    public boolean enableAudioCallback = true;
    // 播放起始位置
    public long startPositionMS = 0;
    // audio callback时，音频采样率
    public long audioSampleRate;
    // audio callback时，音频帧的样本数
    public long audioFrameSize;
    // audio callback时，音频采样格式
    public long audioSampleFormat;
    // audio callback时，音频通道布局
    public long audioChannelLayout;
}
