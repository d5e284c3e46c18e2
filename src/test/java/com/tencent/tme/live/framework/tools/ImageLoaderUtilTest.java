/*
 * Checks image loading, toasts and video tips under Robolectric. The image test starts
 * StandInServer and points Globals and ImageLoaderUtil at an activity. It then waits on each view
 * through waitForImage until its drawable changes, covering three cases: a served 40x20 green
 * bitmap, a w=0 request that ends in the given fallback drawable, and a missing path on a
 * TMEImageView that ends in the failed-holder drawable. The second test shows a toast while
 * LifecycleTaskManager tracks the activity. It then checks that two VideoTips calls leave one tip
 * with the later text, which is gone after 3.1 s of looper time.
 */
package com.tencent.tme.live.framework.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.common.LifecycleTaskManager;
import com.tencent.tme.live.framework.model.VideoTipsBean;
import com.tencent.tme.live.framework.view.base.TMEImageView;
import com.tencent.tme.live.framework.view.base.VideoTips;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.StandInServer;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderUtilTest {

    /**
     * Polls at most 50 rounds, calling Start.settle(100) between checks, and returns whatever the
     * view holds when it stops. The check compares drawables by reference. On a timeout the value
     * is still `before`, so the caller's cast or assertion fails instead of hanging.
     */
    private static Drawable waitForImage(ImageView view, Drawable before) throws Exception {
        for (int i = 0; i < 50 && view.getDrawable() == before; i++) {
            Start.settle(100);
        }
        return view.getDrawable();
    }

    @Test
    public void displayImageShowsServedImageOrTheFailureImage() throws Exception {
        StandInServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Globals.setApplicationContext(activity);
        ImageLoaderUtil.getInstance().init(activity);

        ImageView image = new ImageView(activity);
        // The URL has spaces at both ends, and the assertions below pass only if displayImage
        // still fetches the image.
        ImageLoaderUtil.displayImage(" http://127.0.0.1:18080/tmes/img?w=40&h=20&color=00ff00 ", image);
        Bitmap bitmap = ((BitmapDrawable) waitForImage(image, null)).getBitmap();
        assertEquals(40, bitmap.getWidth());
        assertEquals(20, bitmap.getHeight());
        // 0xFF00FF00 is opaque green in ARGB, matching color=00ff00 in the query, and pixel (5,5)
        // lies inside the 40x20 bitmap.
        assertEquals(0xFF00FF00, bitmap.getPixel(5, 5));

        ImageView failed = new ImageView(activity);
        // With w=0 no served bitmap reaches the view, which ends up with the drawable passed as
        // the third argument. The test identifies it by the resource id Robolectric recorded.
        ImageLoaderUtil.displayImage("http://127.0.0.1:18080/tmes/img?w=0", failed, R.drawable.tmes_img_player_danmu_system);
        Drawable fail = waitForImage(failed, null);
        assertEquals(R.drawable.tmes_img_player_danmu_system, shadowOf(fail).getCreatedFromResId());

        TMEImageView holder = new TMEImageView(activity);
        ImageLoaderUtil.displayImageWithFailedHolder("http://127.0.0.1:18080/no-such-image.png", holder, R.drawable.tmes_img_right_chatroom_system);
        // A TMEImageView may already hold a drawable, so the wait compares against its current one
        // instead of null.
        assertEquals(R.drawable.tmes_img_right_chatroom_system, shadowOf(waitForImage(holder, holder.getDrawable())).getCreatedFromResId());
    }

    @Test
    public void toastAndVideoTipsShowTheirText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Globals.setApplicationContext(activity);
        LifecycleTaskManager.onCreate(activity);
        try {
            ToastUtil.show("Saved");
            // Runs whatever ToastUtil queued on the main looper before the latest toast is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Saved", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        } finally {
            // Unregisters the activity even when the toast assertion fails.
            LifecycleTaskManager.onDestroyed(activity);
        }

        RelativeLayout video = new RelativeLayout(activity);
        activity.setContentView(video);
        VideoTips tips = new VideoTips();
        tips.showTips(video, new VideoTipsBean(activity, R.string.tmes_text_danmu_open, false));
        tips.showTips(video, new VideoTipsBean(activity, R.string.tmes_text_danmu_closed, false));
        // A second showTips in the same container replaces the first tip instead of stacking a
        // second view.
        assertEquals(1, video.getChildCount());
        TextView tip = (TextView) video.getChildAt(0);
        assertEquals("Danmaku off", tip.getText().toString());
        assertEquals(View.VISIBLE, tip.getVisibility());
        // The tip is still visible until the looper clock moves, and 3100 ms of looper time is
        // enough for it to hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(View.GONE, tip.getVisibility());
    }
}
