/*
 * Models room sets, each with a title, a priority and an ordered list of Rooms, parsed from the
 * "roomsets" array of a JSON object. A Room can come from a JSON array or from a protobuf
 * RoomInfoMsg through PBUtils. After creation a room's status is changed through setRoomStatus,
 * which also passes the room to KNotifyManager. toJson gives a small object with the room id and
 * an enter/exit status, where an unknown status is reported as exit.
 */
package com.tencent.tme.live.framework.model;

import com.tencent.protocol.tmes.broadcast.RoomInfoMsg.RoomInfoMsg;
import com.tencent.tme.live.framework.tools.PBUtils;
import com.tencent.tme.log.TMELog;
import com.tencent.tmes.tkuikly.biz.KNotifyManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVChannel {
    public String roomSetId;
    public String roomSetTitle;
    public int roomSetPriority;
    /**
     * Starts empty, and parse replaces it only when the rooms array has entries, so a parsed
     * channel never holds null here.
     */
    public List<Room> rooms = new ArrayList<>();

    public static class Room {
        /**
         * Values of the type field; isVideoType treats 1, 2 and 4 as video.
         */
        public static final int LABEL_LIVE = 1;
        public static final int LABEL_REPLAY = 2;
        public static final int LABEL_IMAGE = 3;
        public static final int LABEL_VOD = 4;
        /**
         * 房间内的状态：1表示进入，；2表示退出 0 未知
         */
        public static final int STATUS_ENTER = 1;
        /**
         * Default status 0 is the unknown state described above.
         */
        public static final int STATUS_EXIT = 2;
        public String title = "";
        /**
         * 房间的类型参考Room Label字段
         */
        public int type;
        /**
         * 点播视频ID
         */
        public String vid = "";
        /**
         * 直播房间ID
         */
        public String id = "";
        /**
         * 在线人数
         */
        public int onLineNum = 0;
        /**
         * 封面图
         */
        public String imageUrl = "";
        /**
         * point-play type in room.
         */
        public int vidType = 0;
        /**
         * action scheme
         */
        public String address = "";
        /**
         * 房间状态
         */
        public int status = 0;

        /**
         * LABEL_IMAGE and any number outside 1–4, including the 0 given by a missing room_type,
         * return false.
         */
        public static boolean isVideoType(int type) {
            return type == LABEL_LIVE || type == LABEL_REPLAY
                    || type == LABEL_VOD;
        }

        /**
         * array must be non-null. address and status are not read here and keep their defaults.
         */
        public static List<Room> parse(JSONArray array) {
            List<Room> rooms = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    Room m = new Room();
                    m.title = item.optString("room_title", "");
                    m.onLineNum = item.optInt("online_num", 0);
                    m.vid = item.optString("vid", "");
                    m.id = item.optString("roomid", "");
                    // A missing room_type or vid_type reads as 0, which matches none of the LABEL
                    // constants.
                    m.type = item.optInt("room_type");
                    m.vidType = item.optInt("vid_type");
                    m.imageUrl = item.optString("image_url");
                    rooms.add(m);
                }
            }
            return rooms;
        }

        /**
         * vid and vidType are only filled when vid_info is present; otherwise they keep their ""
         * and 0 defaults.
         */
        public static Room parse(RoomInfoMsg roomInfoMsg) {
            Room m = new Room();
            m.id = PBUtils.stringSafe(roomInfoMsg.roomid);
            m.type = PBUtils.integer2int(roomInfoMsg.room_type.getValue());
            m.title = PBUtils.stringSafe(PBUtils.langToString(roomInfoMsg.room_title));
            if (roomInfoMsg.vid_info != null) {
                m.vid = PBUtils.stringSafe(roomInfoMsg.vid_info.vid);
                m.vidType = PBUtils.integer2int(roomInfoMsg.vid_info.vid_type.getValue());
            }
            m.onLineNum = PBUtils.integer2int(roomInfoMsg.member_cnt);
            m.imageUrl = PBUtils.langToString(roomInfoMsg.image_url);
            return m;
        }

        public JSONObject toJson() {
            JSONObject roomInfoObj = new JSONObject();
            // A null id gives an empty JSON object.
            if (this.id != null) {
                try {
                    roomInfoObj.put("roomId", this.id);
                    // Status 0 is sent as STATUS_EXIT. Example: a fresh room with id "r1" yields
                    // {"roomId":"r1","roomStatus":2}.
                    roomInfoObj.put("roomStatus", this.status == 0 ? STATUS_EXIT : this.status);
                } catch (JSONException e) {
                    // On JSONException the error is logged and the possibly partly filled object
                    // is still returned.
                    TMELog.e("Room", e.getLocalizedMessage());
                }
            }

            return roomInfoObj;
        }

        public void setRoomStatus(int status) {
            // The status is stored before the notify call, so the room passed to KNotifyManager
            // already carries the new value.
            this.status = status;
            KNotifyManager.notifyRoomInfoToKuikly(this);
        }

        @Override
        public String toString() {
            // status is not included in this text.
            return new StringBuffer("Room{")
                    .append("title='").append(title).append('\'')
                    .append(", type=").append(type)
                    .append(", vid='").append(vid).append('\'')
                    .append(", id='").append(id).append('\'')
                    .append(", onLineNum=").append(onLineNum)
                    .append(", imageUrl='").append(imageUrl).append('\'')
                    .append(", vidType=").append(vidType)
                    .append(", address='").append(address).append('\'')
                    .append('}').toString();
        }
    }

    /**
     * jsonObject must be non-null. A missing roomsets array gives an empty list, and non-object
     * entries are skipped.
     */
    public static List<TVChannel> parse(JSONObject jsonObject) {
        JSONArray array = jsonObject.optJSONArray("roomsets");
        List<TVChannel> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    TVChannel m = new TVChannel();
                    m.roomSetTitle = item.optString("roomset_title", "");
                    m.roomSetPriority = item.optInt("roomset_priority");
                    m.roomSetId = item.optString("roomset_id", "");
                    JSONArray roomsArray = item.optJSONArray("rooms");
                    if (roomsArray != null && roomsArray.length() > 0) {
                        m.rooms = Room.parse(roomsArray);
                    }

                    list.add(m);
                }
            }
        }
        return list;
    }

    /**
     * Returns null when the room set has no rooms.
     */
    public Room getFirstRoom() {
        if (rooms.size() > 0) {
            return rooms.get(0);
        }
        return null;
    }
}
