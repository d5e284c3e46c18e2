// Stand-in for the WeChat game live server (outside code): the game user's status check that
// app.device.UserStatusChecker posts (point it here with -Dapp.userstatus.url=
// https://127.0.0.1:18443/cgi-bin/gameliveapi/checkcommgameuserstatus).
package server;

import org.json.JSONObject;

class AppRoutes {
    static void register(StandInServer s) {
        // A user is active unless stubs/server/data/app/blocked_users.txt lists its openid; a
        // body without a user object, or of another type than 4, is a bad request.
        s.route("cgi-bin/gameliveapi/checkcommgameuserstatus", req -> {
            JSONObject body;
            try {
                body = new JSONObject(req.bodyText());
            } catch (Exception e) {
                return StandInServer.Response.status(400, "{\"errcode\":400,\"errmsg\":\"bad json\"}");
            }
            JSONObject user = body.optJSONObject("user");
            if (user == null || body.optInt("type") != 4) {
                return StandInServer.Response.status(400, "{\"errcode\":400,\"errmsg\":\"bad request\"}");
            }
            String openid = user.optString("openid");
            java.io.File blocked = s.data("app/blocked_users.txt");
            boolean isBlocked = blocked.isFile() && java.nio.file.Files.readAllLines(blocked.toPath()).contains(openid);
            JSONObject answer = new JSONObject();
            answer.put("errcode", 0);
            answer.put("errmsg", "ok");
            answer.put("openid", openid);
            answer.put("status", isBlocked ? 2 : 1);
            answer.put("is_game_test_env", body.optBoolean("is_game_test_env"));
            answer.put("source", body.optInt("source"));
            return StandInServer.Response.json(answer.toString());
        });
    }
}
