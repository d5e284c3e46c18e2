/*
 * Integer result codes: 0 for success, general codes from 1 to 16, and Android-specific codes
 * built as 400 plus an offset. The standalone codes 100 and 999 sit outside both ranges.
 */
package com.tencent.tme.live.framework.api;

public class ErrorConstants {

    public static final int SUCCESS = 0; // -- 通用错误,无错误为0

    public static final int ERROR_EVENT_NULL = 1;

    public static final int ERROR_EVENT_INVALID = 2;

    public static final int ERROR_PARAM_NULL = 3;

    public static final int ERROR_PARAM_INVALID = 4;

    public static final int ERROR_PARAM_PARSE_EXCEPTION = 5;

    public static final int ERROR_REINIT = 6;

    public static final int ERROR_RESTART = 7;

    public static final int ERROR_SOURCETYPE_INVALID = 8;

    public static final int ERROR_START_UNMAIN = 9;

    public static final int ERROR_SERVER_CONFIG_INVALID = 10;

    public static final int ERROR_MATCH_LIVE_CONFIG_CLOSED = 11;  // 该直播服务已下线

    public static final int ERROR_POP_LIVE_CONFIG_CLOSED = 12;  // 该直播服务已下线

    public static final int ERROR_POP_LIVE_TIMEOUT = 13;

    public static final int ERROR_USER_INFO_NULL = 14;

    public static final int ERROR_POP_INFO_NULL = 15;

    public static final int ERROR_INIT = 16;


    /**
     * Platform-specific codes add an offset to this base, so ERROR_SYSTEM_VERSION_INVALID is 401
     * and ERROR_REGION_INVALID is 412. Changing the base shifts all twelve of them.
     */
    public static final int ANDROID_ERROR_BASE = 400;  // Android的错误码基数

    // 特殊错误
    public static final int ERROR_SYSTEM_VERSION_INVALID = ANDROID_ERROR_BASE + 1;  // 系统版本不支持

    public static final int ERROR_UNITY_ACTIVITY_NULL = ANDROID_ERROR_BASE + 2; // -- 无法获取unity sdk  Activity


    /**
     * Offsets are not in declaration order here: this constant is 404 and the next is 403. The
     * code is the value, not the position.
     */
    public static final int ERROR_TME_PROCESS_CONTROLLER_NULL = ANDROID_ERROR_BASE + 4;

    public static final int ERROR_CREATE_TME_PROCESS_INVALID = ANDROID_ERROR_BASE + 3;

    public static final int ERROR_TME_PROCESS_BINDER_INVALID = ANDROID_ERROR_BASE + 5;

    public static final int ERROR_TME_PROCESS_BINDER_EXCEPTION = ANDROID_ERROR_BASE + 6;

    public static final int ERROR_PARAM_LACK = ANDROID_ERROR_BASE + 7;

    public static final int ERROR_INIT_UNREADY = ANDROID_ERROR_BASE + 8;

    public static final int ERROR_GAME_SERVICE_NULL = ANDROID_ERROR_BASE + 9;

    public static final int ERROR_NOT_GAME_PROCESS = ANDROID_ERROR_BASE + 10;

    public static final int ERROR_NO_REGION = ANDROID_ERROR_BASE + 11;

    public static final int ERROR_REGION_INVALID = ANDROID_ERROR_BASE + 12;

    /**
     * resource path invalid
     */
    public static final int ERROR_RESOURCE_PATH_INVALID = 100;


    /**
     * inner error
     */
    public static final int ERROR_INNER = 999;

}
