// Stand-in for the broadcast plug-in backend: auth (fails without a login token) answering the
// server config from data/estvbc/config_key.json plus the plug-in's update config (version from
// data/estvbc/plugin/config.json, URL and SHA-256 of the zip this server serves); the tab list is
// the data file v1/tvservice/get_tab_list.json. The zip holds the files of data/estvbc/plugin; a
// user whose openId starts with "tampered" is sent a zip that differs from its hash.
package server;

import com.tencent.estvbc.http.gson.JsonArray;
import com.tencent.estvbc.http.gson.JsonObject;
import com.tencent.estvbc.http.gson.JsonParser;

import java.util.Arrays;

class EstvbcRoutes {
    private static final String PLUGIN_PATH = "estvbc/plugin/estvbc-plugin.zip";

    static void register(StandInServer s) {
        s.route("v1/core/auth", req -> auth(s, req));
        s.route(PLUGIN_PATH, req -> {
            byte[] zip = s.zipOf("estvbc/plugin");
            if ("1".equals(req.query.get("tampered"))) {
                zip = Arrays.copyOf(zip, zip.length + 1);
            }
            return StandInServer.Response.bytes("application/zip", zip);
        });
    }

    private static StandInServer.Response auth(StandInServer s, StandInServer.Request req) throws Exception {
        JsonObject body = JsonParser.parseString(req.bodyText()).getAsJsonObject();
        JsonObject msdk = JsonParser.parseString(body.get("msdk_param").getAsString()).getAsJsonObject();
        String openId = msdk.has("openId") ? msdk.get("openId").getAsString() : "";
        String token = msdk.has("token") ? msdk.get("token").getAsString() : "";
        if (openId.isEmpty() || token.isEmpty()) {
            return StandInServer.Response.json("{\"ret\":1001,\"msg\":\"auth failed: no login token\"}");
        }
        String host = req.headers.getOrDefault("host", "127.0.0.1:" + StandInServer.HTTPS_PORT);
        String base = (host.endsWith(":" + StandInServer.HTTP_PORT) ? "http://" : "https://") + host;

        byte[] zip = s.zipOf("estvbc/plugin");
        JsonObject cfg = new JsonObject();
        cfg.addProperty("ver", JsonParser.parseString(s.dataText("estvbc/plugin/config.json")).getAsJsonObject().get("version").getAsLong());
        cfg.addProperty("url", base + "/" + PLUGIN_PATH + (openId.startsWith("tampered") ? "?tampered=1" : ""));
        cfg.addProperty("hash", StandInServer.hex("SHA-256", zip));

        JsonObject configKey = JsonParser.parseString(s.dataText("estvbc/config_key.json")).getAsJsonObject();
        configKey.addProperty("android_broadcasting_plugin_update_cfg", cfg.toString());
        JsonArray hosts = new JsonArray();
        hosts.add(base);
        JsonObject data = new JsonObject();
        data.addProperty("kaibo_openid", "kb_" + openId);
        data.add("api_ap_list", hosts);
        data.add("config_key", configKey);
        JsonObject resp = new JsonObject();
        resp.addProperty("ret", 0);
        resp.addProperty("msg", "ok");
        resp.add("data", data);
        return StandInServer.Response.json(resp.toString());
    }
}
