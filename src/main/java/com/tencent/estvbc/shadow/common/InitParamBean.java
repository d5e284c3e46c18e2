/*
 * Public fields carrying the game's start params. InitStarter serializes the whole bean with Gson
 * into the init params and copies kaiboOpenId into it after the flow succeeds. All fields are
 * strings, isDebug and adultType included.
 */
package com.tencent.estvbc.shadow.common;

/**
 * Start parameters from the game (see ESTGameData), plus what the SDK adds to them.
 */
public class InitParamBean {
    public String appId;
    public String wxAppId;
    public String gameVersion;
    public String partition;
    public String areaId;
    public String isDebug;
    public String accountType;
    public String openId;
    public String token;
    public String nickName;
    public String avatarUrl;
    public String userLevel;
    public String gameUid;
    public String model;
    public String sdkAppId;
    public String secretKey;
    public String gameid_v5;
    public String adultType;
    public String gameSdk;
    public String kaiboOpenId;
    public String pluginPath;
    public String skinPath;
}
