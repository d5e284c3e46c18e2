/*
 * Checks that GameEngine.callGame delivers a callback to the engine in two ways. In a normal build
 * it leaves a native callHost line in GameActivity.ENGINE_CALLS. Once the application metadata
 * carries tmes_flag_id "demo", the same payload is published on the CALL_HOST_NATIVE topic
 * instead, and no native call is added.
 */
package com.tencent.tme.live.std.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.evrivel.ue4.GameActivity;
import com.tencent.tme.live.framework.notify.NotifyEvent;
import com.tencent.tme.notification.TopicSubscriber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import start.Start;

@RunWith(RobolectricTestRunner.class)
public class GameEngineTest {
    /** Callbacks go to the UE4 engine's native callHost; a demo build gets them on callHostNative. */
    @Test
    public void callbacksReachTheEngine() throws Exception {
        Start.launch();
        Application app = RuntimeEnvironment.getApplication();
        GameEngine engine = new GameEngine();
        engine.init();
        engine.setContext(app);
        // The quit callback JSON with result 0 is the payload for both calls, so each path is
        // checked on identical input.
        String quit = APIConstants.getAsyncCallbackInfo("quitCallBack", 0);
        engine.callGame(quit);
        assertEquals("[native] GameEngine.callHost(" + quit + ")",
                GameActivity.ENGINE_CALLS.get(GameActivity.ENGINE_CALLS.size() - 1));

        Bundle meta = new Bundle();
        meta.putString("tmes_flag_id", "demo");
        // Writes the metadata straight into Robolectric's package info for the app, with no new
        // init, so the second callGame on the same engine sees a demo build.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        List<Object> demo = new ArrayList<>();
        TopicSubscriber<Object> native_ = (topic, data) -> demo.add(data);
        NotifyEvent.add(APIConstants.CALL_HOST_NATIVE, native_);
        // The count taken here lets the last assert prove that the demo call added nothing to the
        // native log.
        int before = GameActivity.ENGINE_CALLS.size();
        engine.callGame(quit);
        // The subscriber is removed before the asserts run, so a failed assert cannot leave it
        // subscribed.
        NotifyEvent.remove(APIConstants.CALL_HOST_NATIVE, native_);
        assertEquals(quit, demo.get(0));
        assertEquals(before, GameActivity.ENGINE_CALLS.size());
    }
}
