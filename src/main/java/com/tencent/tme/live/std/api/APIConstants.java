/*
 * Holds the string event names and integer result codes shared by the game side and the SDK
 * process, and builds the JSON text that reports an event's outcome back to the game. Command
 * events name what the game asks for, and callback names mark the replies. Small codes, 212, and a
 * block starting at ANDROID_ERROR_BASE 400 sit beside 999 as the catch-all.
 */
package com.tencent.tme.live.std.api;

import org.json.JSONException;
import org.json.JSONObject;

public class APIConstants {

    /**
     * Values matched against a command's event field. HostAPIWrapper handles INIT and REQUEST
     * specially; the rest go to the SDK process unchanged.
     */
    public static final String INIT = "init";
    public static final String START = "start";
    public static final String REQUEST = "request";
    public static final String EVENT = "event";
    public static final String UPDATE = "update";
    public static final String UPDATE_TICKETS = "updateTickets";
    public static final String QUIT = "quit";
    public static final String AVAILABLE = "available";
    public static final String CALL_HOST_ENGINE = "callHostEngine"; //SDK 进程通知回调游戏引擎,参数为游戏回调json
    public static final String CALL_HOST_NATIVE = "callHostNative"; //demo 模式下通过通知中心回调给原生层

    /**
     * Reply names placed in the event field of JSON sent back to the game.
     * HostAPIWrapper.sendRequest uses UPDATE_CALLBACK for HTTP request results.
     */
    public static final String INIT_CALLBACK = "initCallBack";
    public static final String START_CALLBACK = "startCallBack";
    public static final String REQUEST_CALLBACK = "requestCallBack";
    public static final String UPDATE_CALLBACK = "updateCallBack";
    public static final String TICKETS_CALLBACK = "ticketsCallBack";
    public static final String QUIT_CALLBACK = "quitCallBack";

    /**
     * Result codes returned by sendCommand and carried in callback JSON; zero means success.
     */
    public static final int SUCCESS = 0;

    public static final int ERROR_RESOURCE_PATH_INVALID = 100;//资源路径不存在
    public static final int ERROR_EVENT_NULL = 1;//是否未传入 event 字段
    public static final int ERROR_EVENT_INVALID = 2;//event字段不支持

    public static final int ERROR_PARAM_NULL = 3;   //params参数为空
    public static final int ERROR_PARAM_INVALID = 4;//字段不支持
    public static final int ERROR_PARAM_PARSE_EXCEPTION = 5;//参数解析异常
    public static final int ERROR_PARAM_LACK = 407;//缺少参数
    public static final int ERROR_MATCH_LIVE_CONFIG_CLOSED = 11; //游戏管理平台未配置巅峰直播，请检查或配置
    public static final int ERROR_POP_LIVE_CONFIG_CLOSED = 12; //游戏管理平台未配置流行直播，请检查或配置
    public static final int ERROR_POP_LIVE_TIMEOUT= 13; //流行直播信息超时
    public static final int ERROR_REINIT = 6;
    public static final int ERROR_RESTART = 7;// 游戏重启
    public static final int ERROR_SOURCETYPE_INVALID = 8;

    public static final int ERROR_START_UNMAIN = 9; //在主进程之外请求了 start
    public static final int ERROR_SERVER_CONFIG_INVALID = 10; //当前server id 无接口权限
    public static final int ERROR_USER_INFO_NULL = 14; //用户数据有问题　ticket is null
    public static final int ERROR_POP_INFO_NULL = 15;
    /**
     * Start of the Android-side range; the codes from 401 up are written as literals, not as
     * offsets from this base.
     */
    public static final int ANDROID_ERROR_BASE = 400;



    public static final int ERROR_SYSTEM_VERSION_INVALID = 401; //系统版本不支持
    public static final int ERROR_GAME_ACTIVITY_NULL = 402; //游戏的启动拿不到其 activity Context
    /**
     * 绑定 SDK 进程服务失败
     */
    public static final int ERROR_CREATE_TME_PROCESS_INVALID = 403;
    public static final int ERROR_TME_PROCESS_CONTROLLER_NULL = 404;
    public static final int ERROR_TME_PROCESS_BINDER_INVALID = 405;
    public static final int ERROR_TME_PROCESS_BINDER_EXCEPTION = 406;
    public static final int ERROR_INIT_UNREADY = 408;
    public static final int ERROR_GAME_SERVICE_NULL = 409;
    public static final int ERROR_NOT_GAME_PROCESS = 410;
    public static final int ERROR_NO_REGION = 411;
    public static final int ERROR_REGION_INVALID = 412;

    public static final int ERROR_CONTAINER_IS_FINISHED = 212;

    public static final int ERROR_INNER = 999; //其他错误


    /**
     * Writes event and result into extra (so a non-null caller object is itself changed) or into a
     * new object, and returns it as text. The result is stored as a string, so result 0 becomes
     * "0". A JSONException is only printed, and the text is still returned.
     */
    public static String getAsyncCallbackInfo(String event, JSONObject extra, int result) {
        JSONObject json = extra;
        if (extra == null) {
            json = new JSONObject();
        }
        try {
            json.put("event", event);
            json.put("result", String.valueOf(result));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Shorthand with no extra fields: ("quitCallBack", 0) yields an object holding only event
     * quitCallBack and result "0".
     */
    public static String getAsyncCallbackInfo(String event, int result) {
        return APIConstants.getAsyncCallbackInfo(event, null, result);
    }
}
