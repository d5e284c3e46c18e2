/*
 * Checks how ChatUtil turns chat and operation messages into ChatMsgBean display data. The first
 * test builds RoomchatMsg objects and compares text, spans and colours for three cases: another
 * player's normal chat, the player's own hot-word chat, and a base-type message whose text is
 * null. The second test passes a KOL and a system OperationMsgBean to handleOperationMsg and
 * collects the beans published on the operation chat event. Because the KOL logo is fetched from
 * the StandInServer image route, the test waits for both beans before checking the icon span, the
 * text prefix, the colours and the background fields.
 */
package com.tencent.tme.live.framework.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.tencent.protocol.tmes.broadcast.OperationMsg.OperationMsg;
import com.tencent.protocol.tmes.broadcast.RoomchatMsg.RoomchatMsg;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.model.ChatMsgBean;
import com.tencent.tme.live.framework.model.OperationMsgBean;
import com.tencent.tme.live.framework.notify.NotifyEvent;
import com.tencent.tme.live.framework.view.base.CenterImageSpan;
import com.tencent.tme.notification.TopicSubscriber;
import com.tencent.tme.tools.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.StandInServer;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class ChatUtilTest {

    /**
     * Every chat has the nick Racer and content padded with spaces, which shows where the text is
     * trimmed.
     */
    private static RoomchatMsg chat(RoomchatMsg.MsgType type, String color) {
        return new RoomchatMsg.Builder().user_nick("Racer").msg_content(" go go ").msg_color(color).msg_type(type).build();
    }

    @Test
    public void getChatMsgBuildsTheChatLine() {
        Application app = RuntimeEnvironment.getApplication();
        Globals.setApplicationContext(app);
        ChatMsgBean other = ChatUtil.getInstance().getChatMsg(chat(RoomchatMsg.MsgType.kMsgTypeNormaL, "#FF112233"), false);
        // The chat line trims the content and joins it to the nick with a full-width colon.
        assertEquals("Racer：go go", other.msg.toString());
        // A single colour span covers exactly the nick and colon, in 0xFF8FB8FF, while the message
        // colour goes to msgColor.
        ForegroundColorSpan[] spans = ((Spanned) other.msg).getSpans(0, other.msg.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0xFF8FB8FF, spans[0].getForegroundColor());
        assertEquals("Racer：".length(), ((Spanned) other.msg).getSpanEnd(spans[0]));
        assertEquals(0xFF112233, other.msgColor);
        // The danmaku text keeps the untrimmed content.
        assertEquals(" go go ", other.danmuContent);
        // Only the low 24 bits of the danmaku colour are compared, so the colour is white whatever
        // its alpha.
        assertEquals(0xFFFFFF, other.danmuColor & 0xFFFFFF);
        assertEquals(false, other.isSelf);

        // For the player's own hot-word chat the passed colour is not used: msgColor becomes
        // 0xFFFFE08A and the name span 0xFFFF9A3C.
        ChatMsgBean self = ChatUtil.getInstance().getChatMsg(chat(RoomchatMsg.MsgType.kMsgTypeHotWord, "#FF112233"), true);
        assertEquals(0xFFFFE08A, self.msgColor);
        assertEquals(0xFFFF9A3C, ((Spanned) self.msg).getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
        // Only the text after the first two characters is compared, so whatever prefix stands
        // before E05A1E is not checked.
        assertEquals("E05A1E", self.danmuBgColor.substring(2));
        assertEquals(true, self.isSelf);

        // A base-type message produces a bean with null text.
        assertNull(ChatUtil.getInstance().getChatMsg(chat(RoomchatMsg.MsgType.kMsgTypeBase, null), false).msg);
    }

    @Test
    public void operationMsgIsPublishedOnceItsIconLoads() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Globals.setApplicationContext(app);
        // The image loader is set up before the KOL logo has to be fetched.
        ImageLoaderUtil.getInstance().init(app);
        List<ChatMsgBean> published = Collections.synchronizedList(new ArrayList<>());
        TopicSubscriber<Object> subscriber = (topic, data) -> published.add((ChatMsgBean) data);
        // The subscriber is removed in finally, so a failure does not leave it attached to the
        // shared event.
        NotifyEvent.add(NotifyEvent.EVENT_OPERATION_CHAT_MSG, subscriber);
        try {
            OperationMsgBean kol = new OperationMsgBean();
            kol.msgType = OperationMsg.MsgType.kMsgTypeRoomKOL.getValue();
            kol.nickName = "Host";
            kol.msgContent = "welcome";
            kol.chatMsgColor = "#FF00FF00";
            kol.danmuMsgColor = "#FFFFFFFF";
            // One background colour has a leading # and one does not; the check at the end expects
            // both in the form # plus two characters plus the six hex digits.
            kol.bgColors = Arrays.asList("FF0000", "#00FF00");
            // Asks the local server for a 64 by 32 red image to use as the icon.
            kol.logo = "http://127.0.0.1:18080/tmes/img?w=64&h=32&color=ff0000";
            ChatUtil.getInstance().handleOperationMsg(kol);
            OperationMsgBean system = new OperationMsgBean();
            system.msgType = OperationMsg.MsgType.kMsgTypeSystem.getValue();
            system.nickName = "System";
            system.msgContent = "maintenance";
            system.chatMsgColor = "#FFFF0000";
            system.danmuMsgColor = "#FFFFFFFF";
            ChatUtil.getInstance().handleOperationMsg(system);
            // Waits up to 50 rounds of 100 ms until both beans have been published; they may
            // arrive in either order.
            for (int i = 0; i < 50 && published.size() < 2; i++) {
                Start.settle(100);
            }
        } finally {
            NotifyEvent.remove(NotifyEvent.EVENT_OPERATION_CHAT_MSG, subscriber);
        }
        assertEquals(2, published.size());
        for (ChatMsgBean bean : published) {
            Spanned msg = (Spanned) bean.msg;
            boolean isKol = msg.toString().contains("Host");
            // Both lines start with #1 and a space, and the first two characters carry the icon
            // span checked below.
            assertEquals(isKol ? "#1 Host：welcome" : "#1 System：maintenance", msg.toString());
            assertEquals(isKol ? Color.GREEN : Color.RED, bean.msgColor);
            CenterImageSpan[] icons = msg.getSpans(0, 2, CenterImageSpan.class);
            assertEquals(1, icons.length);
            // The icon's width is 17 dp converted to pixels, for the system message as well as the
            // KOL message.
            assertEquals(DeviceUtils.dip2px(app, 17), icons[0].getDrawable().getBounds().width());
            assertEquals(1, ((Spanned) bean.danmuContent).getSpans(0, 2, CenterImageSpan.class).length);
            // Both message types produce background type 7.
            assertEquals(7, bean.backgroundType);
            if (isKol) {
                assertTrue(bean.danmuBgColor, bean.danmuBgColor.matches("#..FF0000,#..00FF00"));
            }
        }
    }
}
