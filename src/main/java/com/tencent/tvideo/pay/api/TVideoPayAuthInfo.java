/*
 * Plain data holder of platform login tokens, app version strings, video-account identity and
 * device identifiers; the payment bridge hands one instance to the payment SDK's initialisation
 * before it opens a pay page.
 */
package com.tencent.tvideo.pay.api;

/**
 * Every field is public and set by the caller with no checks; unset strings stay null and both
 * flags start false.
 */
public class TVideoPayAuthInfo {
    public String platformAppId;         // 平台appid
    public String platformAccessToken;   // 平台access_token
    public String platformRefreshToken;  // 平台refresh_token
    public String platformOpenId;        // 平台openid
    public String buildVersion;          // 内部版本号
    public String appVersion;            // 外部版本号
    public String loginUserType;         // 登录类型
    public String videoAppId;            // 视频登录appid
    public String guid;                  // 观影guid
    public String vUserId;               // 观影vuid
    public String playerPlatform;        // 观影渠道
    public String nickName;              // 观影名
    public String vUsession;             // 观影vsession
    public String qIMEI36;               // 设备的QIMEI36
    public String headImgUrl;            // 观影头像
    public String idfa;
    public boolean isReleaseVersion;     // 是否是发布版本
    public boolean isVideoScene;         // 是否是观影场景
}
