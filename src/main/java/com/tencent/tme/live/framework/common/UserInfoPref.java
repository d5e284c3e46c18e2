/*
 * Stores per-user live-room settings in shared preferences through SPUtils: danmu visibility,
 * size, display type and alpha, the open time of the question-and-answer page, quality, and reward
 * date and count. Every key is prefixed with the current game identity, so different accounts,
 * regions, languages or partitions keep separate values. The getters supply defaults where the
 * code passes them.
 */
package com.tencent.tme.live.framework.common;

import com.tencent.tme.live.framework.tools.DateUtil;
import com.tencent.tme.live.framework.tools.SPUtils;

public class UserInfoPref {

    public static final int DEFAULT_DANMU_ALPHA = 179;
    public static final int DEFAULT_DANMU_TEXT_SIZE = 2;
    private static final String LIVE_DANMU_SHOW = "live_danmu_show";
    private static final String LIVE_DANMU_SIZE = "live_danmu_size";
    private static final String LIVE_DANMU_SHOW_TYPE = "live_danmu_show_type"; //弹幕显示类型
    private static final String LIVE_POPTV_OPEN_TIMESTAMP = "live_poptv_open_timestamp"; //打开问答页时间
    private static final String LIVE_DANMU_ALPHA = "live_danmu_alpha";
    private static final String LIVE_QUALITY = "live_quality";
    private static final String REWARD_DATE = "reward_date";//奖励领取的日期
    private static final String REWARD_COUNT_TIME = "reward_count_time";//奖励领取的时间

    /**
     * Joins seven fields with underscores. For example, regionid 1, language "en", area 2,
     * partition 3, accountType 4, openid "abc" and the quality key give
     * "1_en_2_3_4_abc_live_quality". If any of those game-bean fields changes, values saved under
     * the old key are no longer found. A null field is formatted as "null".
     */
    private static String getFullKey(String key) {
        GameBean gameBean = Globals.getGameBeanSafe();
        return String.format("%s_%s_%s_%s_%s_%s_%s",
                gameBean.regionid,
                gameBean.getLanguage(),
                gameBean.area,
                gameBean.partition,
                gameBean.accountType,
                gameBean.openid,
                key);
    }

    public static void saveLiveDanmuShow(boolean enable) {
        SPUtils.saveBoolean(getFullKey(LIVE_DANMU_SHOW), enable);
    }

    public static boolean getLiveDanmuShow() {
        // Without a caller default, the fallback is whatever SPUtils.getBoolean uses for a missing
        // key.
        return SPUtils.getBoolean(getFullKey(LIVE_DANMU_SHOW));
    }

    public static boolean getLiveDanmuShow(boolean def) {
        return SPUtils.getBoolean(getFullKey(LIVE_DANMU_SHOW), def);
    }


    public static void saveLiveDanmuSizeType(int size) {
        SPUtils.saveInt(getFullKey(LIVE_DANMU_SIZE), size);
    }

    public static int getLiveDanmuSizeType() {
        return SPUtils.getInt(getFullKey(LIVE_DANMU_SIZE), DEFAULT_DANMU_TEXT_SIZE);
    }

    /**
     * 保存弹幕显示类型
     */
    public static void saveLiveDanmuShowType(int def) {
        SPUtils.saveInt(getFullKey(LIVE_DANMU_SHOW_TYPE), def);
    }

    /**
     * 获取弹幕显示类型
     */
    public static int getLiveDanmuShowType(int def) {
        // Any def of 0 or more is used as the fallback. A negative def, such as -1, uses
        // SPUtils.getInt's own default instead.
        if (def > -1) {
            return SPUtils.getInt(getFullKey(LIVE_DANMU_SHOW_TYPE),def);
        }
        return SPUtils.getInt(getFullKey(LIVE_DANMU_SHOW_TYPE));
    }

    public static void saveLivePopTvOpenTimestamp(long timestamp) {
        SPUtils.saveLong(getFullKey(LIVE_POPTV_OPEN_TIMESTAMP), timestamp);
    }

    public static long getLivePopTvOpenTimestamp(long def) {
        // Follows the same rule as getLiveDanmuShowType: a negative def defers to
        // SPUtils.getLong's default.
        if (def > -1) {
            return SPUtils.getLong(getFullKey(LIVE_POPTV_OPEN_TIMESTAMP), def);
        }
        return SPUtils.getLong(getFullKey(LIVE_POPTV_OPEN_TIMESTAMP));
    }

    public static void saveLiveDanmuAlpha(int alpha) {
        SPUtils.saveInt(getFullKey(LIVE_DANMU_ALPHA), alpha);
    }

    public static int getLiveDanmuAlpha() {
        return SPUtils.getInt(getFullKey(LIVE_DANMU_ALPHA), DEFAULT_DANMU_ALPHA);
    }

    public static void saveLiveQuality(String quality) {
        SPUtils.saveString(getFullKey(LIVE_QUALITY), quality);
    }

    public static String getLiveQuality() {
        return SPUtils.getString(getFullKey(LIVE_QUALITY));
    }

    public static void saveRewardDate() {
        // Stores the date from DateUtil.getCurrentYMD. getRewardDate returns that same string for
        // callers to compare.
        String date = DateUtil.getCurrentYMD();
        SPUtils.saveString(getFullKey(REWARD_DATE), date);
    }
    public static String getRewardDate() {
        return SPUtils.getString(getFullKey(REWARD_DATE),"");
    }
    
    public static void saveRewardCountTime(int countTime) {
        SPUtils.saveInt(getFullKey(REWARD_COUNT_TIME), countTime);
    }
    public static int getRewardCountTime() {
        // Returns 0 when no count has been saved for the current user key.
        return SPUtils.getInt(getFullKey(REWARD_COUNT_TIME),0);
    }
}
