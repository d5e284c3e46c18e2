// Stand-in for the live service's room endpoints (outside code): core/getStreamInfo lists a room's
// streams, one per definition of data/room/definitions.json, addressed by the room's vid;
// chat/roomChat takes a chat line and answers 1001004 for a muted openid, 1001002 for a line with a
// blocked word (both lists in data/room/chat_rules.json), else 0.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both routes reread their data files on every request and keep no state, so a chat line is only
 * judged and never stored or passed on; a muted openid wins over blocked words, and every stream
 * address points at this loopback server.
 */
public class RoomRoutes {
    static void register(StandInServer s) {
        s.route("core/getStreamInfo", LiveRoutes.authed(req -> {
            String vid = new JSONObject(req.bodyText()).optString("vid");
            if (vid.isEmpty()) {
                return StandInServer.Response.json("{\"result\":1,\"msg\":\"no vid\"}");
            }
            JSONArray defs = new JSONArray(s.dataText("room/definitions.json"));
            JSONArray streams = new JSONArray();
            for (int i = 0; i < defs.length(); i++) {
                JSONObject d = defs.getJSONObject(i);
                streams.put(new JSONObject()
                        .put("format", "flv")
                        .put("definition", d.getString("definition"))
                        .put("name", d.getString("name"))
                        .put("isdefault", d.optInt("isdefault"))
                        .put("addr", "http://127.0.0.1:" + StandInServer.HTTP_PORT + "/live/" + vid + "_" + d.getString("definition") + ".flv"));
            }
            return StandInServer.Response.json(new JSONObject().put("result", 0)
                    .put("data", new JSONObject().put("vid", vid).put("streams", streams)).toString());
        }));
        s.route("chat/roomChat", LiveRoutes.authed(req -> {
            JSONObject body = new JSONObject(req.bodyText());
            JSONObject rules = new JSONObject(s.dataText("room/chat_rules.json"));
            String openid = req.query.getOrDefault("openid", "");
            int result = 0;
            if (contains(rules.getJSONArray("muted_openids"), openid)) {
                result = 1001004;
            } else {
                String content = body.optString("msg_content");
                JSONArray words = rules.getJSONArray("blocked_words");
                for (int i = 0; i < words.length(); i++) {
                    if (content.contains(words.getString(i))) {
                        result = 1001002;
                    }
                }
            }
            return StandInServer.Response.json(new JSONObject().put("result", result)
                    .put("msg_seq", body.optInt("msg_seq")).toString());
        }));
    }

    private static boolean contains(JSONArray list, String value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }
}
