// Stand-in for the live service's long-connection and log-report endpoints (outside code): starts
// the long-connection server (LongConnServer); chat/roomChat broadcasts an accepted chat line
// (answer result 0, after the room routes' own checks, registered first) to the
// room as a RoomchatMsg from the sender's openid; conn/operationMsg broadcasts an operator's
// OperationMsg; logReport/getTicket hands out temporary COS credentials for a 30-minute upload;
// logReport/callBack takes the upload's outcome.
package server;

import com.tencent.protocol.tmes.broadcast.OperationMsg.OperationMsg;
import com.tencent.protocol.tmes.broadcast.RoomchatMsg.RoomchatMsg;
import com.tencent.protocol.tmes.std.broadcast.BroadcastMsgType;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class LongConnRoutes {
    static void register(StandInServer s) {
        try {
            LongConnServer.start(s);
        } catch (Exception e) {
            throw new IllegalStateException("long connection port " + LongConnServer.PORT, e);
        }
        StandInServer.Route roomChat = s.routeOf("chat/roomChat");
        s.route("chat/roomChat", req -> {
            StandInServer.Response r = roomChat.answer(req);
            if (r.code == 200 && new JSONObject(new String(r.body, StandardCharsets.UTF_8)).optInt("result", -1) == 0) {
                JSONObject b = new JSONObject(req.bodyText());
                RoomchatMsg msg = new RoomchatMsg.Builder()
                        .roomid(b.optString("roomid"))
                        .openid(req.query.getOrDefault("openid", ""))
                        .user_nick(b.optString("user_nick"))
                        .user_faceurl(b.optString("user_faceurl"))
                        .msg_seq(b.optInt("msg_seq"))
                        .msg_content(b.optString("msg_content"))
                        .msg_color(b.optString("msg_color"))
                        .msg_type(RoomchatMsg.MsgType.fromValue(b.optInt("msg_type", 1)))
                        .msg_timestamp(b.optInt("msg_timestamp"))
                        .hotword_id(b.optString("hotword_id"))
                        .build();
                LongConnServer.broadcast(msg.roomid, BroadcastMsgType.BUSINESS_TYPE_ROOMCHAT.getValue(), msg.encode());
            }
            return r;
        });
        s.route("conn/operationMsg", req -> {
            JSONObject b = new JSONObject(req.bodyText());
            OperationMsg msg = new OperationMsg.Builder()
                    .msgid(UUID.randomUUID().toString())
                    .roomid(b.optString("roomid"))
                    .msg_type(OperationMsg.MsgType.fromValue(b.optInt("msg_type", 1)))
                    .msg_content(LongConnServer.lang(b.optString("msg_content")))
                    .nickname(LongConnServer.lang(b.optString("nickname")))
                    .msg_color(b.optString("msg_color"))
                    .logo(b.optString("logo"))
                    .msg_timestamp((int) (System.currentTimeMillis() / 1000))
                    .build();
            int n = LongConnServer.broadcast(msg.roomid, BroadcastMsgType.BUSINESS_TYPE_ROOMCHAT_IMPORTANT.getValue(), msg.encode());
            return StandInServer.Response.json(new JSONObject().put("result", 0)
                    .put("data", new JSONObject().put("receivers", n)).toString());
        });
        s.route("logReport/getTicket", LiveRoutes.signed(req -> {
            String id = new JSONObject(req.bodyText()).optString("report_log_id");
            if (id.isEmpty()) {
                return StandInServer.Response.json("{\"result\":1,\"msg\":\"no report_log_id\"}");
            }
            // The secret_id, secret_key and token are random UUID strings in an invented region,
            // so COS rejects an upload made with them, unlike the temporary credentials the live
            // service hands out; only the 1800-second validity window is worked out (current_time
            // 1000 gives expired_time 2800).
            long now = System.currentTimeMillis() / 1000;
            JSONObject data = new JSONObject()
                    .put("report_log_id", id)
                    .put("region", "ap-standin")
                    .put("bucket", "tmes-log")
                    .put("secret_id", "sid-" + UUID.randomUUID())
                    .put("secret_key", "skey-" + UUID.randomUUID())
                    .put("token", "cos-" + UUID.randomUUID())
                    .put("current_time", now)
                    .put("expired_time", now + 1800);
            return StandInServer.Response.json(new JSONObject().put("result", 0).put("data", data).toString());
        }));
        s.route("logReport/callBack", LiveRoutes.signed(req -> {
            String id = new JSONObject(req.bodyText()).optString("report_log_id");
            return StandInServer.Response.json(new JSONObject().put("result", id.isEmpty() ? 1 : 0).toString());
        }));
    }
}
