/*
 * Runs NetAdapter's long connection against the local StandInServer under Robolectric and observes
 * it through NotificationCenter topics and log lines. setUp fills Globals and the static network
 * Configs from SDKConfVisitor's internal hosts and keys, sets up protobuf and the HTTP manager,
 * and subscribes one recorder to five topics. tearDown releases the connection and unsubscribes,
 * because NetAdapter and the center are singletons that outlive a test. The first test covers a
 * login that succeeds, a refused port and a wrong decrypt key. The second enters a room, receives
 * room info, online count, chat and operation messages, then exits and checks that chats stop
 * arriving.
 */
package com.tencent.tme.live.framework.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tencent.protocol.tmes.broadcast.RoomInfoMsg.RoomUserNumMsg;
import com.tencent.tme.biz.network.Configs;
import com.tencent.tme.biz.network.util.LiteTicketPref;
import com.tencent.tme.live.framework.common.ComponentInitializer;
import com.tencent.tme.live.framework.common.GameBean;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.common.MSDKTickets;
import com.tencent.tme.live.framework.model.ChatMsgBean;
import com.tencent.tme.live.framework.model.GlobalConfig;
import com.tencent.tme.live.framework.model.TVChannel;
import com.tencent.tme.live.framework.res.SDKConfVisitor;
import com.tencent.tme.notification.NotificationCenter;
import com.tencent.tme.notification.TopicSubscriber;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NetAdapterTest {
    /**
     * Holds the last argument seen per topic; it is concurrent because topics may be published
     * from network threads while the test thread reads it.
     */
    private final Map<String, Object> events = new ConcurrentHashMap<>();
    private final TopicSubscriber<Object> recorder = (topic, arg) -> events.put(topic, arg);
    /**
     * The same array drives subscribing in setUp and unsubscribing in tearDown, so a topic added
     * here is covered by both.
     */
    private static final String[] TOPICS = {"connLogin", "receiverChatMsg", "updateRoomInfo",
            "updateRoomOnlineNum", "operationChatMsg"};

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Globals.setApplicationContext(app);
        GameBean bean = GameBean.parseGameData(null, "{\"openid\":\"player-1\",\"appid\":\"1\"}");
        Globals.setGameBean(bean);
        MSDKTickets tickets = new MSDKTickets();
        // Ticket parameters in URL query form, carrying the same openid as the GameBean.
        tickets.msdkUrlParams = "openid=player-1&token=msdk-1";
        Globals.setMSDKTickets(tickets);
        SDKConfVisitor conf = SDKConfVisitor.getInstance();
        // Configs are static and the first test changes domainConn and defaultDecryptKey, so every
        // field is set again before each test.
        Configs.context = app;
        Configs.openid = bean.openid;
        Configs.domainConn = conf.getInternalConnHost();
        Configs.domainHttp = conf.getInternalHttpHost();
        Configs.httpkey = conf.getHttpKey();
        Configs.defaultDecryptKey = conf.getConnKey();
        ComponentInitializer.initPB();
        // The HTTP manager is set up before any test calls initMinaConnect.
        NetAdapter.getInstance().initHttpManager();
        for (String t : TOPICS) {
            NotificationCenter.defaultCenter().subscriber(t, recorder);
        }
    }

    @After
    public void tearDown() {
        // Also drops a connection that was left open when an assertion failed partway through a
        // test.
        NetAdapter.getInstance().releaseLongChain();
        for (String t : TOPICS) {
            NotificationCenter.defaultCenter().unsubscribe(t, recorder);
        }
    }

    @Test
    public void connectLogsInAndSaysHello_refusedConnectionFails() {
        NetAdapter.getInstance().initMinaConnect();
        // Success is detected from the connect-control log line; the login flag and the connLogin
        // topic are then checked.
        await("hello", () -> logged("[TME_NET_LINK]LiteDefaultConnectControl", "HelloProxy success"));
        assertTrue(NetAdapter.getInstance().hasLoginSuccess());
        assertTrue(events.containsKey("connLogin"));

        // After a release, hasLoginSuccess must fall back to false before the next connect is
        // tried.
        NetAdapter.getInstance().releaseLongChain();
        assertFalse(NetAdapter.getInstance().hasLoginSuccess());
        // Points the connection at another local port, where the test expects the connection to be
        // refused.
        Configs.domainConn = "127.0.0.1:18449";
        NetAdapter.getInstance().initMinaConnect();
        // Waits for NetAdapter's login failure log line.
        await("onFail", () -> logged("NetAdapter", "长连接登录失败"));
        assertFalse(NetAdapter.getInstance().hasLoginSuccess());

        // an auth key that does not decrypt with the connection key: no login, tickets dropped
        NetAdapter.getInstance().releaseLongChain();
        // Restores the working host, so that only the decrypt key differs in this step.
        Configs.domainConn = SDKConfVisitor.getInstance().getInternalConnHost();
        Configs.defaultDecryptKey = "another-conn-key";
        NetAdapter.getInstance().initMinaConnect();
        await("key check", () -> logged("[TME_NET_LINK]LiteDefaultConnectControl", "登录失败userkeyBytes为null"));
        assertFalse(NetAdapter.getInstance().hasLoginSuccess());
        // The saved game openid is empty after the failed key check.
        assertEquals("", LiteTicketPref.getGameOpenId());
    }

    @Test
    public void roomBroadcastsArriveUntilExit() throws Exception {
        // Chat is switched on and the current room is set before connecting; room-4 must match the
        // id passed to connEnterRoom and the ids in the posted messages.
        GlobalConfig config = new GlobalConfig();
        config.getSDKConfigs().chatSwitchOpen = true;
        Globals.setGameConfig(config);
        TVChannel.Room room = new TVChannel.Room();
        room.id = "room-4";
        Globals.setCurrentRoom(room);
        NetAdapter.getInstance().initMinaConnect();
        // Entering a room is done only after the connLogin topic shows the login finished.
        await("login", () -> events.containsKey("connLogin"));

        NetAdapter.getInstance().connEnterRoom("room-4");
        await("room info", () -> events.containsKey("updateRoomInfo"));
        // The room title comes from the room info the server sends for room-4.
        assertEquals("Stand-in live room", ((TVChannel.Room) events.get("updateRoomInfo")).title);
        await("user count", () -> events.containsKey("updateRoomOnlineNum"));
        // The online count is 1, because this client is the only one in the room.
        assertEquals(1, (int) ((RoomUserNumMsg) events.get("updateRoomOnlineNum")).online_num);

        // The chat is sent over HTTP as player-2, an openid other than the local player-1, and is
        // expected back over the long connection.
        post("chat/roomChat?openid=player-2", "{\"roomid\":\"room-4\",\"user_nick\":\"Rival\",\"msg_content\":\"see you at the finish\",\"msg_type\":1}");
        await("chat", () -> events.containsKey("receiverChatMsg"));
        // The topic carries a list, and its first ChatMsgBean must contain the posted text.
        ChatMsgBean chat = (ChatMsgBean) ((List<?>) events.get("receiverChatMsg")).get(0);
        assertTrue(String.valueOf(chat.msg), String.valueOf(chat.msg).contains("see you at the finish"));

        post("conn/operationMsg", "{\"roomid\":\"room-4\",\"msg_type\":1,\"msg_content\":\"Race starts\",\"nickname\":\"System\"}");
        await("operation", () -> events.containsKey("operationChatMsg"));

        NetAdapter.getInstance().connExitRoom();
        // Waits until the room control logs exitRoom for room-4 with result 0.
        await("exit", () -> logged("[TME_NET_LINK]RoomConnectControl", "exitRoom room-4 result:0"));
        // Clears the recorded events, so only events after the exit count.
        events.clear();
        post("chat/roomChat?openid=player-2", "{\"roomid\":\"room-4\",\"user_nick\":\"Rival\",\"msg_content\":\"anyone?\",\"msg_type\":1}");
        // Gives the threads and the looper 1.5 s to deliver the chat before asserting that nothing
        // arrived.
        run(1500);
        assertFalse(events.containsKey("receiverChatMsg"));
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike a body-returning post, this only asserts a 200 status and ignores the response body.
     */
    private static void post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StandInServer.HTTP_PORT + "/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    /** Lets the threads and the main looper run for ms (the looper clock keeps pace). */
    private static void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // Each round advances the looper clock by 20 ms and sleeps 20 ms, so timers posted on
            // the main looper fire at about real-time pace.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Fails with no and the name of the step once 15 s of wall time pass without done becoming
     * true.
     */
    private static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no " + what);
            }
            run(50);
        }
    }
}
