/*
 * Tests danmu views built by TMESLivePlayerWrapper in a RoomHost: messages placed on separate
 * tracks move left and are removed, the settings panel changes position, size and alpha and stores
 * them per player through UserInfoPref, and disableTMESDanmuku makes the wrapper build a
 * BiliBiliDanmuView. Time only advances through RoomHost.frames, so every position check depends
 * on the frames run before it. Each test starts from a fresh GlobalConfig with danmuVisible true.
 */
package com.tencent.tme.live.danmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.common.GameBean;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.common.UserInfoPref;
import com.tencent.tme.live.framework.model.ChatMsgBean;
import com.tencent.tme.live.framework.model.GlobalConfig;
import com.tencent.tme.live.room.LivePlayerControl;
import com.tencent.tme.live.room.RoomHost;
import com.tencent.tme.live.room.TMESLivePlayerWrapper;
import com.tencent.tme.live.std.common.InitializationTest;
import com.tencent.tmes.danmu.BaseDanmuView;
import com.tencent.tmes.danmu.DanmuItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TMESDanmuViewTest {
    private RoomHost host;

    @Before
    public void setUp() throws Exception {
        host = new RoomHost();
        // A fresh GlobalConfig per test also clears disableTMESDanmuku set by the first test.
        Globals.mGlobalConfig = new GlobalConfig();
        Globals.getGlobalConfigSafe().getSDKConfigs().danmuVisible = true;
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Only danmuContent is set.
     */
    private static ChatMsgBean msg(String text) {
        ChatMsgBean bean = new ChatMsgBean();
        bean.danmuContent = text;
        return bean;
    }

    /** Messages scroll on tracks and leave; settings are stored per user and applied; BiliBili on request. */
    @Test
    public void messagesScrollOnTracksAndSettingsApply() throws Exception {
        TMESLivePlayerWrapper wrapper = new TMESLivePlayerWrapper(host.fragment, host.container, 1);
        LivePlayerControl control = new LivePlayerControl(wrapper);
        wrapper.addDanmuView();
        // The control is wired to the view after the wrapper creates it.
        control.setDanmuView();
        BaseDanmuView danmu = wrapper.getDanmuView();
        assertTrue(danmu instanceof TMESDanmuView);
        RoomHost.frames(100);

        for (String text : new String[]{"one", "two", "three"}) {
            control.addDanmuMsg(msg(text));
        }
        RoomHost.frames(300);
        // Items sit in the view's first child; each distinct translationY is one track, so three
        // messages take three tracks.
        ViewGroup tracks = (ViewGroup) ((ViewGroup) danmu).getChildAt(0);
        Set<Float> rows = new HashSet<>();
        float startX = 0;
        for (int i = 0; i < tracks.getChildCount(); i++) {
            View item = tracks.getChildAt(i);
            if (item instanceof DanmuItemView) {
                rows.add(item.getTranslationY());
                // Keeps the last item's x after 300 frames; 1000 frames later the last child must
                // be further left.
                startX = item.getTranslationX();
            }
        }
        assertEquals(3, rows.size());
        RoomHost.frames(1000);
        DanmuItemView last = (DanmuItemView) tracks.getChildAt(tracks.getChildCount() - 1);
        assertTrue(last.getTranslationX() < startX);
        // After 15000 frames every item has left and been removed.
        RoomHost.frames(15000);
        assertEquals(0, tracks.getChildCount());

        // Settings: top position, big size, half alpha; stored for this user only, applied to the view.
        View settings = host.container.findViewById(R.id.danmu_size_bar).getRootView();
        settings.findViewById(R.id.img_big).performClick();
        View up = settings.findViewById(R.id.img_up_screen);
        // An ACTION_UP on img_up_screen selects the top position.
        up.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        SeekBar seek = settings.findViewById(R.id.video_bar_seek_bar);
        seek.setProgress(128);
        // setProgress alone does not report a stop, so the listener's onStopTrackingTouch is
        // called directly; progress 128 gives 50 percent, 128/255 = 0.502.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals(1, danmu.getPositionType());
        assertEquals(3, danmu.getSizeType());
        assertEquals(50, danmu.getAlphaFactorPercent());
        // Stored values: position 1, size 3, alpha 128.
        assertEquals(1, UserInfoPref.getLiveDanmuShowType(0));
        assertEquals(3, UserInfoPref.getLiveDanmuSizeType());
        assertEquals(128, UserInfoPref.getLiveDanmuAlpha());
        control.addDanmuMsg(msg("four"));
        RoomHost.frames(300);
        // The new item takes alpha 128/255, about 0.50.
        assertEquals(128 / 255f, tracks.getChildAt(0).getAlpha(), 0.01f);
        // A new view starts from the stored position type 1.
        assertEquals(1, new TMESDanmuView(host.activity).getPositionType());
        // With player-2's game bean the stored type is 0 again, as settings are kept per player.
        Globals.setGameBean(GameBean.parseGameData(null, InitializationTest.GAME.replace("player-1", "player-2")));
        assertEquals(0, UserInfoPref.getLiveDanmuShowType(0));

        // With disableTMESDanmuku the BiliBili view is used.
        Globals.getGlobalConfigSafe().getTVConfigs().disableTMESDanmuku = true;
        TMESLivePlayerWrapper other = new TMESLivePlayerWrapper(host.fragment, host.container, 1);
        other.addDanmuView();
        assertTrue(other.getDanmuView() instanceof BiliBiliDanmuView);
        other.getDanmuView().addMsg(msg("five"));
    }

    /**
     * TreeSet sorts the y values ascending, so the lists compared below run top to bottom; all
     * children are counted.
     */
    private static Set<Float> rowsOf(ViewGroup tracks) {
        Set<Float> rows = new java.util.TreeSet<>();
        for (int i = 0; i < tracks.getChildCount(); i++) {
            rows.add(tracks.getChildAt(i).getTranslationY());
        }
        return rows;
    }

    /** Position types limit the tracks: top uses the first 4, bottom the last 4 that fit. */
    @Test
    public void showTypesLimitTracks() throws Exception {
        TMESLivePlayerWrapper wrapper = new TMESLivePlayerWrapper(host.fragment, host.container, 1);
        wrapper.addDanmuView();
        BaseDanmuView danmu = wrapper.getDanmuView();
        RoomHost.frames(100);
        ViewGroup tracks = (ViewGroup) danmu.getChildAt(0);
        List<List<Float>> rows = new ArrayList<>();
        // Types 0, 1 and 2 are full, top and bottom; twelve messages fill the allowed tracks and
        // clear empties the view before the next type.
        for (int type : new int[]{0, 1, 2}) {
            danmu.setShowType(type);
            for (int i = 0; i < 12; i++) {
                danmu.addMsg(msg("m" + i));
            }
            RoomHost.frames(100);
            rows.add(new ArrayList<>(rowsOf(tracks)));
            danmu.clear();
        }
        List<Float> full = rows.get(0);
        // More than four full tracks make the top and bottom subsets proper parts of the full set.
        assertTrue(full.toString(), full.size() > 4);
        assertEquals(full.subList(0, 4), rows.get(1));
        assertEquals(full.subList(full.size() - 4, full.size()), rows.get(2));
    }
}
