/*
 * Checks LivePlayerControl on a real TMESLivePlayerWrapper hosted by RoomHost under Robolectric,
 * reading on-screen views, saved preferences and recorded callbacks. Every test starts with
 * "vid-1" already playing, so the quality label is filled and the state layout is hidden. Tips
 * posted on the "showTipOnVideoCenter" topic and the names of control callbacks collect in two
 * lists that the tests inspect. Teardown releases the wrapper, lets RoomHost restore the shared
 * globals, unsubscribes the tip recorder and releases the control.
 */
package com.tencent.tme.live.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.common.UserInfoPref;
import com.tencent.tme.live.framework.model.GlobalConfig;
import com.tencent.tme.live.framework.model.TVChannel;
import com.tencent.tme.live.framework.model.VideoTipsBean;
import com.tencent.tme.live.framework.notify.NotifyEvent;
import com.tencent.tme.notification.TopicSubscriber;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerControlTest {
    private RoomHost host;
    private TMESLivePlayerWrapper wrapper;
    private LivePlayerControl control;
    /**
     * tips holds each tip message; calls holds callback names such as "zoomIn", "setting true" or
     * "lock false".
     */
    private final List<String> tips = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();
    /**
     * The data is cast to VideoTipsBean, and String.valueOf turns a null message into "null"
     * instead of throwing.
     */
    private final TopicSubscriber<Object> tipRecorder = (topic, data) -> tips.add(String.valueOf(((VideoTipsBean) data).getMsg()));

    @Before
    public void setUp() throws Exception {
        host = new RoomHost();
        // The RoomHost constructor clears mGlobalConfig, so a fresh config has to be set after it
        // and before the wrapper reads the SDK configs.
        Globals.mGlobalConfig = new GlobalConfig();
        Globals.getGlobalConfigSafe().getSDKConfigs().danmuVisible = true;
        // Subscribing before the first play means no tip from the initial playback is missed.
        NotifyEvent.add("showTipOnVideoCenter", tipRecorder);
        wrapper = new TMESLivePlayerWrapper(host.fragment, host.container, 1);
        control = new LivePlayerControl(wrapper);
        control.setPlayControlCallback(new LivePlayerControl.PlayControlCallback() {
            public void bottomIn(boolean full) { calls.add("bottomIn"); }
            public void bottomOut(boolean full) { calls.add("bottomOut"); }
            public void zoomIn() { calls.add("zoomIn"); }
            public void zoomOut() { calls.add("zoomOut"); }
            public void settingState(boolean full, boolean start) { calls.add("setting " + start); }
            public void lockState(boolean isLock) { calls.add("lock " + isLock); }
        });
        // Because play waits for playback, each test begins from a playing room with its quality
        // label set.
        play("vid-1");
    }

    @After
    public void tearDown() {
        wrapper.release();
        host.close();
        NotifyEvent.remove("showTipOnVideoCenter", tipRecorder);
        control.release();
    }

    /**
     * RoomHost.room also makes the room current; waitFor polls up to 50 times at 100 ms and
     * returns quietly on timeout, so the assertions that follow catch a stall.
     */
    private void play(String vid) throws Exception {
        wrapper.play(RoomHost.room(vid, TVChannel.Room.LABEL_LIVE));
        RoomHost.waitFor(() -> ((TextView) view(R.id.txt_quality)).getText().length() > 0 && isPlaying());
    }

    private View view(int id) {
        return host.container.findViewById(id);
    }

    /**
     * A GONE state layout counts as playing, because it carries the warning text and loading views
     * shown over the video.
     */
    private boolean isPlaying() {
        return view(R.id.state_layout).getVisibility() == View.GONE;
    }

    /**
     * DOWN and UP land at (1,1) 50 ms apart, then 16 ms of the main looper runs so the click
     * handlers execute.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        RoomHost.frames(16);
    }

    /**
     * The first move of 40 px starts a vertical gesture; the second jumps to toY, and no looper
     * time passes between events. With a height of 1000 the path is 900, 860, 400.
     */
    private void drag(View v, float x, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, fromY - 40, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** The picker lists the room's definitions; a pick is saved, switches the player and is used next time. */
    @Test
    public void definitionPickSwitchesPlayerAndIsUsedNextPlay() throws Exception {
        // Before any pick, the label shows 720P, the starting definition.
        assertEquals("720P", ((TextView) view(R.id.txt_quality)).getText().toString());
        LinearLayout list = (LinearLayout) view(R.id.list_layout);
        List<String> rows = new ArrayList<>();
        View pick = null;
        // Collects each row's text in list order and keeps the 1080P row to click.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.txt_content);
            rows.add(row.getText().toString());
            if (row.getText().toString().equals("1080P")) {
                pick = list.getChildAt(i);
            }
        }
        assertEquals("[1080P, 720P, 480P]", rows.toString());

        pick.performClick();
        // Waits until the player has switched to "fhd" and a tip has arrived, so both assertions
        // below see settled state.
        RoomHost.waitFor(() -> "fhd".equals(wrapper.getPlayVideoInfo().definition) && !tips.isEmpty());
        assertEquals("fhd", UserInfoPref.getLiveQuality());
        assertEquals("fhd", wrapper.getPlayVideoInfo().definition);
        assertTrue(tips.toString(), tips.contains("Switched to 1080P"));

        // No new pick is made, so the second room must take "fhd" from the saved preference.
        play("vid-2");
        assertEquals("fhd", wrapper.getPlayVideoInfo().definition);
        assertEquals("1080P", ((TextView) view(R.id.txt_quality)).getText().toString());
    }

    /** Play/pause, full screen, lock, danmaku switch, auto-hide after 5 s, brightness and volume drags. */
    @Test
    public void controlBarDrivesPlayerScreenAndSettings() throws Exception {
        // Auto-hide is checked on the parent of control_container, the whole bar.
        View bar = (View) view(R.id.control_container).getParent();
        tap(view(R.id.play_btn));
        RoomHost.waitFor(() -> !isPlaying());
        assertEquals("Stopped, tap to play", ((TextView) view(R.id.txt_warn)).getText().toString());
        tap(view(R.id.play_btn));
        RoomHost.waitFor(this::isPlaying);
        assertTrue(isPlaying());

        tap(view(R.id.danmu_switch));
        assertFalse(UserInfoPref.getLiveDanmuShow(true));

        // The scale button sets the global full-screen flag and reports zoomIn.
        tap(view(R.id.scale_btn));
        assertTrue(Globals.isFullScreen);
        assertTrue(calls.contains("zoomIn"));
        // The lock shows with the bar in full screen; locking hides the bar's buttons.
        ViewGroup controls = wrapper.getControlLayout();
        // The lock button is the last child of the control layout.
        View lock = controls.getChildAt(controls.getChildCount() - 1);
        assertEquals(View.VISIBLE, lock.getVisibility());
        tap(lock);
        assertTrue(calls.contains("lock true"));
        assertEquals(View.GONE, view(R.id.control_container).getVisibility());
        // The second tap unlocks, so the auto-hide and drag steps run on an unlocked screen.
        tap(lock);

        // 344 frames of 16 ms add up to 5504 ms, past the 5 s auto-hide.
        RoomHost.frames(5500);
        assertEquals(View.GONE, bar.getVisibility());

        // Left half: brightness; right half: music volume.
        View player = wrapper.getPlayerContainer();
        int w = player.getWidth(), h = player.getHeight();
        // At a quarter of the width, an upward drag over half the height raises the window
        // brightness to its maximum, 1.0.
        drag(player, w * 0.25f, h * 0.9f, h * 0.4f);
        assertEquals(1f, host.activity.getWindow().getAttributes().screenBrightness, 0.01f);
        AudioManager audio = (AudioManager) host.activity.getSystemService(Context.AUDIO_SERVICE);
        // Volume is set to 0 first, so any rise proves the right-half drag changed it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        drag(player, w * 0.75f, h * 0.9f, h * 0.4f);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
    }
}
