// Stand-in for the video pay backend: the definition auth (fcgi-bin/definition_auth) answers
// pay_state 1 for a free definition (data/tvideo/definitions.json) and 0 with the pay page's URL
// for a VIP one; an unknown definition is refused (400). Nobody is VIP unless a test makes a user
// VIP by its own call (addVipUser). The pay page, data/tvideo/pay.html, pays nothing.
package server;

import com.tencent.estvbc.http.gson.JsonArray;
import com.tencent.estvbc.http.gson.JsonElement;
import com.tencent.estvbc.http.gson.JsonObject;
import com.tencent.estvbc.http.gson.JsonParser;

import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PayRoutes {
    private static final Set<String> VIP_USERS = StandInServer.shared("standin.vipusers", ConcurrentHashMap::newKeySet);

    /** For tests only: the user (vuserid cookie) gets the VIP definitions. */
    public static void addVipUser(String vUserId) {
        VIP_USERS.add(vUserId);
    }

    static void register(StandInServer s) {
        s.route("fcgi-bin/definition_auth", req -> definitionAuth(s, req));
        s.route("tvideo/pay.html", req -> StandInServer.Response.bytes("text/html; charset=utf-8",
                Files.readAllBytes(s.data("tvideo/pay.html").toPath())));
    }

    private static StandInServer.Response definitionAuth(StandInServer s, StandInServer.Request req) throws Exception {
        JsonObject defs = JsonParser.parseString(s.dataText("tvideo/definitions.json")).getAsJsonObject();
        JsonObject video = JsonParser.parseString(req.bodyText()).getAsJsonObject().getAsJsonObject("video_info");
        String key = video == null || !video.has("definition_key") ? "" : video.get("definition_key").getAsString();
        boolean free = contains(defs.getAsJsonArray("free"), key);
        if (!free && !contains(defs.getAsJsonArray("vip"), key)) {
            return StandInServer.Response.status(400, "{\"ret\":400,\"msg\":\"unknown definition\"}");
        }
        String vuserid = "";
        for (String cookie : req.headers.getOrDefault("cookie", "").split(";\\s*")) {
            if (cookie.startsWith("vuserid=")) {
                vuserid = cookie.substring("vuserid=".length());
            }
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("ret", 0);
        if (free || VIP_USERS.contains(vuserid)) {
            resp.addProperty("pay_state", 1);
        } else {
            String host = req.headers.getOrDefault("host", "127.0.0.1:" + StandInServer.HTTPS_PORT);
            JsonObject payView = new JsonObject();
            payView.addProperty("player_payview_url", "https://" + host + "/tvideo/pay.html?cid="
                    + (video.has("cid") ? video.get("cid").getAsString() : "") + "&def=" + key);
            resp.addProperty("pay_state", 0);
            resp.add("player_payview_merge_info", payView);
        }
        return StandInServer.Response.json(resp.toString());
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }
}
