/*
 * Holds the playback options handed to the native player: play type, cache file id, callback
 * switches, start position, audio callback format, definition and format codes, and video account
 * fields. It also turns the definition code into a short name and the account fields into a cookie
 * string.
 */
package com.tencent.zplan.superplayer.api;

import android.text.TextUtils;

/*
 * 播放参数
 */
public class SPPlayerNativeMediaOptions {

    // 播放类型
    public int playType;
    // 缓存文件id
    public String cacheFileId;

    // 是否启用audio callback读取
    public boolean enableAudioCallback = true;
    // 是否启用video callback读取
    public boolean enableVideoCallback = true;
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
    // 点播清晰度
    public int mediaDefinition;
    // 播放的格式
    public int mediaFormat;


    // video_vuserid
    public String videoUserId;

    // video_vusession
    public String videoUSession;

    // video_main_login：平台
    public String videoLoginType;

    // 是否vip用户
    public boolean videoIsVip;


    /**
     * Uses this instance's mediaDefinition with the static mapper, so a value of 4 gives "hd".
     */
    public String convertDefinitionToString() {
        return convertDefinition(mediaDefinition);
    }


    /**
     * Maps codes 0 to 9 to fixed names. Any other value, including negatives, reaches default and
     * returns the empty string set below.
     */
    public static String convertDefinition(int def) {
        String ret = "";
        switch (def) {
            case 0:  //auto
                ret = "auto";
                break;
            case 1: //audio
                ret = "audio";
                break;
            case 2: //msd
                ret = "msd";
                break;
            case 3: //sd
                ret = "sd";
                break;
            case 4: //hd
                ret = "hd";
                break;
            case 5: //shd
                ret = "shd";
                break;
            case 6: //fhd
                ret = "fhd";
                break;
            case 7: //uhd
                ret = "uhd";
                break;
            case 8: //hdr10
                ret = "hdr10";
                break;
            case 9: //dolby
                ret = "dolby";
                break;
            default:
                break;
        }

        return ret;
    }

    /**
     * 拼接视频鉴权用的cookie字符串
     */
    public String generateVideoAuthCookie() {
        StringBuilder ret = new StringBuilder();
        // The user id and session pair is written only when both are non-empty. Otherwise the
        // cookie holds just the login type and the fixed fields.
        if (!TextUtils.isEmpty(videoUserId) && !TextUtils.isEmpty(videoUSession)) {
            // Calling equals on the literal lets a null login type fall to the unprefixed key
            // names instead of throwing.
            if ("qq".equals(videoLoginType)) {
                ret.append("vqq_vuserid=").append(videoUserId).append(";");
                ret.append("vqq_vusession=").append(videoUSession).append(";");
            } else {
                ret.append("vuserid=").append(videoUserId).append(";");
                ret.append("vusession=").append(videoUSession).append(";");
            }
        }

        // Written in every case, so each cookie ends with these three entries, each closed by a
        // semicolon. Example: user id "u", session "s", login type "x" gives
        // "vuserid=u;vusession=s;main_login=x;video_appid=3000091;video_platform=3;".
        ret.append("main_login=").append(videoLoginType).append(";");
        ret.append("video_appid=3000091;");
        ret.append("video_platform=3;");
        return ret.toString();
    }
}
