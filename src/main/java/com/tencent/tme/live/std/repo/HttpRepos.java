/*
 * Wraps the core HTTP module's endpoints for configs, rooms, schedules, TV tabs and chat tabs.
 * Each call posts a JSON body through NetAdapter and hands the parsed result to a callback. Config
 * results are written into the shared global config held by Globals. Completion is announced on
 * the NotifyEvent topics initConfigRefresh, enterLiveConfigRefresh and enterRoomConfigRefresh so
 * other code can re-read it. getInitGlobalConfig is the entry point, and once its response is
 * handled it starts the TV popup and TV tab prefetches, whose results also land in Globals.
 */
package com.tencent.tme.live.std.repo;

import com.tencent.tme.biz.network.Configs;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.common.MSDKTickets;
import com.tencent.tme.live.framework.model.GlobalConfig;
import com.tencent.tme.live.framework.model.PopTVCfgBean;
import com.tencent.tme.live.framework.model.RightTabsBean;
import com.tencent.tme.live.framework.model.ScheduleInfo;
import com.tencent.tme.live.framework.model.TVChannel;
import com.tencent.tme.live.framework.model.TVTabInfo;
import com.tencent.tme.live.framework.net.NetAdapter;
import com.tencent.tme.live.framework.notify.NotifyEvent;
import com.tencent.tme.live.std.common.Initialization;
import com.tencent.tme.log.TMELog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRepos {

    public static final String HTTP_MODULE_CORE = "core";

    private static final String TAG = "TMEHttpRepos";

    /**
     * Only this exact code counts as success; every response handler here treats any other code as
     * failure.
     */
    private static final int SUCCESS = 200;

    /**
     * 当前消息序列号
     */
    public static AtomicInteger atomicMsgSeq = new AtomicInteger(0);

    /**
     * The global config is replaced with a fresh default before the request. Readers see defaults
     * until the response arrives. On failure isInit is never set, the defaults stay, and the
     * caller's callback gets null.
     */
    public static void getInitGlobalConfig(final String paramStr, final ReposListener<GlobalConfig> initCallback) {
        Globals.setGameConfig(new GlobalConfig());
        getConfig(null, GlobalConfig.SDKConfigs.getConfigParams(), data -> {
            // Read back from Globals inside the callback, so this is whichever config object is
            // current when the response arrives.
            GlobalConfig globalConfig = Globals.getGlobalConfigSafe();
            if (data != null) {
                globalConfig.isInit = true;
                globalConfig.result = data.optInt("result");
                // The whole response object is parsed, not its "data" member, unlike the live and
                // room config fetches below.
                globalConfig.getSDKConfigs().parse(data);
            }
            if (initCallback != null) {
                initCallback.callback(data != null ? globalConfig : null);
            }
            //配置拉取完成通知
            NotifyEvent.publish("initConfigRefresh");
            // Prefetches run whether or not data arrived, using whatever switches the config holds
            // at this point.
            preRequestWithHttpToken(globalConfig);
            boolean openLog = globalConfig.getSDKConfigs().logSwitch;
            // Keeps an exception from log setup or debug printing inside the response callback; it
            // is caught and logged.
            try {
                Initialization.setLog(openLog,globalConfig.getSDKConfigs().threadWriteLogOff);
                Configs.isWhite = globalConfig.getSDKConfigs().isGMEnable;
                // Init params and the raw response are printed only when Globals.isDebug or the
                // config-derived Configs.isWhite is set.
                if (Globals.isDebug || Configs.isWhite) {
                    if (paramStr != null) MSDKTickets.printInitParam(paramStr);
                    if (data != null) TMELog.d(TAG, "getInitGlobalConfig:" + data);
                }
            } catch (Exception e) {
                TMELog.e(TAG,e.getLocalizedMessage());
            }
        });
    }

    private static void preRequestWithHttpToken(GlobalConfig globalConfig){
        // The popup fetch is gated by the config switch; the TV tab prefetch runs unconditionally.
        if(globalConfig.getSDKConfigs().popTVSwitchOpen){
            getPopTVInfo();
        }
        preFetchTVTabs();
    }

    //获取场次配置
    public static void getEnterLiveConfig() {
        getConfig(null, GlobalConfig.TVConfigs.getConfigParams(), data -> {
            // Parsing needs a "data" object, yet enterLiveConfigRefresh is published on every
            // completion, failure included.
            if (data != null && data.optJSONObject("data") != null)
                Globals.getGlobalConfigSafe().getTVConfigs().parse(data);
            NotifyEvent.publish("enterLiveConfigRefresh");
        });
    }

    //获取房间配置
    public static void getEnterRoomConfig() {
        // Captured before the request so a reply that arrives after a room switch can be
        // recognized.
        String roomId = Globals.getCurrentRoom().id;
        getConfig(roomId, GlobalConfig.RoomConfigs.getConfigParams(), data -> {
            // Example: request sent for room A, user moves to room B before the reply; the ids
            // differ, so the reply is dropped and no refresh is published. A null id at send time
            // also drops the reply.
            if (roomId != null && roomId.equals(Globals.getCurrentRoom().id)) {
                if (data != null && data.optJSONObject("data") != null) {
                    Globals.getGlobalConfigSafe().getRoomConfigs().parse(Globals.getCurrentRoom().id, data);
                }
                NotifyEvent.publish("enterRoomConfigRefresh");
            }
        });
    }

    /**
     * 按 configParams 中的 key 拉取配置，失败时回调 null
     */
    private static void getConfig(final String roomId, final JSONArray configParams, final ReposListener<JSONObject> listener) {
        JSONObject jsonParam = new JSONObject();
        try {
            // The keys array tells the server which config groups to return.
            jsonParam.put("config_key", configParams);
            // org.json put with a null value leaves the key out, so the live and global fetches
            // send no roomid.
            jsonParam.put("roomid", roomId);
            // Sent without auth, unlike getRooms, getScheduleList and getChatTabs, which use
            // postJson.
            NetAdapter.postJsonWithoutAuth(HTTP_MODULE_CORE, "getConfig", jsonParam, (code, msg, data) -> {
                // On 200 the body is passed as is, possibly null; any other code passes null, so
                // callers cannot tell the two apart.
                if (code == SUCCESS) {
                    if (listener != null) listener.callback(data);
                } else {
                    if (listener != null) listener.callback(null);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // The listener still receives null, so callers waiting on it are not left without a
            // callback.
            if (listener != null) listener.callback(null);
        }
    }
    /**
     * 业务：tv浮层
     **/
    public static void getPopTVInfo() {
        // Uses the HttpRepos and ReposListener types from other packages, not the ones declared in
        // this file; the result is stored as is, null included.
        com.tencent.tme.live.poptv.repository.HttpRepos.getPopUpWindowCfg(new com.tencent.tme.live.framework.common.HttpRepos.ReposListener<PopTVCfgBean>() {
            @Override
            public void callback(PopTVCfgBean data) {
                Globals.mPopLiveInfo = data;
            }
        });
    }

    /**
     * 预拉取TV tab
     */
    public static void preFetchTVTabs() {
        getTvTabList(roomList -> {
            // A null or empty result leaves the previously stored tab list in place.
            if (roomList != null && roomList.size() > 0) {
                Globals.getGlobalConfigSafe().setTabList(roomList);
            }
        });
    }

    // 获取场次列表
    public static void getRooms(final ReposListener<List<TVChannel>> listener) {
        JSONObject jsonParam = new JSONObject();
        NetAdapter.postJson(HTTP_MODULE_CORE, "getRooms", jsonParam, (code, msg, data) -> {
            // Starts empty, so on failure the listener gets an empty list, never null; only a 200
            // with a "data" object replaces it.
            List<TVChannel> roomList = new ArrayList<>();
            if (code == SUCCESS && data != null) {
                JSONObject innerData = data.optJSONObject("data");
                if (innerData != null) {
                    roomList = TVChannel.parse(innerData);
                }
            }
            if (listener != null) {
                listener.callback(roomList);
            }
        });
    }

    // 获取赛程表
    public static void getScheduleList(int gameId, long timestamp, final ReposListenerWithParam<List<ScheduleInfo>> listener) {
        JSONObject jsonParam = new JSONObject();
        try {
            // The gameId argument is sent under the key "type".
            jsonParam.put("type", gameId);
            jsonParam.put("timestamp", timestamp);
            NetAdapter.postJson(HTTP_MODULE_CORE, "getScheduleList", jsonParam, (code, msg, data) -> {
                List<ScheduleInfo> scheduleInfoList = new ArrayList<>();
                // Defaults to false on failure and reaches the listener boxed as its Object
                // parameter.
                boolean isLastPage = false;
                if (code == SUCCESS && data != null) {
                    JSONObject innerData = data.optJSONObject("data");
                    if (innerData != null) {
                        isLastPage = innerData.optBoolean("is_last_page");
                        scheduleInfoList = ScheduleInfo.parseSeasonList(innerData);
                    }
                }
                if (listener != null) {
                    listener.callback(scheduleInfoList, isLastPage);
                }
            });
        } catch (JSONException e) {
            // If building the body throws, the listener is never called.
            e.printStackTrace();
        }
    }

    // 获取TV tab列表
    public static void getTvTabList(final ReposListener<List<TVTabInfo>> listener) {
        JSONObject jsonParam = new JSONObject();
        NetAdapter.postJsonWithoutAuth(HTTP_MODULE_CORE, "getTVTabs", jsonParam, (code, msg, data) -> {
            // Same empty-list contract as getRooms; preFetchTVTabs relies on it by ignoring empty
            // results.
            List<TVTabInfo> tvTabList = new ArrayList<>();
            if (code == SUCCESS && data != null) {
                JSONObject innerData = data.optJSONObject("data");
                if (innerData != null) {
                    tvTabList = TVTabInfo.parse(innerData);
                }
            }
            if (listener != null) {
                listener.callback(tvTabList);
            }
        });
    }

    // 获取聊天室tab
    public static void getChatTabList(String roomId, final ReposListener<RightTabsBean> listener) {
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("roomid", roomId);
            NetAdapter.postJson(HTTP_MODULE_CORE, "getChatTabs", jsonParam, (code, msg, data) -> {
                // Unlike the list calls, failure here hands the listener null.
                RightTabsBean tvTabList = null;
                if (code == SUCCESS && data != null) {
                    JSONObject innerData = data.optJSONObject("data");
                    if (innerData != null) tvTabList = RightTabsBean.parse(innerData);
                }
                if (listener != null) {
                    listener.callback(tvTabList);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface ReposListener<T> {
        void callback(T data);
    }

    /**
     * The second argument carries extra result info; getScheduleList passes the last-page flag
     * through it.
     */
    public interface ReposListenerWithParam<T> {
        void callback(T listData, Object params);
    }
}
