// Stand-in for the live service's main TV screen endpoints (outside code): core/getRooms,
// core/getTVTabs, core/getChatTabs and core/getScheduleList answer from data/tv/*.json (chat tabs
// per room id, "" being the list before a room is known; schedule days from the requested
// timestamp on); treasurebox/getTreasureBox answers the room's boxes of data/tv/treasurebox.json
// with the caller's claimed ones marked received (1); treasurebox/recvTreasureBox claims a box once
// per openid with the box's gifts (result 0), answers 1 for a box claimed before, 2 for an unknown
// box, and a server error (HTTP 500 with a user tip) for a room that has no treasure box.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TvRoutes {
    /** Claimed boxes: openid/roomid/boxid. */
    private static final Map<String, Boolean> CLAIMED = new ConcurrentHashMap<>();

    static void register(StandInServer s) {
        s.route("core/getRooms", LiveRoutes.authed(req -> ok(read(s, "tv/rooms.json"))));
        s.route("core/getTVTabs", LiveRoutes.signed(req -> ok(read(s, "tv/tabs.json"))));
        s.route("core/getChatTabs", LiveRoutes.authed(req -> {
            JSONObject byRoom = read(s, "tv/chat_tabs.json");
            String roomId = new JSONObject(req.bodyText()).optString("roomid");
            return ok(byRoom.has(roomId) ? byRoom.getJSONObject(roomId) : byRoom.getJSONObject("default"));
        }));
        s.route("core/getScheduleList", LiveRoutes.authed(req -> {
            long from = new JSONObject(req.bodyText()).optLong("timestamp");
            JSONArray days = read(s, "tv/schedule.json").getJSONArray("day_list");
            JSONArray picked = new JSONArray();
            for (int i = 0; i < days.length(); i++) {
                if (days.getJSONObject(i).optLong("date_timestamp") >= from) {
                    picked.put(days.getJSONObject(i));
                }
            }
            return ok(new JSONObject().put("day_list", picked).put("is_last_page", true));
        }));
        s.route("treasurebox/getTreasureBox", LiveRoutes.authed(req -> {
            String roomId = new JSONObject(req.bodyText()).optString("roomid");
            JSONObject room = read(s, "tv/treasurebox.json").optJSONObject(roomId);
            if (room == null) {
                return StandInServer.Response.json("{\"result\":1,\"msg\":\"no treasure box in this room\"}");
            }
            JSONArray boxes = room.getJSONArray("boxs");
            for (int i = 0; i < boxes.length(); i++) {
                JSONObject box = boxes.getJSONObject(i);
                box.remove("gift_props");
                box.put("status", CLAIMED.containsKey(key(req, roomId, box.getString("boxid"))) ? 1 : 0);
            }
            return ok(room);
        }));
        s.route("treasurebox/recvTreasureBox", LiveRoutes.authed(req -> {
            JSONObject body = new JSONObject(req.bodyText());
            String roomId = body.optString("roomid");
            String boxId = body.optString("boxid");
            JSONObject room = read(s, "tv/treasurebox.json").optJSONObject(roomId);
            if (room == null) {
                return StandInServer.Response.status(500, "{\"result\":500,\"user_tips\":\"The treasure box service is not available, please try later\"}");
            }
            JSONArray boxes = room.getJSONArray("boxs");
            for (int i = 0; i < boxes.length(); i++) {
                JSONObject box = boxes.getJSONObject(i);
                if (box.getString("boxid").equals(boxId)) {
                    if (CLAIMED.putIfAbsent(key(req, roomId, boxId), true) != null) {
                        return StandInServer.Response.json("{\"result\":1,\"user_tips\":\"You have already opened this box\"}");
                    }
                    return StandInServer.Response.json(new JSONObject().put("result", 0)
                            .put("user_tips", "You opened " + box.getString("name"))
                            .put("data", new JSONObject().put("boxid", boxId).put("gift_props", box.getJSONArray("gift_props"))).toString());
                }
            }
            return StandInServer.Response.json("{\"result\":2,\"user_tips\":\"No such box\"}");
        }));
    }

    private static String key(StandInServer.Request req, String roomId, String boxId) {
        return req.query.getOrDefault("openid", "") + "/" + roomId + "/" + boxId;
    }

    private static StandInServer.Response ok(JSONObject data) throws Exception {
        return StandInServer.Response.json(new JSONObject().put("result", 0).put("data", data).toString());
    }

    private static JSONObject read(StandInServer s, String name) throws Exception {
        return new JSONObject(s.dataText(name));
    }
}
