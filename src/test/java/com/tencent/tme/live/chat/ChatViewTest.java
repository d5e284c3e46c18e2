/*
 * Tests ChatView and ChatEditorView hosted in a RoomHost: lines sent to the server at
 * chat/roomChat, refusals shown as tips, hot words and the limits of the message list. Tips are
 * captured by a subscriber on "showTipOnVideoCenter", and chatReceiver feeds "receiverChatMsg"
 * data into the view. setUp fixes the SDK configs (chat open, 5 s cooldown, 10-character limit,
 * two hot words) and zeroes NoDoubleClickUtils's static times. Server request counts build up over
 * the run, so each test compares against the count read at its start.
 */
package com.tencent.tme.live.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.tencent.protocol.tmes.broadcast.RoomchatMsg.RoomchatMsg;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.model.ChatMsgBean;
import com.tencent.tme.live.framework.model.GlobalConfig;
import com.tencent.tme.live.framework.model.HotWord;
import com.tencent.tme.live.framework.model.VideoTipsBean;
import com.tencent.tme.live.framework.notify.NotifyEvent;
import com.tencent.tme.live.framework.tools.NoDoubleClickUtils;
import com.tencent.tme.live.room.RoomHost;
import com.tencent.tme.notification.TopicSubscriber;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import server.StandInServer;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class ChatViewTest {
    private RoomHost host;
    private ChatView chat;
    private ListView list;
    private final List<String> tips = new ArrayList<>();
    /**
     * Stores each tip's message text; String.valueOf turns a null message into "null" rather than
     * throwing.
     */
    private final TopicSubscriber<Object> tipRecorder = (topic, data) -> tips.add(String.valueOf(((VideoTipsBean) data).getMsg()));
    // As LiveRightSideFragment does with the sent line.
    @SuppressWarnings("unchecked")
    private final TopicSubscriber<Object> chatReceiver = (topic, data) -> chat.addChatMsgList((LinkedList<ChatMsgBean>) data);

    @Before
    public void setUp() throws Exception {
        host = new RoomHost();
        Globals.mGlobalConfig = new GlobalConfig();
        GlobalConfig.SDKConfigs sdk = Globals.getGlobalConfigSafe().getSDKConfigs();
        sdk.chatSwitchOpen = true;
        // chatCd 5 is the cooldown the second send falls inside; maxMessageCount 10 limits the
        // input field, as 15 typed characters become 10.
        sdk.chatCd = 5;
        sdk.maxMessageCount = 10;
        // Each entry is id::text, entries split by ;;, giving ids 7 and 8.
        Globals.getGlobalConfigSafe().getRoomConfigs().hotWordList = HotWord.parseHotWordList("7::Nice play;;8::GG");
        RoomHost.room("vid-1", 1);
        // Both subscribers are removed in tearDown so they do not keep this test's views.
        NotifyEvent.add("showTipOnVideoCenter", tipRecorder);
        NotifyEvent.add("receiverChatMsg", chatReceiver);
        chat = new ChatView(host.activity);
        host.container.addView(chat);
        list = chat.findViewById(R.id.listView);
        // No earlier tap or send counts (both are kept in statics).
        for (String name : new String[]{"lastClickTime", "lastSendTime"}) {
            java.lang.reflect.Field f = NoDoubleClickUtils.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, 0L);
        }
    }

    @After
    public void tearDown() {
        host.close();
        NotifyEvent.remove("showTipOnVideoCenter", tipRecorder);
        NotifyEvent.remove("receiverChatMsg", chatReceiver);
    }

    private String lastLine() {
        // Reads the last adapter item and throws if the list is empty, so callers wait for a line
        // first.
        return String.valueOf(((ChatMsgBean) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).msg);
    }

    private int sent() {
        // Counts the bodies the server received on chat/roomChat.
        return StandInServer.get().received("chat/roomChat").size();
    }

    /**
     * Opens a new editor on chat, types the text and taps send; the editor is returned so callers
     * can read what stayed in the field.
     */
    private ChatEditorView send(String text) throws Exception {
        Start.settle(600);
        ChatEditorView editor = new ChatEditorView(host.activity);
        editor.show(chat, "");
        ((EditText) editor.popWindow.getContentView().findViewById(R.id.edit_text)).setText(text);
        editor.popWindow.getContentView().findViewById(R.id.send_btn).performClick();
        return editor;
    }

    /** The composer sends to the server and the line appears; empty, too long, too soon and blocked lines are refused. */
    @Test
    public void composerSendsAndRefuses() throws Exception {
        int before = sent();
        send("hello room");
        // The send round trip is asynchronous, so the test waits until the line shows.
        RoomHost.waitFor(() -> lastLine().contains("hello room"));
        assertTrue(lastLine(), lastLine().contains("hello room"));
        JSONObject body = new JSONObject(StandInServer.get().received("chat/roomChat").get(before).bodyText());
        // The body's roomid is room-vid-1, the vid passed to RoomHost.room with a room- prefix.
        assertEquals("room-vid-1", body.getString("roomid"));

        // Within the 5 s cooldown nothing is sent and the text stays.
        ChatEditorView soon = send("again");
        // Only the first line was posted.
        assertEquals(before + 1, sent());
        assertEquals("again", ((EditText) soon.popWindow.getContentView().findViewById(R.id.edit_text)).getText().toString());

        // A line of spaces counts as empty.
        send("   ");
        assertTrue(tips.contains("The message is empty"));
        // A global config that an earlier test's request delivers late may have replaced ours.
        Globals.getGlobalConfigSafe().getSDKConfigs().maxMessageCount = 10;
        ChatEditorView editor = new ChatEditorView(host.activity);
        editor.show(chat, "");
        EditText field = editor.popWindow.getContentView().findViewById(R.id.edit_text);
        field.setText("123456789012345");
        // Fifteen digits typed, ten kept.
        assertEquals(10, field.length());

        // Counting the 600 ms settle inside each of the three sends since the first line, 600 +
        // 600 + 3500 + 600 = 5300 ms pass, beyond the 5 s cooldown.
        Start.settle(3500);
        send("a badword");
        RoomHost.waitFor(() -> tips.contains("The message contains blocked words"));
        assertTrue(tips.toString(), tips.contains("The message contains blocked words"));
        // The blocked-word line is still posted, making two in all, and the blocked-words tip
        // comes back afterwards.
        assertEquals(before + 2, sent());

        // With the chat switch off nothing is posted and the closed tip shows.
        Globals.getGlobalConfigSafe().getSDKConfigs().chatSwitchOpen = false;
        // Calls HttpRepos directly to check the chat switch there; the count stays at two.
        HttpRepos.sendRoomChat(host.activity, "closed", RoomchatMsg.MsgType.kMsgTypeNormaL, 0, null);
        assertTrue(tips.contains("The chat room is closed"));
        assertEquals(before + 2, sent());
    }

    /** Hot words send their id; the list keeps 200 lines and caches new ones while the user scrolls. */
    @Test
    public void hotWordsAndListLimits() throws Exception {
        int before = sent();
        chat.findViewById(R.id.edit_hot).performClick();
        ListView words = chat.findViewById(R.id.list_word);
        // Frames let the hot-word list fill its two entries.
        RoomHost.frames(100);
        assertEquals(2, words.getAdapter().getCount());
        words.getAdapter().getView(0, null, words).findViewById(R.id.hotword_context).performClick();
        RoomHost.waitFor(() -> lastLine().contains("Nice play"));
        JSONObject body = new JSONObject(StandInServer.get().received("chat/roomChat").get(before).bodyText());
        assertEquals("7", body.getString("hotword_id"));
        assertEquals("Nice play", body.getString("msg_content"));

        for (int i = 0; i < 205; i++) {
            ChatMsgBean m = new ChatMsgBean();
            m.msg = "line " + i;
            chat.addChatMsg(m);
        }
        RoomHost.frames(100);
        assertEquals(200, list.getAdapter().getCount());
        assertEquals("line 204", lastLine());

        chat.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        ChatMsgBean late = new ChatMsgBean();
        late.msg = "late line";
        chat.showOperationNotice(late);
        RoomHost.frames(100);
        assertEquals("line 204", lastLine());
        chat.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        RoomHost.frames(100);
        // After going idle the new-message bar may be shown; then the test scrolls to the end and
        // goes idle again. Either path ends with the late line last.
        if (chat.findViewById(R.id.chat_scroll_new_layout).getVisibility() == View.VISIBLE) {
            assertEquals("line 204", lastLine());
            list.setSelection(list.getCount() - 1);
            RoomHost.frames(100);
            chat.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            RoomHost.frames(100);
        }
        assertEquals("late line", lastLine());

        // Tapping the new-message bar shows what came in while the list was held.
        chat.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        ChatMsgBean held = new ChatMsgBean();
        held.msg = "held line";
        chat.addChatMsg(held);
        RoomHost.frames(100);
        Start.settle(600);
        // The bar tap brings in the line held during the scroll.
        chat.findViewById(R.id.chat_scroll_new_layout).performClick();
        RoomHost.frames(100);
        assertEquals("held line", lastLine());
    }
}
