// Stand-in server routes of the misc area: HTTP helper checks, the WeChat community
// status check, and the Hippy bundles.
package server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

class MiscRoutes {
    static void register(StandInServer s) {
        // Basic authentication without a challenge: a request without credentials is refused.
        s.route("misc/basicAuth", req -> {
            String auth = req.headers.get("authorization");
            if (auth == null || !auth.startsWith("Basic ")) {
                return StandInServer.Response.status(401, "{\"code\":401,\"msg\":\"no credentials\"}");
            }
            String pair = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8);
            return StandInServer.Response.json(new JSONObject().put("code", 0)
                    .put("user", pair.substring(0, pair.indexOf(':'))).toString());
        });
        // Answers the cookies the request carried.
        s.route("misc/cookieEcho", req -> StandInServer.Response.json(new JSONObject().put("code", 0)
                .put("cookie", req.headers.containsKey("cookie") ? req.headers.get("cookie") : "").toString()));
        // WeChat's game community status check (point WxCommunityManager here with
        // -Dtmes.wxcommunity.url=http://127.0.0.1:18080/cgi-bin/gamediscoverywap/checkwxcommunitystatus):
        // a token listed in data/misc/wxcommunity.json gets the community entry URL, another one 401.
        s.route("cgi-bin/gamediscoverywap/checkwxcommunitystatus", req -> {
            JSONObject data = new JSONObject(s.dataText("misc/wxcommunity.json"));
            boolean known = false;
            for (int i = 0; i < data.getJSONArray("tokens").length(); i++) {
                known |= data.getJSONArray("tokens").getString(i).equals(req.query.get("access_token"));
            }
            if (!known) {
                return StandInServer.Response.status(401, "{\"errcode\":401,\"errmsg\":\"access_token expired\"}");
            }
            new JSONObject(req.bodyText()).getJSONObject("user"); // the request must name the user
            return StandInServer.Response.json(new JSONObject().put("errcode", 0).put("data", new JSONObject()
                    .put("gamelivenotice", new JSONObject().put("entry_url", data.getString("entry_url")))).toString());
        });
        // A Hippy bundle zip built from data/misc/hippy/<module>/ (stored, fixed entry times: its MD5
        // stays the same).
        s.route("misc/hippyBundle", req -> {
            String module = req.query.get("module");
            String[] names = module != null && module.matches("\\w+") ? s.data("misc/hippy/" + module).list() : null;
            if (names == null) {
                return StandInServer.Response.status(404, "{\"code\":404,\"msg\":\"no such bundle\"}");
            }
            Arrays.sort(names);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (String name : names) {
                    byte[] data = Files.readAllBytes(s.data("misc/hippy/" + module + "/" + name).toPath());
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    ZipEntry entry = new ZipEntry(name);
                    entry.setMethod(ZipEntry.STORED);
                    entry.setSize(data.length);
                    entry.setCrc(crc.getValue());
                    entry.setTimeLocal(LocalDateTime.of(2024, 1, 1, 0, 0));
                    zip.putNextEntry(entry);
                    zip.write(data);
                    zip.closeEntry();
                }
            }
            return StandInServer.Response.bytes("application/zip", bytes.toByteArray());
        });
    }
}
