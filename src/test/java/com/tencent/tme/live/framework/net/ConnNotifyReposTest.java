/*
 * Feeds four hand-built broadcast messages straight into ConnNotifyRepos.handleNetNotify and
 * records what it publishes on the receiverChatMsg and updateRoomInfo topics of the default
 * NotificationCenter. Globals give the player openid me, current room room-1 and chat switched on.
 * Under that setup, only the rival's chat in room-1 should come through, while the own chat, the
 * chat for room-2 and the room info for room-2 publish nothing. The subscriptions are added before
 * any message is handled and removed at the end, because the default center is shared by every
 * test in the JVM.
 */
package com.tencent.tme.live.framework.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.protocol.tmes.broadcast.RoomInfoMsg.RoomInfoMsg;
import com.tencent.protocol.tmes.broadcast.RoomchatMsg.RoomchatMsg;
import com.tencent.protocol.tmes.std.broadcast.BroadcastMsgType;
import com.tencent.tme.live.framework.common.ComponentInitializer;
import com.tencent.tme.live.framework.common.GameBean;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.model.GlobalConfig;
import com.tencent.tme.live.framework.model.TVChannel;
import com.tencent.tme.notification.NotificationCenter;
import com.tencent.tme.notification.TopicSubscriber;
import com.tencent.tmes.net.bean.ExpressMsgBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class ConnNotifyReposTest {
    @Test
    public void ownChatsAndOtherRoomsAreDropped() throws Exception {
        Globals.setApplicationContext(RuntimeEnvironment.getApplication());
        Globals.setGameBean(GameBean.parseGameData(null, "{\"openid\":\"me\"}"));
        GlobalConfig config = new GlobalConfig();
        config.getSDKConfigs().chatSwitchOpen = true;
        Globals.setGameConfig(config);
        TVChannel.Room room = new TVChannel.Room();
        room.id = "room-1";
        Globals.setCurrentRoom(room);
        ComponentInitializer.initPB();
        Map<String, Object> events = new ConcurrentHashMap<>();
        // Keeps only the last argument per topic, so a second publish on the same topic would
        // replace the first; a concurrent map is used because publishing may happen off the test
        // thread.
        TopicSubscriber<Object> recorder = (topic, arg) -> events.put(topic, arg);
        NotificationCenter.defaultCenter().subscriber("receiverChatMsg", recorder);
        NotificationCenter.defaultCenter().subscriber("updateRoomInfo", recorder);

        ConnNotifyRepos repos = ConnNotifyRepos.getInstance();
        // Chat from the player's own openid, which must be dropped.
        repos.handleNetNotify(chat("me", "room-1"));
        // Chat from another player, but for a room other than the current one.
        repos.handleNetNotify(chat("rival", "room-2"));
        // The only chat that should be published.
        repos.handleNetNotify(chat("rival", "room-1"));
        // Room info for room-2, which is not the current room, so updateRoomInfo must stay absent.
        repos.handleNetNotify(msg(BroadcastMsgType.BUSINESS_TYPE_ROOMINFO,
                new RoomInfoMsg.Builder().roomid("room-2").room_type(RoomInfoMsg.RoomTypes.kRoomTypeLive).build().encode()));
        // Waits at most 40 rounds of 50 ms, about 2 s, pumping the main looper each time; it stops
        // as soon as the chat topic appears, so updateRoomInfo is checked only as far as it had
        // been published by then.
        for (int i = 0; i < 40 && !events.containsKey("receiverChatMsg"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        repos.release();

        // receiverChatMsg carries a list, and a single entry means only the room-1 chat from the
        // rival got through.
        assertEquals(1, ((List<?>) events.get("receiverChatMsg")).size());
        assertFalse(events.containsKey("updateRoomInfo"));
        NotificationCenter.defaultCenter().unsubscribe("receiverChatMsg", recorder);
        NotificationCenter.defaultCenter().unsubscribe("updateRoomInfo", recorder);
    }

    /**
     * Builds a normal-type RoomchatMsg whose nick equals the openid, and wraps its encoded bytes.
     */
    private static ExpressMsgBean chat(String openid, String roomId) {
        return msg(BroadcastMsgType.BUSINESS_TYPE_ROOMCHAT, new RoomchatMsg.Builder().openid(openid).roomid(roomId)
                .user_nick(openid).msg_content("go").msg_type(RoomchatMsg.MsgType.kMsgTypeNormaL).build().encode());
    }

    /**
     * Packs encoded bytes and the numeric value of the broadcast type into an ExpressMsgBean, the
     * input that handleNetNotify takes.
     */
    private static ExpressMsgBean msg(BroadcastMsgType type, byte[] content) {
        ExpressMsgBean bean = new ExpressMsgBean();
        bean.businessType = type.getValue();
        bean.content = content;
        return bean;
    }
}
