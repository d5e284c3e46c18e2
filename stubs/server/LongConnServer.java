// Stand-in for the live service's long-connection server (outside code): loopback TCP
// 127.0.0.1:18444 (the assets' connHost), framing of biz.network.handler.RequestUtil. It answers
// login / hello / logout (cmd 1) and room enter / hello / exit (cmd 2) with {1 result}, learns a
// connection's user key from the head's auth key (decrypted with the assets' connKey) and then
// encrypts to it, keeps who is in which room, and pushes broadcasts (seq 0) to a room: room info
// (data/conn/roomInfo.json) on enter, the user count on enter/exit and every USER_NUM_INTERVAL ms,
// and what the routes post.
package server;

import com.tencent.protocol.tmes.CommonSchema.KV;
import com.tencent.protocol.tmes.CommonSchema.MultiLang;
import com.tencent.protocol.tmes.broadcast.RoomInfoMsg.RoomInfoMsg;
import com.tencent.protocol.tmes.broadcast.RoomInfoMsg.RoomUserNumMsg;
import com.tencent.protocol.tmes.broadcast.RoomInfoMsg.VIDType;
import com.tencent.protocol.tmes.broadcast.RoomInfoMsg.VidInfo;
import com.tencent.protocol.tmes.std.broadcast.BroadcastMsgType;
import com.tencent.tme.biz.network.handler.PbFields;
import com.tencent.tme.biz.network.handler.RequestUtil;
import com.tencent.tme.net.encrypt.MinaNetworkEngine;
import com.tencent.tmes.biz.pbstd.TMESCommandDef;
import com.tencent.tmes.biz.pbstd.TMESPb3RequestBodyBuilder;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class LongConnServer {
    public static final int PORT = 18444;
    static final int CMD_PUSH = 3;
    private static final int LOGIN = 1, LOGOUT = 2, HELLO = 3;
    private static final int ENTER = 1, EXIT = 2;
    private static final long USER_NUM_INTERVAL = 5000;

    private static final List<Conn> CONNS = new CopyOnWriteArrayList<>();
    private static final AtomicInteger MSG_SEQ = new AtomicInteger();
    private static final TMESPb3RequestBodyBuilder HEADS = new TMESPb3RequestBodyBuilder();
    private static StandInServer server;

    private static class Conn {
        final Socket socket;
        final OutputStream out;
        volatile byte[] userKey;
        volatile boolean loggedIn;
        volatile String openid = "";
        volatile String roomId = "";

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }
    }

    /** Binds once per JVM (Robolectric loads the server classes again per sandbox). */
    static synchronized void start(StandInServer s) throws IOException {
        server = s;
        if (System.getProperty("standin.longconn.started") != null) {
            return;
        }
        final ServerSocket ss = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
        System.setProperty("standin.longconn.started", "true");
        daemon(() -> {
            while (true) {
                try {
                    Conn c = new Conn(ss.accept());
                    CONNS.add(c);
                    daemon(() -> serve(c));
                } catch (IOException e) {
                    return;
                }
            }
        });
        daemon(() -> {
            while (true) {
                try {
                    Thread.sleep(USER_NUM_INTERVAL);
                } catch (InterruptedException e) {
                    return;
                }
                Set<String> rooms = new HashSet<>();
                for (Conn c : CONNS) {
                    if (c.loggedIn && !c.roomId.isEmpty()) rooms.add(c.roomId);
                }
                for (String roomId : rooms) {
                    pushUserNum(roomId);
                }
            }
        });
    }

    /** The long-connection key of the SDK config (src/main/assets/TMES_SDK_Config.json). */
    static byte[] connKey() {
        try {
            String json = new String(Files.readAllBytes(Paths.get("src/main/assets/TMES_SDK_Config.json")), StandardCharsets.UTF_8);
            return new JSONObject(json).getString("connKey").getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("no connKey in the SDK config", e);
        }
    }

    /** A new auth key for core/getTVToken: a random user key encrypted with connKey, Base64. */
    public static String newAuthKey() {
        byte[] userKey = new byte[16];
        new SecureRandom().nextBytes(userKey);
        return Base64.getEncoder().encodeToString(MinaNetworkEngine.shareEngine().encrypt(connKey(), userKey));
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "standin-longconn");
        t.setDaemon(true);
        t.start();
    }

    private static void serve(Conn c) {
        try {
            DataInputStream in = new DataInputStream(c.socket.getInputStream());
            while (true) {
                int len = in.readInt();
                byte[] rest = new byte[len - 4];
                in.readFully(rest);
                ByteBuffer buf = ByteBuffer.wrap(rest);
                byte[] head = new byte[buf.getInt()];
                buf.get(head);
                byte[] body = new byte[buf.remaining()];
                buf.get(body);
                handle(c, PbFields.read(head), body);
            }
        } catch (Exception e) {
            leaveRoom(c);
            CONNS.remove(c);
        }
    }

    private static void handle(Conn c, PbFields head, byte[] body) throws Exception {
        int cmd = head.getInt(1, 0);
        int subCmd = head.getInt(2, 0);
        int seq = head.getInt(6, 0);
        String authKey = head.getString(9);
        if (!authKey.isEmpty()) {
            c.userKey = MinaNetworkEngine.shareEngine().decrypt(connKey(), Base64.getDecoder().decode(authKey));
        }
        if (head.getInt(8, 0) == RequestUtil.CRYPT_USER_KEY) {
            body = MinaNetworkEngine.shareEngine().decrypt(c.userKey, body);
            if (body == null) {
                reply(c, cmd, subCmd, seq, 1);
                return;
            }
        }
        c.openid = head.getString(4);
        int result = 0;
        if (cmd == TMESCommandDef.CMD_LONG_CONN) {
            String lToken = PbFields.read(body).getString(1);
            if (subCmd == LOGIN) {
                // Login succeeds for any non-empty token once a user key is known; the token is
                // not matched against the tmes_ltoken values that core/getTVToken issues, because
                // those are not stored.
                c.loggedIn = c.userKey != null && !lToken.isEmpty();
                result = c.loggedIn ? 0 : 1;
            } else if (subCmd == HELLO) {
                result = c.loggedIn ? 0 : 1;
            } else if (subCmd == LOGOUT) {
                c.loggedIn = false;
                leaveRoom(c);
            }
            reply(c, cmd, subCmd, seq, result);
        } else if (cmd == TMESCommandDef.CMD_ROOM) {
            String roomId = new String(body, StandardCharsets.UTF_8);
            if (!c.loggedIn) {
                reply(c, cmd, subCmd, seq, 1);
            } else if (subCmd == ENTER) {
                leaveRoom(c);
                c.roomId = roomId;
                reply(c, cmd, subCmd, seq, 0);
                push(c, BroadcastMsgType.BUSINESS_TYPE_ROOMINFO.getValue(), roomInfo(roomId).encode());
                pushUserNum(roomId);
            } else if (subCmd == EXIT) {
                leaveRoom(c);
                reply(c, cmd, subCmd, seq, 0);
            } else {
                reply(c, cmd, subCmd, seq, roomId.equals(c.roomId) ? 0 : 1);
            }
        } else {
            reply(c, cmd, subCmd, seq, 1);
        }
    }

    private static void leaveRoom(Conn c) {
        String roomId = c.roomId;
        c.roomId = "";
        if (!roomId.isEmpty()) {
            pushUserNum(roomId);
        }
    }

    private static RoomInfoMsg roomInfo(String roomId) throws Exception {
        JSONObject d = new JSONObject(server.dataText("conn/roomInfo.json"));
        return new RoomInfoMsg.Builder()
                .roomid(roomId)
                .room_type(RoomInfoMsg.RoomTypes.fromValue(d.optInt("room_type")))
                .vid_info(new VidInfo.Builder().vid(d.optString("vid_prefix") + roomId).vid_type(VIDType.fromValue(d.optInt("vid_type"))).build())
                .room_title(lang(d.optString("room_title")))
                .image_url(lang(d.optString("image_url")))
                .update_timestamp((int) (System.currentTimeMillis() / 1000))
                .member_cnt(inRoom(roomId).size())
                .build();
    }

    static MultiLang lang(String text) {
        return new MultiLang.Builder().Lang(Collections.singletonList(new KV("ALL", text))).build();
    }

    private static List<Conn> inRoom(String roomId) {
        List<Conn> list = new ArrayList<>();
        for (Conn c : CONNS) {
            if (c.loggedIn && roomId.equals(c.roomId)) list.add(c);
        }
        return list;
    }

    private static void pushUserNum(String roomId) {
        byte[] msg = new RoomUserNumMsg(roomId, inRoom(roomId).size(), System.currentTimeMillis() / 1000).encode();
        broadcast(roomId, BroadcastMsgType.BUSINESS_TYPE_ROOM_USERNUM.getValue(), msg);
    }

    /** Pushes one broadcast to every logged-in connection in the room; answers how many got it. */
    static int broadcast(String roomId, int businessType, byte[] content) {
        List<Conn> list = inRoom(roomId);
        for (Conn c : list) {
            push(c, businessType, content);
        }
        return list.size();
    }

    private static void push(Conn c, int businessType, byte[] content) {
        try {
            byte[] body = new PbFields.Writer().putInt(1, businessType).putInt(2, MSG_SEQ.incrementAndGet())
                    .putBytes(3, content).build();
            send(c, CMD_PUSH, 0, 0, body);
        } catch (IOException e) {
            CONNS.remove(c);
        }
    }

    private static void reply(Conn c, int cmd, int subCmd, int seq, int result) throws IOException {
        send(c, cmd, subCmd, seq, new PbFields.Writer().putInt(1, result).build());
    }

    private static void send(Conn c, int cmd, int subCmd, int seq, byte[] body) throws IOException {
        int crypt = RequestUtil.CRYPT_NONE;
        if (c.userKey != null) {
            body = MinaNetworkEngine.shareEngine().encrypt(c.userKey, body);
            crypt = RequestUtil.CRYPT_USER_KEY;
        }
        byte[] head = HEADS.getCSHead(cmd, subCmd, 0, c.openid, String.valueOf(System.currentTimeMillis()),
                seq, body.length, crypt, "", "standin", "", null, null);
        synchronized (c) {
            c.out.write(RequestUtil.frame(head, body));
            c.out.flush();
        }
    }
}
