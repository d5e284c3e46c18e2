// Stand-in for the live SDK's HTTP API (outside code: the game's live service). Checks each
// request's sign, issues tokens on core/getTVToken (from the game's tickets or a refresh token),
// refuses authed calls with an unknown token (401), answers core/getConfig with the requested keys
// of data/core/config.json, takes reports on core/dataReport, and answers the game's example
// request core/getGameActivity from its data file.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LiveRoutes {
    /** The game's HTTP key (the assets' httpKey). */
    public static final String HTTP_KEY = "standin-http-key";
    public static final int EXPIRE_IN = 7200;
    /** Issued session tokens → openid; refresh tokens → openid. Shared by every class loader. */
    private static final Map<String, String> S_TOKENS = StandInServer.shared("standin.stokens", ConcurrentHashMap::new);
    private static final Map<String, String> R_TOKENS = StandInServer.shared("standin.rtokens", ConcurrentHashMap::new);

    static void register(StandInServer s) {
        s.route("core/getTVToken", signed(LiveRoutes::token));
        s.route("core/getConfig", signed(req -> config(s, req)));
        s.route("core/dataReport", signed(req -> {
            int n = new JSONArray(req.bodyText()).length();
            return StandInServer.Response.json("{\"result\":0,\"msg\":\"" + n + " reports\"}");
        }));
        // a game request passed through the SDK (the game's `request` command): needs the token
        s.route("core/getGameActivity", authed(req -> StandInServer.Response.json(s.dataText("core/getGameActivity.json"))));
    }

    /** Whether a session token was issued by this server. */
    public static boolean validToken(String sToken) {
        return sToken != null && S_TOKENS.containsKey(sToken);
    }

    /** A route that checks the sign first and, if the body carries tmes_stoken, the token. */
    public static StandInServer.Route authed(StandInServer.Route route) {
        return signed(req -> {
            String body = req.bodyText().trim();
            if (body.startsWith("{") && new JSONObject(body).has("tmes_stoken")
                    && !validToken(new JSONObject(body).optString("tmes_stoken"))) {
                return StandInServer.Response.status(401, "{\"result\":401,\"msg\":\"token expired\"}");
            }
            return route.answer(req);
        });
    }

    /** sign = SHA-256 of "/" + path + "?" + query (less sign) + body + key, lower-case hex. */
    public static StandInServer.Route signed(StandInServer.Route route) {
        return req -> {
            int at = req.rawQuery.lastIndexOf("&sign=");
            if (at < 0) {
                return route.answer(req);
            }
            String base = "?" + req.rawQuery.substring(0, at);
            String expected = StandInServer.hex("SHA-256", ("/" + req.path + base + req.bodyText() + HTTP_KEY).getBytes(StandardCharsets.UTF_8));
            if (!expected.equals(req.rawQuery.substring(at + 6))) {
                return StandInServer.Response.status(403, "{\"result\":403,\"msg\":\"bad sign\"}");
            }
            return route.answer(req);
        };
    }

    private static StandInServer.Response token(StandInServer.Request req) throws Exception {
        JSONObject body = new JSONObject(req.bodyText());
        String openid = req.query.getOrDefault("openid", "");
        String rToken = body.optString("tmes_rtoken");
        boolean refresh = R_TOKENS.containsKey(rToken) && R_TOKENS.get(rToken).equals(openid);
        if (!refresh && body.optString("msdk_url_param").isEmpty()) {
            return StandInServer.Response.json("{\"result\":1001,\"msg\":\"no login tickets\"}");
        }
        String sToken = "st-" + UUID.randomUUID();
        String newRToken = "rt-" + UUID.randomUUID();
        S_TOKENS.put(sToken, openid);
        R_TOKENS.put(newRToken, openid);
        JSONObject data = new JSONObject()
                .put("tmes_stoken", sToken)
                .put("tmes_rtoken", newRToken)
                .put("expire_in", EXPIRE_IN)
                .put("auth_key", LongConnServer.newAuthKey())
                .put("tmes_ltoken", "lt-" + UUID.randomUUID());
        return StandInServer.Response.json(new JSONObject().put("result", 0).put("data", data).toString());
    }

    /** The requested keys of data/core/config.json; "result" comes from that file too. */
    private static StandInServer.Response config(StandInServer s, StandInServer.Request req) throws Exception {
        JSONObject all = new JSONObject(s.dataText("core/config.json"));
        JSONObject values = all.getJSONObject("config_key");
        JSONArray keys = new JSONObject(req.bodyText()).optJSONArray("config_key");
        JSONObject picked = new JSONObject();
        for (int i = 0; keys != null && i < keys.length(); i++) {
            if (values.has(keys.getString(i))) {
                picked.put(keys.getString(i), values.get(keys.getString(i)));
            }
        }
        return StandInServer.Response.json(new JSONObject().put("result", all.optInt("result"))
                .put("data", new JSONObject().put("config_key", picked)).toString());
    }
}
