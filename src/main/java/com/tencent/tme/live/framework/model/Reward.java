/*
 * Parses a reward JSON object into an ordered list of timed boxes and tracks their claim state
 * against an elapsed active time in seconds. parse keeps the boxes in JSON order and copies the
 * durations of the first three boxes and the last box into fields; getProgress uses those fields
 * to place the elapsed time on a four-segment bar. updateState moves boxes whose duration has been
 * reached into the receiving state and caches two flags, which hasRecving and hasReceived return
 * until the next updateState call. updateStateByBoxId marks one box received, and the countdown
 * helpers return the first box in list order whose duration is still ahead.
 */
package com.tencent.tme.live.framework.model;

import com.tencent.tme.live.framework.tools.DateUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Reward {
    /**
     * Final list: parse fills it in JSON order, and every other method walks it in that order.
     */
    public final List<Box> boxList = new ArrayList<>();
    /**
     * Cached results of the last updateState call; they stay false until updateState runs.
     */
    private boolean hasReceived = false;
    private boolean hasReceiving = false;
    /**
     * Durations in seconds of the boxes at index 0, 1 and 2 and of the last box; any box that is
     * absent leaves its field at 0.
     */
    public int firstActiveInterval = 0;
    public int secondActiveInterval = 0;
    public int thirdActiveInterval = 0;
    public int lastActiveInterval = 0;
    public String bgUrl;

    public static Reward parse(JSONObject jsonObject) {
        Reward reward = new Reward();

        reward.bgUrl = jsonObject.optString("bk_image");

        JSONArray jsonArray = jsonObject.optJSONArray("boxs");
        List<Box> boxes = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                Box item = Box.parse(jsonArray.optJSONObject(i));
                // Example: durations 600, 1200, 1800, 2700 give first=600, second=1200,
                // third=1800, last=2700. With three boxes, third and last are both set from index
                // 2.
                if (i == 0) {
                    reward.firstActiveInterval = item.duration;
                }
                if (i == 1) {
                    reward.secondActiveInterval = item.duration;
                }
                if (i == 2) {
                    reward.thirdActiveInterval = item.duration;
                }
                if (i == jsonArray.length() - 1) {
                    reward.lastActiveInterval = item.duration;
                }
                boxes.add(item);
            }
        }

        // Clearing a new instance changes nothing, so boxList ends up holding exactly the parsed
        // boxes.
        reward.boxList.clear();
        if (!boxes.isEmpty()) {
            reward.boxList.addAll(boxes);
        }
        return reward;
    }

    /**
     * 更新宝箱状态
     * @return true 有宝箱可领取， false 没有宝箱可领取
     */
    public boolean updateState(int seconds) {
        // Locals are recomputed from scratch on each call and only copied into the fields at the
        // end, so stale flags never survive.
        boolean hasReceiving = false;
        boolean hasReceived = false;
        boolean shouldShowButton = false;
        for (Box item : boxList) {
            // A reached box that is not received becomes RECVING. Only a box that was UNRECV makes
            // the result true. Example: seconds=700 with a box of duration 600 and status 0 sets
            // it to 2 and returns true; a later call with 800 returns false because the box is
            // already 2.
            if (item.duration <= seconds) {
                if (item.status == Box.STATE_RECVED) {
                    // 已领取
                } else {
                    if (item.status == Box.STATE_UNRECV) {
                        shouldShowButton = true;
                    }
                    item.status = Box.STATE_RECVING;
                }
            }
            // Checked after the possible promotion above, so a box promoted in this call already
            // counts as receiving.
            if (item.status == Box.STATE_RECVING) {
                hasReceiving = true;
            } else if (item.status == Box.STATE_RECVED) {
                // 已领取
                hasReceived = true;
            }
        }
        this.hasReceiving = hasReceiving;
        this.hasReceived = hasReceived;
        return shouldShowButton;
    }

    /**
     * Marks only the first box whose id equals boxId; an unknown id changes nothing. The cached
     * flags are not refreshed until updateState runs again.
     */
    public void updateStateByBoxId(String boxId) {
        for (Box item : boxList) {
            if (item.id.equals(boxId)) {
                item.status = Box.STATE_RECVED;
                break;
            }
        }
    }

    /**
     * 获取进度进度
     * @param currentInterval 当前领取的活跃时间
     */
    public float getProgress(int currentInterval) {
        // The bar is 313 units wide: a 28-unit first segment, then three 95-unit segments (28 + 3
        // × 95 = 313), so reaching lastActiveInterval yields exactly 1. Example: intervals
        // 600/1200/1800/2700 and currentInterval 900 give 28 + (300/600) × 95 = 75.5, and 75.5 /
        // 313 ≈ 0.241.
        float progress = 0f;
        int startX = 28;
        int width = 313;
        float moduleWidth = 95f;
        if (currentInterval <= firstActiveInterval) {
            // 第一段进度
            progress += (float) currentInterval / (float) firstActiveInterval * startX;
        } else if (currentInterval <= secondActiveInterval) {
            // 第二段
            progress += startX + ((float) currentInterval - (float) firstActiveInterval) / ((float) secondActiveInterval - (float) firstActiveInterval) * moduleWidth;
        } else if (currentInterval <= thirdActiveInterval) {
            // 第三段
            progress += startX + moduleWidth + ((float) currentInterval - (float) secondActiveInterval) / ((float) thirdActiveInterval - (float) secondActiveInterval) * moduleWidth;
        } else if (currentInterval <= lastActiveInterval) {
            // Fourth segment, running from the third box's duration to the last box's duration.
            progress += startX + moduleWidth * 2 + ((float) currentInterval - (float) thirdActiveInterval) / ((float) lastActiveInterval - (float) thirdActiveInterval) * moduleWidth;
        } else {
            // 全部领取完
            return 1f;
        }

        return progress / width;
    }

    /**
     * 获取最大活跃间隔
     */
    public int getMaxActiveInterval() {
        return lastActiveInterval;
    }

    /**
     * 是否有正在领取的宝箱
     * @return true 有宝箱可领取， false 没有宝箱可领取
     */
    public boolean hasRecving() {
        return hasReceiving;
    }

    public boolean hasReceived() {
        return hasReceived;
    }

    /**
     * 宝箱是否全部领取完
     */
    public boolean isFinished() {
        // An empty boxList leaves this true, so a reward with no boxes counts as finished.
        boolean isAllRecieved = true;
        for (Box item : boxList) {
            if (item.status == Box.STATE_RECVED) {
                // 已领取
            } else {
                isAllRecieved = false;
                break;
            }
        }
        return isAllRecieved;
    }

    public boolean isCountEnd(int seconds) {
        // With no boxes lastActiveInterval is 0, so any non-negative seconds counts as ended.
        return seconds >= lastActiveInterval;
    }

    /**
     * Returns the seconds left until the first box in list order whose duration is still ahead, or
     * -1 when none is. Example: durations 600 and 1200 with seconds=700 give 500. Boxes with
     * duration 0 are skipped.
     */
    public int getLastRecvingTime(int seconds) {
        for (Box item : boxList) {
            int lastTime = item.duration - seconds;
            if (item.duration > 0 && lastTime > 0) {
                return lastTime;
            }
        }
        return -1;
    }

    public String getLastRecvingTimeStr(int seconds) {
        int lastTime = getLastRecvingTime(seconds);
        if (lastTime >= 0) {
            // The remaining seconds are converted to milliseconds for DateUtil.getMMSS; the -1
            // case yields an empty string instead.
            return DateUtil.getMMSS(lastTime * 1000);
        } else {
            return "";
        }
    }

    /**
     * Returns the first box in list order whose duration is still ahead of seconds, or null once
     * every box has been reached.
     */
    public Box getCurrentCountingBox(int seconds) {
        for (int i = 0; i <= boxList.size() - 1; i++) {
            Box item = boxList.get(i);
            if (seconds < item.duration) {
                return item;
            }
        }
        return null;
    }

    /**
     * One reward box: its display fields, a claim status that Reward updates in place, and the
     * active duration in seconds that unlocks it.
     */
    public static class Box {
        public static final int STATE_UNRECV = 0;
        public static final int STATE_RECVED = 1;
        public static final int STATE_RECVING = 2;
        public String id;
        public String icon;
        public String name;
        /**
         * 0：未领取、1：已领取、2：正在领取
         */
        public int status;
        /**
         * 用来显示领取条件(例如，看滿45分钟開启礼包)
         * 具体时间请参考 {@link #duration}
         */
        public String giftTip;
        /**
         * 活跃时长（以秒为单位）
         */
        public int duration;
        /**
         * Volatile so that writes from one thread are visible to others; in this class only
         * toString reads it.
         */
        public volatile boolean isNetworking = false;

        public static Box parse(JSONObject jsonObject) {
            Box box = new Box();
            box.id = jsonObject.optString("boxid");
            box.name = jsonObject.optString("name");
            box.icon = jsonObject.optString("icon");
            box.giftTip = jsonObject.optString("tips");
            // A missing status reads as 0, which is STATE_UNRECV.
            box.status = jsonObject.optInt("status", 0);
            box.duration = jsonObject.optInt("duration");
            return box;
        }

        /**
         * Below 60 seconds the value is shown in seconds, below 3600 in minutes, otherwise in
         * hours, with one decimal only when the value does not divide evenly. Examples: 45 →
         * "45s", 90 → "1.5min", 100 → "1.7min", 120 → "2min", 5400 → "1.5h", 7200 → "2h".
         */
        public String getIntervalFormatStr() {
            String intervalStr;
            if (duration < 60) {
                intervalStr = duration + "s";
            } else if (duration < 3600) {
                if (duration % 60 > 0) {
                    DecimalFormat df = new DecimalFormat("0.0");
                    intervalStr = df.format((float) duration / 60) + "min";
                } else {
                    intervalStr = duration / 60 + "min";
                }
            } else {
                if (duration % 3600 > 0) {
                    DecimalFormat df = new DecimalFormat("0.0");
                    intervalStr = df.format((float) duration / 3600) + "h";
                } else {
                    intervalStr = duration / 3600 + "h";
                }
            }
            return intervalStr;
        }

        @Override
        public String toString() {
            // The labels differ from the field names: icon is printed as giftUrl, status as
            // recvState, duration as activeInterval and name as giftName.
            return "Box{" +
                    "id='" + id + '\'' +
                    ", giftUrl='" + icon + '\'' +
                    ", recvState=" + status +
                    ", activeInterval=" + duration +
                    ", giftTip='" + giftTip + '\'' +
                    ", giftName='" + name + '\'' +
                    ", isNetworking=" + isNetworking +
                    '}';
        }
    }
}
