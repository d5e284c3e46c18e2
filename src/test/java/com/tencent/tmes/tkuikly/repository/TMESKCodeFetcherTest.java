/*
 * Robolectric test of how TMESKCodeFetcher chooses the bundle a page loads: the packaged local
 * copy, or a downloaded one unzipped under remote/<MD5>. The test reads the bundle config from the
 * local server, then runs the fetcher several times with altered configs. Each time, the fetcher's
 * downloader is wired to TMESDownloader and every download's code and message is recorded. Each
 * load creates a new fetcher and waits for its callback, so earlier loads affect later ones only
 * through files on disk and the shared downloads list.
 */
package com.tencent.tmes.tkuikly.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.tencent.kuikly.core.render.android.context.KuiklyRenderCoreExecuteMode;
import com.tencent.tmes.downloader.TMESDownloader;
import com.tencent.tmes.tkuikly.common.TMESConstants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TMESKCodeFetcherTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by the fetcher's callback as code, APK path and assets path. load() resets it to null
     * first.
     */
    private String[] result;
    /**
     * Collects downloads across all loads, so the waits count the total so far.
     */
    private final List<String> downloads = new ArrayList<>();

    /** Packaged bundle, then the server's newer one; a wrong MD5 or a lost config keeps what is there. */
    @Test
    public void bundles() throws Exception {
        StandInServer.start();
        // The MD5 the packaged bundle is expected to have.
        TMESConstants.ASSETS_KUIKLY_BUNDLE_MD5 = "58A12658E91999C5E6DE4FE94E2B14F8";
        TMESDownloader.getInstance().init(context, new File(context.getCacheDir(), "dl").getPath(), 3);
        TMESDownloader.getInstance().resumeAll(); // a TV page that closed earlier leaves it paused
        String check;
        // The \A delimiter makes Scanner return the whole response as a single token.
        try (InputStream in = new URL("http://127.0.0.1:18080/core/checkKuiklyVersion").openStream()) {
            check = new Scanner(in).useDelimiter("\\A").next();
        }
        // The config is the "data" object of the response, and its android.md5 is the digest a
        // valid download must match.
        String config = new JSONObject(check).getJSONObject("data").toString();
        String md5 = new JSONObject(config).getJSONObject("android").getString("md5");

        // a download that fails (404), then one with a wrong MD5: both are thrown away, the packaged bundle is used
        String local = new File(context.getFilesDir(), "TMES/kuikly/local/TestPage.apk").getPath();
        // Renaming the zip makes the download fail. The load still answers the packaged path,
        // because the download runs in the background.
        assertEquals(local, load(config.replace("kuikly_dynamic.zip", "missing.zip")));
        waitFor(() -> downloads.size() == 1, 3000);
        assertEquals(local, load(config.replace(md5, "00000000000000000000000000000000")));
        waitFor(() -> downloads.size() == 2, 3000);
        // Extra idle time so a late unzip or cleanup would have happened before the disk is
        // checked.
        waitFor(() -> false, 500);
        // The first download failed with 404. The second downloaded fine, but its file did not
        // match the all-zero MD5, so it was dropped anyway.
        assertEquals("[404 资源不存在(404), 0 success]", downloads.toString());
        assertFalse(ICodeFetcher.Companion.getCurrentResourcePath(context).contains("remote"));
        File remote = new File(context.getFilesDir(), "TMES/kuikly/remote");
        assertTrue(remote.list() == null || remote.list().length == 0);

        // the right MD5: packaged bundle now, the download is unzipped to remote/<MD5> and used next time
        load(config);
        // This load still returns the packaged path. Its background download is unzipped into
        // remote/<MD5>, which the test polls for.
        waitFor(() -> new File(remote, md5 + "/TestPage.apk").isFile(), 5000);
        waitFor(() -> false, 500);
        // A new fetcher now finds the unzipped bundle and returns it instead of the packaged one.
        assertEquals(new File(remote, md5 + "/TestPage.apk").getPath(), load(config));

        // a failed config pull (null config) keeps the downloaded bundles
        assertEquals(new File(remote, md5 + "/TestPage.apk").getPath(), load(null));
        waitFor(() -> false, 500);
        assertTrue(new File(remote, md5 + "/TestPage.apk").isFile());
    }

    private String load(String config) {
        TMESKCodeFetcher fetcher = new TMESKCodeFetcher(context);
        // Adapts TMESDownloader's callback to ICodeFetcher. Each task's path, MD5 and state name
        // are copied into a DownloadTask, and the code and message are recorded before they are
        // passed on.
        fetcher.setHttpDownloader((url, cb) -> TMESDownloader.getInstance().loadResourceWithUrl(url, null,
                (code, msg, task) -> {
                    downloads.add(code + " " + msg);
                    ICodeFetcher.DownloadTask t = new ICodeFetcher.DownloadTask();
                    t.setTaskFilePath(task.filePath);
                    t.setTaskMd5(task.md5);
                    t.setTaskState(task.state.name());
                    cb.onResult(code, msg, t);
                }));
        // A null config leaves setConfig uncalled, which is how the failed config pull is
        // modelled.
        if (config != null) {
            fetcher.setConfig(new KuiklyBundleCfg(config));
        }
        result = null;
        fetcher.loadKuiklyCodeDir(KuiklyRenderCoreExecuteMode.DEX, "TestPage", (code, apk, assets) ->
                result = new String[]{String.valueOf(code), apk, assets});
        waitFor(() -> result != null, 5000);
        // Every load is expected to succeed with code 0. The method returns the APK path.
        assertEquals("0", result[0]);
        return result[1];
    }

    /**
     * Checks the condition before the first idle, so it returns at once when the condition already
     * holds.
     */
    private static void waitFor(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
