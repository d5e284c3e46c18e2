/*
 * Keeps the app-wide remote configuration in three lazily created groups: TV, room and SDK
 * settings. Each group names the keys it wants in getConfigParams. CommonConfig.parse then finds
 * data.config_key in a response and hands it to that group's parseKey, which reads each value with
 * a default. Some keys do more than set a field while they are parsed: they start log-report task
 * handling, pass env info to GMConfigs, or persist the process-init flag through SPUtils. The
 * static parse records result and isInit on the single GlobalConfig held by Globals.
 */
package com.tencent.tme.live.framework.model;

import com.tencent.tme.biz.network.MinaMonitorConfig;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.log.HttpLogBiz;
import com.tencent.tme.live.framework.tools.SPUtils;
import com.tencent.tme.live.framework.tools.TextUtil;
import com.tencent.tme.live.framework.view.gm.GMConfigs;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.tools.TMEJSONObject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GlobalConfig
{
    /**
     * Key names shared between the getConfigParams request lists and the parseKey readers below.
     */
    public static final String DISABLE_TMES_DANMUKU = "disable_tmes_danmuku_android";

    public static final String CONN_LIFE_MONITOR_CFG = "conn_life_monitor_cfg";
    public static final String KUIKLY_COMPONENTS_SWITCH = "kuikly_switch";
    private static final String KUIKLY_BUNDLE_CFG = "kuikly_bundle_cfg";
    public static final String KUIKLY_BUNDLE_DELETE_SWITCH = "kuikly_bundle_delete_switch";
    public static final String MSDK_TOKEN_FETCH_INTERVAL = "msdk_token_fetch_interval";
    private static final String KUIKLY_PRELOAD_DELAY_MS = "kuikly_preload_delay_ms";
    private static final String FEED_BACK_URL = "feed_back_schema";
    private static final String KUIKLY_ENTRANCE_SCHEMA = "kuikly_entrance_container_schema";
    private static final String PLAYER_LOG_SWITCH = "player_log_switch";
    private static final String LOG_SWITCH = "log_switch";
    public static final String ENV_INFO = "env_info";
    private static final String LOG_REPORT_TASK_SWITCH = "log_report_task_switch";
    private static final String LOG_REPORT_TASK_INFO = "log_report_task_info";
    private static final String REWARD_SWITCH = "reward_switch";
    private static final String CHAT_SWITCH = "chat_switch";
    private static final String DANMU_SWITCH = "danmu_switch";
    private static final String TV_SWITCH = "tv_switch";
    public static final String KUIKLY_USE_V1_SWITCH = "kuikly_newresloader_off";
    private static final String POP_TV_SWITCH = "pop_tv_switch";
    private static final String PLAYER_DISABLED = "player_disabled";
    private static final String CHAT_CD = "chat_cd";
    private static final String MAX_MESSAGE_COUNT = "max_message_count";
    public static final String TV_DESTROY_OPTIMIZE_OFF = "tv_destroy_optimize_off";
    public static final String THREAD_WRITE_LOG_OFF = "thread_write_log_off";
    private static final String HOT_WORD_LIST = "hot_word_list";

    private static final String ANDROID_NOTCH_ADAPTER_SWITCH = "android_notch_adapter_switch";
    private static final String FEEDBACK_REPORT_LOG_SWITCH = "feedback_report_log_switch";
    private static final String POP_TIMER_INTERVAL = "pop_timer_interval";
    private static final String POPTV_CFG_UPDATE_INTERVAL = "popup_cfg_update_interval";
    private static final String ROOM_TIMER_INTERVAL = "room_timer_interval";
    public static final String PROCESS_INIT_OPTIMIZATION_OFF = "process_init_optimization_off";   // 进程初始化优化关闭开关

    /**
     * Server result code copied by the static parse; it is 0 before that and also when the JSON
     * has no result field.
     */
    public int result = 0;

    /**
     * Set to true only by the static parse.
     */
    public boolean isInit = false;
    private TVConfigs mTVConfigs;
    private RoomConfigs mRoomConfigs;
    private SDKConfigs mSDKConfigs;

    private static final String ENTER_ROOM_WORDING = "enter_room_wording";
    /**
     * The SDK group is created on the first call, and later calls return that same instance, so
     * values parsed into it are seen by every caller.
     */
    public SDKConfigs getSDKConfigs() {
        if (mSDKConfigs == null) {
            mSDKConfigs = new SDKConfigs();
        }
        return mSDKConfigs;
    }

    /**
     * Created on the first call like the SDK group; the same instance is returned afterwards.
     */
    public TVConfigs getTVConfigs() {
        if (mTVConfigs == null) {
            mTVConfigs = new TVConfigs();
        }
        return mTVConfigs;
    }

    /**
     * Created on the first call; the same instance is returned afterwards.
     */
    public RoomConfigs getRoomConfigs() {
        if (mRoomConfigs == null) {
            mRoomConfigs = new RoomConfigs();
        }
        return mRoomConfigs;
    }

    /**
     * TV-side settings; feedbackUrl, inherited from CommonConfig, is set only by this group's
     * parseKey.
     */
    public static class TVConfigs extends CommonConfig {
        public String kuiklyEntranceSchema = "";
        public boolean disableTMESDanmuku = false;
        public boolean feedbackReportLogSwitch = false;
        public boolean logReportTaskSwitch = false;

        /**
         * Builds a new array on each call, so callers can't change a shared list; parseKey reads
         * by name, so the order here doesn't matter.
         */
        public static JSONArray getConfigParams() {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(FEED_BACK_URL);
            jsonArray.put(KUIKLY_ENTRANCE_SCHEMA);
            jsonArray.put(DISABLE_TMES_DANMUKU);
            jsonArray.put(FEEDBACK_REPORT_LOG_SWITCH);
            jsonArray.put(LOG_REPORT_TASK_SWITCH);
            jsonArray.put(LOG_REPORT_TASK_INFO);
            return jsonArray;
        }

        @Override
        void parseKey(JSONObject configKey) {
            feedbackUrl = configKey.optString(FEED_BACK_URL);
            kuiklyEntranceSchema = configKey.optString(KUIKLY_ENTRANCE_SCHEMA);
            // With default 0 and a comparison against 1, only a value of 1 turns a switch on, and
            // a missing key leaves it off.
            disableTMESDanmuku = TMEJSONObject.optStringToInt(configKey, DISABLE_TMES_DANMUKU, 0) == 1;
            feedbackReportLogSwitch = TMEJSONObject.optStringToInt(configKey, FEEDBACK_REPORT_LOG_SWITCH, 0) == 1;
            logReportTaskSwitch = TMEJSONObject.optStringToInt(configKey, LOG_REPORT_TASK_SWITCH, 0) == 1;
            // The raw task-info string is handed on, so parsing TV config also drives log-report
            // task handling; an absent key passes an empty string.
            HttpLogBiz.handleLogReportTask(configKey.optString(LOG_REPORT_TASK_INFO));
        }
    }

    /**
     * Room-scoped settings tagged with the room id they were parsed for.
     */
    public static class RoomConfigs extends CommonConfig {
        public String roomId;
        public boolean rewardSwitchOpen = false;

        public static JSONArray getConfigParams() {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(HOT_WORD_LIST);
            jsonArray.put(REWARD_SWITCH);
            return jsonArray;
        }

        /**
         * roomId is stored before parsing, so it is set even when the JSON is null or has no
         * data.config_key.
         */
        public void parse(String roomId, JSONObject jsonObject) {
            this.roomId = roomId;
            parse(jsonObject);
        }

        @Override
        void parseKey(JSONObject configKey) {
            rewardSwitchOpen = TMEJSONObject.optStringToInt(configKey, REWARD_SWITCH, 0) == 1;
            // Replaced on each parse; an absent key gives "", which splits into one empty entry
            // with no "::" and so yields an empty list.
            hotWordList = HotWord.parseHotWordList(configKey.optString(HOT_WORD_LIST));
        }
    }
    /**
     * SDK-wide switches, timers and limits, plus the connection-monitor config and GM state.
     */
    public static class SDKConfigs extends CommonConfig
    {
        public String enterRoomWording;
        /**
         * Most field defaults equal the defaults in parseKey, so values match before and after
         * parsing a config without those keys; kuiklyPreloadDelayMs is the exception, going from 0
         * to -1.
         */
        public int popTimerInterval = 10;
        public int msdkTokenFetchInterval = 30;
        public int popTVCfgUpdateInterval = 10;
        public int roomTimerInterval = 10;
        public int chatCd = 3;
        public int maxMessageCount = 60;
        public boolean notchAdapterSwitchOpen = true;
        public boolean playerLogSwitchOpen = false;
        public boolean logSwitch = false;
        public boolean popTVSwitchOpen = false;
        public boolean danmuVisible = false;
        public boolean chatSwitchOpen = false;
        public boolean tvSwitchOpen = false;
        public boolean playerDisable = false;
        public boolean kuiklyComponentsSwitch;
        public long kuiklyPreloadDelayMs;
        public boolean kuiklyBundleDeleteSwitch;
        public boolean userCodeFeatherV1 = false;
        public MinaMonitorConfig minaMonitorInfo;
        public boolean isGMEnable = false;
        public boolean tvDestroyOptimizeOff = false;
        public boolean threadWriteLogOff = false;   // 是否关闭子线程写日志, 默认是子线程。

        /**
         * Requests PROCESS_INIT_OPTIMIZATION_OFF as well, whose parsed value goes to SPUtils
         * instead of a field.
         */
        public static JSONArray getConfigParams() {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(ENTER_ROOM_WORDING);
            jsonArray.put(HOT_WORD_LIST);
            jsonArray.put(CHAT_CD);
            jsonArray.put(ANDROID_NOTCH_ADAPTER_SWITCH);
            jsonArray.put(PLAYER_LOG_SWITCH);
            jsonArray.put(LOG_SWITCH);
            jsonArray.put(DANMU_SWITCH);
            jsonArray.put(CHAT_SWITCH);
            jsonArray.put(TV_SWITCH);
            jsonArray.put(POP_TV_SWITCH);
            jsonArray.put(PLAYER_DISABLED);
            jsonArray.put(MAX_MESSAGE_COUNT);
            jsonArray.put(POP_TIMER_INTERVAL);
            jsonArray.put(POPTV_CFG_UPDATE_INTERVAL);
            jsonArray.put(MSDK_TOKEN_FETCH_INTERVAL);
            jsonArray.put(ROOM_TIMER_INTERVAL);
            jsonArray.put(CONN_LIFE_MONITOR_CFG);
            jsonArray.put(ENV_INFO);
            jsonArray.put(KUIKLY_COMPONENTS_SWITCH);
            jsonArray.put(KUIKLY_PRELOAD_DELAY_MS);
            jsonArray.put(KUIKLY_BUNDLE_DELETE_SWITCH);
            jsonArray.put(KUIKLY_USE_V1_SWITCH);
            jsonArray.put(TV_DESTROY_OPTIMIZE_OFF);
            jsonArray.put(PROCESS_INIT_OPTIMIZATION_OFF);
            jsonArray.put(THREAD_WRITE_LOG_OFF);
            return jsonArray;
        }

        @Override
        void parseKey(JSONObject configKey) {
            enterRoomWording = configKey.optString(ENTER_ROOM_WORDING);
            hotWordList = HotWord.parseHotWordList(configKey.optString(HOT_WORD_LIST));
            popTimerInterval = TMEJSONObject.optStringToInt(configKey, POP_TIMER_INTERVAL, 10);
            msdkTokenFetchInterval = TMEJSONObject.optStringToInt(configKey, MSDK_TOKEN_FETCH_INTERVAL, 30);
            popTVCfgUpdateInterval = TMEJSONObject.optStringToInt(configKey, POPTV_CFG_UPDATE_INTERVAL, 10);
            roomTimerInterval = TMEJSONObject.optStringToInt(configKey, ROOM_TIMER_INTERVAL, 10);

            chatCd = TMEJSONObject.optStringToInt(configKey, CHAT_CD, 3);
            maxMessageCount = TMEJSONObject.optStringToInt(configKey, MAX_MESSAGE_COUNT, 60);

            // The notch switch is the only boolean here with default 1, so it stays on when the
            // key is absent.
            notchAdapterSwitchOpen = TMEJSONObject.optStringToInt(configKey, ANDROID_NOTCH_ADAPTER_SWITCH, 1) == 1;
            playerLogSwitchOpen = TMEJSONObject.optStringToInt(configKey, PLAYER_LOG_SWITCH, 0) == 1;
            logSwitch = TMEJSONObject.optStringToInt(configKey, LOG_SWITCH, 0) == 1;
            popTVSwitchOpen = TMEJSONObject.optStringToInt(configKey, POP_TV_SWITCH, 0) == 1;
            danmuVisible = TMEJSONObject.optStringToInt(configKey, DANMU_SWITCH, 0) == 1;
            chatSwitchOpen = TMEJSONObject.optStringToInt(configKey, CHAT_SWITCH, 0) == 1;
            tvSwitchOpen = TMEJSONObject.optStringToInt(configKey, TV_SWITCH, 0) == 1;
            playerDisable = TMEJSONObject.optStringToInt(configKey, PLAYER_DISABLED, 0) == 1;

            // An absent key passes "", which ConnLifeMonitorInfo.parse turns into a default-built
            // config.
            minaMonitorInfo = ConnLifeMonitorInfo.parse(configKey.optString(CONN_LIFE_MONITOR_CFG));
            kuiklyComponentsSwitch = TMEJSONObject.optStringToInt(configKey, KUIKLY_COMPONENTS_SWITCH, 0) == 1;
            // Read as an int and widened to long; -1 when the key is absent.
            kuiklyPreloadDelayMs = TMEJSONObject.optStringToInt(configKey, KUIKLY_PRELOAD_DELAY_MS, -1);
            kuiklyBundleDeleteSwitch = TMEJSONObject.optStringToInt(configKey, KUIKLY_BUNDLE_DELETE_SWITCH, 0) == 1;
            userCodeFeatherV1 = TMEJSONObject.optStringToInt(configKey, KUIKLY_USE_V1_SWITCH, 0) == 1;
            // 判断端上调试状态
            String envInfo = configKey.optString(ENV_INFO);
            // GMConfigs receives the raw env string even when it is empty.
            GMConfigs.parse(ENV_INFO, envInfo);
            // GM mode needs a non-blank env string longer than 10 characters; e.g. an 8-character
            // value leaves isGMEnable false.
            isGMEnable = TextUtil.isNotBlank(envInfo) && envInfo.length() > 10;

            // 进程初始化优化
            setProcessInitOptimizationOff(TMEJSONObject.optStringToInt(configKey, PROCESS_INIT_OPTIMIZATION_OFF, 0) == 1);
            // Off by default; only a value of 1 sets it.
            tvDestroyOptimizeOff = TMEJSONObject.optStringToInt(configKey, TV_DESTROY_OPTIMIZE_OFF, 0) == 1;
            // 子线程写日志
            threadWriteLogOff = TMEJSONObject.optStringToInt(configKey, THREAD_WRITE_LOG_OFF, 0) == 1;
            TMELog.d("TMELog", "[SDKConfigs][parseKey] isGMEnable=" + isGMEnable);
        }

        /**
         * 设置进程初始化优化是否关闭
         */
        public void setProcessInitOptimizationOff(boolean off) {
            // Stored through SPUtils under the config key's own name, not in a field;
            // getProcessInitOptimizationOff reads back that same entry.
            SPUtils.saveBoolean(PROCESS_INIT_OPTIMIZATION_OFF, off);
        }

        public boolean getProcessInitOptimizationOff() {
            // Returns false when no value has been saved.
            return SPUtils.getBoolean(PROCESS_INIT_OPTIMIZATION_OFF, false);
        }
    }


    /**
     * Creates the shared instance in Globals if none exists, then sets result and isInit on it and
     * returns Globals.mGlobalConfig. The three groups are not touched. json must be non-null
     * because optInt is called on it directly.
     */
    public static GlobalConfig parse(JSONObject json)
    {
        if (Globals.mGlobalConfig == null)
        {
            Globals.setGameConfig(new GlobalConfig());
        }
        Globals.getGlobalConfigSafe().result = json.optInt("result");
        Globals.getGlobalConfigSafe().isInit = true;
        // GlobalConfig has no toString override, so this logs Object's default class-and-hash
        // string.
        TMELog.i("GlobalConfig parse:" + Globals.getGlobalConfigSafe().toString());

        return Globals.mGlobalConfig;
    }

    /**
     * Base for the three groups: parse goes down to data.config_key and calls parseKey only there;
     * a null object or a missing level skips parsing and keeps earlier values.
     */
    public static abstract class CommonConfig {
        /**
         * Null until a subclass parses it; TVConfigs never sets it.
         */
        public List<HotWord> hotWordList;
        public String feedbackUrl = "";

        public void parse(JSONObject jsonObject) {
            if (jsonObject != null) {
                JSONObject obj = jsonObject.optJSONObject("data");
                if (obj != null) {
                    JSONObject configKey = obj.optJSONObject("config_key");
                    if (configKey != null) {
                        parseKey(configKey);
                    }
                }
            }
        }
        /**
         * Package-private; each subclass reads its own keys from the config_key object.
         */
        abstract void parseKey(JSONObject configKey);
    }
    /**
     * Null until setTabList is called; the list is kept exactly as passed in.
     */
    private List<TVTabInfo> tvTabInfoList;

    public List<TVTabInfo> getTabList() {
        return tvTabInfoList;
    }

    public void setTabList(List<TVTabInfo> tabList) {
        this.tvTabInfoList = tabList;
    }
}
