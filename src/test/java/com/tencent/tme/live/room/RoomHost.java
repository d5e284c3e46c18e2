package com.tencent.tme.live.room;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.FrameLayout;

import com.tencent.tme.live.framework.common.GameBean;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.common.MSDKTickets;
import com.tencent.tme.live.framework.model.TVChannel;
import com.tencent.tme.live.framework.shatter.BaseFragment;
import com.tencent.tme.live.std.common.Initialization;
import com.tencent.tme.live.std.common.InitializationTest;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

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
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Globals.setApplicationContext(app);
        GameBean game = GameBean.parseGameData(null, InitializationTest.GAME);
        Globals.setGameBean(game);
        Initialization.initNetConfig(app, game);
        MSDKTickets.updateTickets(new JSONObject("{\"msdkUrlParams\":\"openid=player-1&token=t-1\",\"pf\":\"android\"}"));
        network(ConnectivityManager.TYPE_WIFI);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        root.setId(android.R.id.content + 1);
        activity.setContentView(root);
        activity.getFragmentManager().beginTransaction().add(root.getId(), fragment).commitNow();
        container = new FrameLayout(activity);
        root.addView(container);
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

    /** Lets the program run until done answers true (at most 5 s). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 50 && !done.call(); i++) {
            Start.settle(100);
        }
    }
}
