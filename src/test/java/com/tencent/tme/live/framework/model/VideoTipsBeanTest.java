/*
 * Checks that VideoTipsBean reads its message from a string resource and keeps the full-style flag
 * only when it is given an Activity. When it is built with the Application context, the message
 * stays null and full style is false, even though true is passed.
 */
package com.tencent.tme.live.framework.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.tencent.tme.live.biz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoTipsBeanTest {

    @Test
    public void readsTheTipFromResourcesOnlyWithAnActivity() {
        // setup() takes the Activity through create, start and resume, so the bean receives a live
        // Activity context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoTipsBean tip = new VideoTipsBean(activity, R.string.tmes_text_danmu_open, true);
        assertEquals("Danmaku on", tip.getMsg().toString());
        assertEquals(true, tip.isFullStyle());

        VideoTipsBean noActivity = new VideoTipsBean(RuntimeEnvironment.getApplication(), R.string.tmes_text_danmu_open, true);
        assertNull(noActivity.getMsg());
        assertEquals(false, noActivity.isFullStyle());
    }
}
