package com.tencent.tme.live.room;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.FrameLayout;

import com.tencent.tme.live.framework.common.GameBean;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.common.MSDKTickets;
import com.tencent.tme.live.framework.model.TVChannel;
import com.tencent.tme.live.framework.shatter.BaseFragment;
import com.tencent.tme.live.framework.tools.SPUtils;
import com.tencent.tme.live.std.common.Initialization;
import com.tencent.tme.live.std.common.InitializationTest;

import com.tencent.tmes.tkuikly.biz.KUIInfoManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.concurrent.Callable;

import server.StandInServer;
import start.Start;

/** A plain Activity hosting the room's views the way LiveFragment does, with the SDK signed in. */
public class RoomHost {
    public static class HostFragment extends BaseFragment {
        @Override
        protected void setViews() {
        }
    }

    public final Activity activity;
    public final HostFragment fragment = new HostFragment();
    public final FrameLayout container;

    public RoomHost() throws Exception {
        // The danmu layer asks for a frame on every frame; frames then follow the looper clock.
        ShadowChoreographer.setPaused(true);
        // Static state the room code keeps between tests: the cached preferences and the screen mode.
        java.lang.reflect.Field prefs = SPUtils.class.getDeclaredField("mSharedPreferences");
        prefs.setAccessible(true);
        prefs.set(null, null);
        Globals.isFullScreen = false;
        Globals.mGlobalConfig = null;
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Globals.setApplicationContext(app);
        GameBean game = GameBean.parseGameData(null, InitializationTest.GAME);
        Globals.setGameBean(game);
        Initialization.initNetConfig(app, game);
        MSDKTickets.updateTickets(new JSONObject("{\"msdkUrlParams\":\"openid=player-1&token=t-1\",\"pf\":\"android\"}"));
        network(ConnectivityManager.TYPE_WIFI);
        // As TMELiveActivity does before the room shows.
        KUIInfoManager.getInstance().initUIInfo(game.safeAreaWidth);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        root.setId(android.R.id.content + 1);
        activity.setContentView(root);
        activity.getFragmentManager().beginTransaction().add(root.getId(), fragment).commitNow();
        container = new FrameLayout(activity);
        root.addView(container);
    }

    /** Puts back the shared state the room changed (screen mode, panels, config, room). */
    public void close() {
        KUIInfoManager.getInstance().reset();
        Globals.isFullScreen = false;
        Globals.mGlobalConfig = null;
        Globals.setCurrentRoom(null);
    }

    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static TVChannel.Room room(String vid, int type) {
        TVChannel.Room room = new TVChannel.Room();
        room.id = "room-" + vid;
        room.vid = vid;
        room.vidType = 2;
        room.type = type;
        Globals.setCurrentRoom(room);
        return room;
    }

    /** Runs the main looper for ms of its clock, frame by frame, so layouts and animations advance. */
    public static void frames(long ms) {
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Lets the program run until done answers true (at most 5 s). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 50 && !done.call(); i++) {
            Start.settle(100);
        }
    }
}
