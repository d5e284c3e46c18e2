/*
 * Robolectric test of ActivityHelper.copyAssets and findActivity and of DeviceInfo2's fields. It
 * copies the launch_videos asset folder into the cache directory and checks the bytes match. It
 * then checks that a second copy leaves an existing file alone and that a missing asset folder
 * answers false.
 */
package app.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ActivityHelperTest {

    @Test
    public void copiesAnAssetTreeOnceAndAnswersDeviceAndNoEngineActivity() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(ActivityHelper.copyAssets(context, "launch_videos"));
        File copy = new File(context.getCacheDir(), "launch_videos/launchvideo.mp4");
        byte[] asset;
        try (InputStream in = context.getAssets().open("launch_videos/launchvideo.mp4")) {
            asset = in.readAllBytes();
        }
        assertArrayEquals(asset, Files.readAllBytes(copy.toPath()));

        // The copy is overwritten with different content, so a second call that rewrote the file
        // would lose "kept".
        Files.write(copy.toPath(), "kept".getBytes());
        assertTrue(ActivityHelper.copyAssets(context, "launch_videos"));
        assertEquals("kept", new String(Files.readAllBytes(copy.toPath())));
        assertFalse(ActivityHelper.copyAssets(context, "no_such_dir"));

        assertEquals(Build.MODEL, DeviceInfo2.model);
        assertEquals(Build.BRAND, DeviceInfo2.brand);
        // Both index 0 and index 1 answer null in this test environment.
        assertNull(ActivityHelper.findActivity(0));
        assertNull(ActivityHelper.findActivity(1));
    }
}
