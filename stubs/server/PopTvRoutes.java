// Stand-in for the live service's pop-up TV endpoint (outside code): popupwin/getPopupWin checks the
// sign and the request's "adult" field, then answers the pop-up config of
// data/popupwin/getPopupWin.json (read afresh on each request), its "tmes/img..." pictures made
// into addresses of this server's image route.
package server;

import org.json.JSONObject;

import java.util.Iterator;

public class PopTvRoutes {
    static void register(StandInServer s) {
        s.route("popupwin/getPopupWin", LiveRoutes.signed(req -> {
            String body = req.bodyText().trim();
            if (!body.startsWith("{") || !new JSONObject(body).has("adult")) {
                return StandInServer.Response.json("{\"result\":1,\"msg\":\"no adult status\"}");
            }
            JSONObject answer = new JSONObject(s.dataText("popupwin/getPopupWin.json"));
            pictures(answer.optJSONObject("data"));
            return StandInServer.Response.json(answer.toString());
        }));
    }

    private static void pictures(JSONObject o) throws Exception {
        if (o == null) {
            return;
        }
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String key = it.next();
            Object v = o.get(key);
            if (v instanceof JSONObject) {
                pictures((JSONObject) v);
            } else if (v instanceof String && ((String) v).startsWith("tmes/img")) {
                o.put(key, "http://127.0.0.1:" + StandInServer.HTTP_PORT + "/" + v);
            }
        }
    }
}
