package com.tencent.tmes.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TMESDownloaderTest {
    private final List<String> results = new ArrayList<>();

    /** While paused, two loads of one URL wait as one task; resumed, both hear of the one download; a later load is a local hit; a failed one never reports 0. */
    @Test
    public void pauseMergeAndLocalHit() throws Exception {
        StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        File base = new File(context.getCacheDir(), "res");
        TMESDownloader downloader = TMESDownloader.getInstance();
        downloader.init(context, base.getPath(), 3);
        downloader.resumeAll(); // a TV page that closed earlier leaves it paused
        String url = "http://127.0.0.1:18080/kuikly/kuikly_dynamic.zip";
        TMESDownloader.TMESDownloadCallback callback = (code, msg, task) ->
                results.add(code + " " + msg + " " + task.md5 + " " + task.filePath);

        // Both loads below come while paused; after 500 ms results must still be empty, since
        // nothing downloads yet.
        downloader.pauseAll();
        downloader.loadResourceWithUrl(url, null, callback);
        downloader.loadResourceWithUrl(url, null, callback);
        settle(500);
        assertEquals(0, results.size());
        downloader.resumeAll();
        settle(1500);
        // This third load of the same URL comes after the download finished.
        downloader.loadResourceWithUrl(url, null, callback);
        settle(1000);
        downloader.loadResourceWithUrl("http://127.0.0.1:18080/kuikly/missing.zip", null, callback);
        settle(1500);
        // Nothing listens on port 1, so there is no HTTP answer at all.
        downloader.loadResourceWithUrl("http://127.0.0.1:1/unreachable.zip", null, callback);
        settle(1500);

        // Five lines: two for the merged download, one local hit, the 404 and the unreachable
        // host.
        assertEquals(5, results.size());
        // The md5 is the third space-separated field; 32 characters is the length of a hex MD5
        // digest.
        String md5 = results.get(0).split(" ")[2];
        assertEquals(32, md5.length());
        assertTrue(results.get(0).startsWith("0 success " + md5 + " " + base.getPath() + "/v"));
        assertEquals(results.get(0), results.get(1));
        // The reload reports the same md5 and path, with the message "local hit" in place of
        // "success".
        assertEquals(results.get(0).replace("success", "local hit"), results.get(2));
        assertTrue(results.get(3).startsWith("404 资源不存在(404) null "));
        // With no HTTP answer at all, the code is -1 and the md5 prints as null; the line also
        // serves as the failure message.
        assertTrue(results.get(4), results.get(4).startsWith("-1 未知错误(-1) null "));
    }

    /**
     * Waits ms of wall time and idles the main looper every 20 ms; a plain sleep would leave
     * main-thread posts undelivered.
     */
    private static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
