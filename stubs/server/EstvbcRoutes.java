// Stand-in for the broadcast plug-in backend: auth (fails without a login token) answering the
// server config from data/estvbc/config_key.json plus the plug-in's update config (version from
// data/estvbc/plugin/config.json, URL and SHA-256 of the zip this server serves); the tab list is
// the data file v1/tvservice/get_tab_list.json. The zip holds the files of data/estvbc/plugin; a
// user whose openId starts with "tampered" is sent a zip that differs from its hash.
package server;

import com.tencent.estvbc.http.gson.JsonArray;
import com.tencent.estvbc.http.gson.JsonObject;
import com.tencent.estvbc.http.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class EstvbcRoutes {
    private static final String PLUGIN_PATH = "estvbc/plugin/estvbc-plugin.zip";

    static void register(StandInServer s) {
        s.route("v1/core/auth", req -> auth(s, req));
        s.route(PLUGIN_PATH, req -> {
            StandInServer.Response r = new StandInServer.Response();
            r.contentType = "application/zip";
            byte[] zip = pluginZip(s);
            if ("1".equals(req.query.get("tampered"))) {
                zip = Arrays.copyOf(zip, zip.length + 1);
            }
            r.body = zip;
            return r;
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

        byte[] zip = pluginZip(s);
        JsonObject cfg = new JsonObject();
        cfg.addProperty("ver", JsonParser.parseString(read(s.data("estvbc/plugin/config.json"))).getAsJsonObject().get("version").getAsLong());
        cfg.addProperty("url", base + "/" + PLUGIN_PATH + (openId.startsWith("tampered") ? "?tampered=1" : ""));
        cfg.addProperty("hash", sha256(zip));

        JsonObject configKey = JsonParser.parseString(read(s.data("estvbc/config_key.json"))).getAsJsonObject();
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

    /** The files of data/estvbc/plugin as a zip (fixed entry times, so the bytes are stable). */
    private static byte[] pluginZip(StandInServer s) throws Exception {
        File dir = s.data("estvbc/plugin");
        String[] names = dir.list();
        Arrays.sort(names);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String name : names) {
                ZipEntry entry = new ZipEntry(name);
                entry.setTime(0L);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(new File(dir, name).toPath()));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static String sha256(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
