package com.tencent.tme.live.std.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrivel.ue4.GameActivity;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.chat.ChatView;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.log.LogUploadManager;
import com.tencent.tme.live.framework.model.TVChannel;
import com.tencent.tme.live.framework.net.NetAdapter;
import com.tencent.tme.live.framework.tools.NoDoubleClickUtils;
import com.tencent.tme.live.framework.tools.ToastUtil;
import com.tencent.tme.live.framework.view.base.WebDialog;
import com.tencent.tme.live.reward.RewardDialog;
import com.tencent.tme.live.room.RoomHost;
import com.tencent.tme.live.std.api.HostAPIWrapper;
import com.tencent.tme.live.std.shatter.LiveFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import server.StandInServer;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class TMELiveActivityTest {
    private static final String START = "TMESLiveSDKManager.sendCommand start {\"sourceType\":1,\"startModule\":1}";
    private static final String QUIT = "TMESLiveSDKManager.sendCommand quit {}";

    /** The game's init, tickets and start (module 1), as in examples/tv.calls; waits for the room. */
    private static TMELiveActivity open() throws Exception {
        // the game side binds this test's SDK service again (the SDK keeps its process state)
        Field wrapper = HostAPIWrapper.class.getDeclaredField("sInstance");
        wrapper.setAccessible(true);
        wrapper.set(null, null);
        Field click = NoDoubleClickUtils.class.getDeclaredField("lastClickTime");
        click.setAccessible(true);
        click.setLong(null, 0);
        Start.launch();
        TvHost.wifi();
        System.setProperty("tmes.wxcommunity.url", "https://127.0.0.1:18443/cgi-bin/gamediscoverywap/checkwxcommunitystatus");
        Start.replay("wait 1000", "TMESLiveSDKManager.sendCommand init {\"appid\":\"1106467070\",\"openid\":\"player-openid-1\","
                        + "\"roleid\":\"role-1\",\"platid\":\"1\",\"regionid\":\"1\",\"area\":\"1\",\"partition\":\"101\","
                        + "\"gameUid\":\"uid-1\",\"language\":\"en\",\"env\":\"1\",\"machineCode\":\"m-001\",\"modelName\":\"Pixel\","
                        + "\"systemVersion\":\"35\",\"wxCommunity\":\"{\\\"platid\\\":\\\"1\\\",\\\"roleid\\\":\\\"role-1\\\",\\\"gameChannelid\\\":\\\"ch-1\\\"}\"}",
                "wait 1500",
                "TMESLiveSDKManager.sendCommand updateTickets {\"msdkUrlParams\":\"openid=player-openid-1&token=msdk-token-1\","
                        + "\"pf\":\"android\",\"pfkey\":\"pf-key-1\",\"msdkToken\":\"msdk-token-1\"}",
                START);
        // the room pushed over the long connection (its user count) and the player playing
        for (int i = 0; i < 4 && !("1".equals(text("txt_roomOnlineNum")) && TvHost.view("state_layout").getVisibility() == View.GONE); i++) {
            RoomHost.waitFor(() -> "1".equals(text("txt_roomOnlineNum")) && TvHost.view("state_layout").getVisibility() == View.GONE);
        }
        return (TMELiveActivity) Start.front();
    }

    @After
    public void quit() throws Exception {
        Start.replay(QUIT, "wait 1000");
    }

    private static String text(String idName) {
        View v = Start.front() == null ? null : TvHost.view(idName);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    private static boolean until(Callable<Boolean> done) throws Exception {
        RoomHost.waitFor(done);
        return done.call();
    }

    private static boolean engineGot(String json) {
        return GameActivity.ENGINE_CALLS.contains("[native] GameEngine.callHost(" + json + ")");
    }

    /** Tabs, the first room with its count and label, the player, the chat side bar, the room entered. */
    @Test
    public void screenOpensOnTheFirstRoom() throws Exception {
        TMELiveActivity activity = open();
        assertEquals(3, ((ViewGroup) TvHost.view("tabs_layout")).getChildCount());
        TVChannel.Room room = Globals.getCurrentRoom();
        assertEquals("room-1", room.id);
        assertEquals(room.title, text("txt_title"));
        // the server's user count of the room (the room list said 12,345): the long connection is in it
        assertEquals("1", text("txt_roomOnlineNum"));
        assertEquals(R.drawable.tmes_img_player_title_label_live,
                shadowOf(((ImageView) TvHost.view("img_live_label")).getDrawable()).getCreatedFromResId());
        assertTrue(until(() -> TvHost.view("state_layout").getVisibility() == View.GONE));
        LiveFragment live = (LiveFragment) activity.getFragmentManager().findFragmentByTag("LiveFragment");
        assertEquals("vid_room-1", live.getLivePlayerWrapper().getPlayVideoInfo().vid);
        assertEquals(2, ((ViewGroup) TvHost.view("right_side_tabBar")).getChildCount());
        ViewGroup side = (ViewGroup) TvHost.view("right_side_content");
        assertTrue(side.getChildAt(0) instanceof ChatView && side.getChildAt(0).isShown());
        Start.replay(QUIT, "wait 1000");
        assertTrue(activity.isDestroyed());
    }

    /** Another client's chat line reaches the chat list and the danmaku layer. */
    @Test
    public void chatFromAnotherClientAppears() throws Exception {
        open();
        assertEquals(200, TvHost.chat("room-1", "rival-openid", "Go Red Team!"));
        assertTrue(until(() -> TvHost.texts(TvHost.view("right_side_content")).contains("rival-openid：Go Red Team!")));
        assertTrue(until(() -> TvHost.texts(TvHost.view("playContainer")).contains("Go Red Team!")));
    }

    /** Web tab and its history, the WeChat community tab, the feedback page's log upload. */
    @Test
    public void tabsSwitchBetweenLiveAndWeb() throws Exception {
        TMELiveActivity activity = open();
        View live = activity.getFragmentManager().findFragmentByTag("LiveFragment").getView();
        TvHost.tapChild("tabs_layout", 1);
        WebView web = TvHost.webView(TvHost.view("web_view"));
        assertTrue(shadowOf(web).getLastLoadedUrl(), until(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("https://127.0.0.1:18443/tv/web/schedule.html")));
        assertTrue(until(() -> !live.isShown()));
        TvHost.webLink("https://127.0.0.1:18443/tv/web/schedule.html#day2");
        TvHost.back();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // the page asks for a new web view: a web dialog over the screen loads it
        TvHost.webOpenWebView("https://127.0.0.1:18443/tv/web/vote.html");
        assertTrue(ShadowDialog.getLatestDialog() instanceof WebDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(String.valueOf(shadowOf(TvHost.webView(ShadowDialog.getLatestDialog().getWindow().getDecorView()))
                .getLastLoadedUrl()).startsWith("https://127.0.0.1:18443/tv/web/vote.html"));
        TvHost.back();

        Start.settle(600);
        TvHost.tapChild("tabs_layout", 2);
        assertTrue(until(() -> String.valueOf(shadowOf(web).getLastLoadedUrl())
                .startsWith("http://127.0.0.1:18080/misc/wxCommunityPage?appid=1106467070&plattype=1&partition=101")));

        // the feedback page uploads the logs with a ticket it got from the server
        Start.settle(600);
        TvHost.tap("tab_feedback");
        Field last = LogUploadManager.class.getDeclaredField("currentUploadTime");
        last.setAccessible(true);
        last.setLong(LogUploadManager.getInstance(), 0); // earlier tests' uploads don't throttle this one
        assertTrue(TvHost.feedbackUpload("tv-feedback-1").startsWith("https://127.0.0.1:18443/tv/web/feedback.html"));
        assertTrue(until(() -> StandInServer.get().received("logReport/callBack").stream()
                .anyMatch(r -> r.bodyText().contains("tv-feedback-1"))));
        TvHost.back();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The entry counts the watch seconds; a reached box is claimed; a failed claim shows its tip. */
    @Test
    public void rewardBoxIsClaimed() throws Exception {
        open();
        // the first box opens after 5 s of watching
        RoomHost.waitFor(() -> "Claim".equals(text("text_content")));
        assertTrue(until(() -> "Claim".equals(text("text_content"))));
        TvHost.tap("img_enter");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RewardDialog);
        assertTrue(TvHost.dialog(), TvHost.dialog().contains("Bronze box | Claim | Silver box | 1min | Gold box | 5min | Diamond box | 15min | Watched today: 00:"));

        // a server error (no treasure box for the room) keeps the box and shows the server's tip
        TVChannel.Room room = Globals.getCurrentRoom();
        room.id = "room-gone";
        Start.settle(600);
        TvHost.dialogTapChild("reward_box_list", 0);
        assertTrue(until(() -> ToastUtil.toast != null && "The treasure box service is not available, please try later"
                .equals(((TextView) ToastUtil.toast.getView()).getText().toString())));
        room.id = "room-1";

        Start.settle(600);
        TvHost.dialogTapChild("reward_box_list", 0);
        assertTrue(until(() -> TvHost.texts(dialog.getWindow().getDecorView()).contains("Bronze box | Claimed")));
        assertTrue(StandInServer.get().received("treasurebox/recvTreasureBox").stream().anyMatch(r -> r.bodyText().contains("\"boxid\":\"box-1\"")));
        assertTrue(until(() -> TvHost.dialog().contains("Nitro x1")));
    }

    /** The close button and the game's quit finish the screen, release the parts, call quitCallBack. */
    @Test
    public void closingFinishesTheScreen() throws Exception {
        TMELiveActivity activity = open();
        assertTrue(NetAdapter.getInstance().hasLoginSuccess());
        GameActivity.ENGINE_CALLS.clear();
        TvHost.tap("img_close");
        Start.settle(1500);
        assertTrue(activity.isDestroyed());
        assertTrue(engineGot("{\"event\":\"quitCallBack\",\"result\":\"0\"}"));
        assertFalse(NetAdapter.getInstance().hasLoginSuccess());

        GameActivity.ENGINE_CALLS.clear();
        Start.replay(START, "wait 2000");
        Activity again = Start.front();
        assertTrue(again instanceof TMELiveActivity);
        Start.replay(QUIT, "wait 1000");
        assertTrue(again.isDestroyed());
        assertTrue(engineGot("{\"event\":\"quitCallBack\",\"result\":\"0\"}"));
    }

    /** The side bar's tabs: selecting the open tab again neither relaunches nor reports it. */
    @Test
    public void sideTabReselectIsIgnored() throws Exception {
        open();
        long before = StandInServer.get().received("core/dataReport").stream().filter(r -> r.bodyText().contains("ChatTab")).count();
        TvHost.tapChild("right_side_tabBar", 1);
        Start.settle(1500);
        TvHost.tapChild("right_side_tabBar", 1);
        Start.settle(1500);
        assertEquals(before + 1, StandInServer.get().received("core/dataReport").stream().filter(r -> r.bodyText().contains("ChatTab")).count());
    }
}
