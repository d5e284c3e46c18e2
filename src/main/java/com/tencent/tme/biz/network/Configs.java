/*
 * Holds the network layer's settings as static fields, so every class shares one copy with no
 * instance or setup step, and the strings start as "" rather than null. In the shown code,
 * MinaManager reads domainConn as its long-connection address, and RoomConnectControl writes
 * roomId on entering a room and clears it on exit.
 */
package com.tencent.tme.biz.network;

import android.content.Context;

import com.tencent.tme.SystemConfig;

/**
 * Process-wide settings of the live SDK's network layer, filled by Initialization.initNetConfig
 * from the game's init data and the SDK config, read by the HTTP and long-connection code.
 */
public class Configs {
    public static Context context;

    public static boolean isDebug = false;
    public static boolean isWhite = false;

    public static int clientType;
    public static int clientVer;
    public static int sourceType;
    public static int httpSeq = 0;

    public static String openid = "";
    /**
     * Must end in ":port". A bare long-connection host borrows the number after the last colon,
     * and an empty value makes the connect fail with "no long-connection address".
     */
    public static String domainConn = "";
    public static String domainHttp = "";
    public static String domainReport = "";
    public static String httpkey = "";
    public static String defaultDecryptKey = "";
    public static String tmeGameId = "";
    public static String appid = "";
    public static String gameUid = "";
    public static String accountType = "";
    public static String partition = "";
    public static String area = "";
    public static String regionid = "";
    public static String lang = "";
    public static String loginkit = "";
    public static String nikeName = "";
    public static String machineCode = "";
    public static String modleName = "";
    public static String systemVersion = "";
    public static String roomId = "";
    public static String tmesStoken = "";

    public static int getSDKInt() {
        return SystemConfig.SDK_INT;
    }

    /** The settings for the log; keys are left out. */
    public static String getString() {
        // Left out of the line: context, httpSeq, httpkey, defaultDecryptKey, loginkit, nikeName,
        // machineCode, modleName, systemVersion, roomId and tmesStoken.
        return "Configs{clientType=" + clientType + ", clientVer=" + clientVer + ", sourceType=" + sourceType
                + ", openid=" + openid + ", appid=" + appid + ", gameUid=" + gameUid
                + ", accountType=" + accountType + ", area=" + area + ", partition=" + partition
                + ", regionid=" + regionid + ", lang=" + lang + ", domainConn=" + domainConn
                + ", domainHttp=" + domainHttp + ", domainReport=" + domainReport
                + ", tmeGameId=" + tmeGameId + ", isDebug=" + isDebug + ", isWhite=" + isWhite + "}";
    }
}
