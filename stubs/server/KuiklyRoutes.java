// Stand-in for the Kuikly bundle backend (outside code): answers the bundle version check with the
// URL and MD5 of the bundle it builds from data/kuikly/bundle/, and serves that zip.
package server;

import org.json.JSONObject;

public class KuiklyRoutes {
    static final String BUNDLE_PATH = "kuikly/kuikly_dynamic.zip";

    static void register(StandInServer s) {
        s.route("core/checkKuiklyVersion", req -> {
            byte[] zip = s.zipOf("kuikly/bundle");
            JSONObject version = new JSONObject(s.dataText("kuikly/version.json"));
            String host = req.headers.getOrDefault("host", "127.0.0.1:" + StandInServer.HTTP_PORT);
            String scheme = host.endsWith(":" + StandInServer.HTTPS_PORT) ? "https" : "http";
            JSONObject android = new JSONObject()
                    .put("url", scheme + "://" + host + "/" + BUNDLE_PATH)
                    .put("md5", StandInServer.hex("MD5", zip).toUpperCase())
                    .put("sdk_version", version.optString("sdk_version"))
                    .put("is_force", version.optInt("is_force"));
            return StandInServer.Response.json(new JSONObject().put("result", 0).put("msg", "ok")
                    .put("data", new JSONObject().put("android", android)).toString());
        });
        s.route(BUNDLE_PATH, req -> StandInServer.Response.bytes("application/zip", s.zipOf("kuikly/bundle")));
    }
}
