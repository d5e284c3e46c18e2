// Stand-in server routes of the misc area (issue 12): HTTP helper checks, the WeChat community
// status check, and the Hippy bundles.
package server;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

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
    }
}
