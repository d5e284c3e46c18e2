/*
 * Drives a feedback log upload end to end under Robolectric against the local StandInServer. The
 * test writes two log lines around a backdated modification time so the first log file is rolled,
 * fetches an upload ticket over HTTP, hands it to LogUploadManager, and then waits for the
 * callBack request the uploader sends back to the server. That callback's location points at the
 * zip inside a temporary bucket, and the test checks the zip's folder, name and entries. A second
 * upload with the same ticket is expected to be refused, which is observed only through a log
 * line.
 */
package com.tencent.tme.live.framework.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tencent.tme.biz.network.Configs;
import com.tencent.tme.live.framework.common.GameBean;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.model.GlobalConfig;
import com.tencent.tme.live.framework.res.SDKConfVisitor;
import com.tencent.tme.live.framework.tools.StorageUtil;
import com.tencent.tme.log.TMELog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LogUploadManagerTest {
    /**
     * Gives each test a fresh directory that is deleted afterwards; its path becomes the bucket
     * root through the tmes.cos.dir property.
     */
    @Rule
    public TemporaryFolder bucketRoot = new TemporaryFolder();

    @After
    public void tearDown() {
        // TMELog and the system properties are JVM-wide, so without this a later test would keep
        // writing into this test's log directory and bucket.
        TMELog.enableFileAppender(false, null);
        System.clearProperty("tmes.cos.dir");
    }

    @Test
    public void feedbackUploadZipsTheLogsIntoTheBucket_secondWithin10sRefused() throws Exception {
        StandInServer.start();
        System.setProperty("tmes.cos.dir", bucketRoot.getRoot().getPath());
        Application app = RuntimeEnvironment.getApplication();
        Globals.setApplicationContext(app);
        // The openid set here reappears as the zip name prefix that is asserted below.
        Globals.setGameBean(GameBean.parseGameData(null, "{\"openid\":\"player-1\",\"appid\":\"1\"}"));
        GlobalConfig config = new GlobalConfig();
        // The feedback report switch is set on the config object before it is published through
        // Globals.
        config.getTVConfigs().feedbackReportLogSwitch = true;
        Globals.setGameConfig(config);
        // Points the static network Configs at the internal HTTP host and key from SDKConfVisitor,
        // before any upload request is made.
        Configs.domainHttp = SDKConfVisitor.getInstance().getInternalHttpHost();
        Configs.httpkey = SDKConfVisitor.getInstance().getHttpKey();

        // yesterday's log is rolled to tmesLive_<day>.log by the next write
        File logDir = new File(StorageUtil.getPluginLogPath(app));
        TMELog.enableFileAppender(true, logDir.getPath());
        TMELog.i("Race", "lap 1");
        // Moves one day back from now, 24 * 3600 * 1000 = 86,400,000 ms.
        long yesterday = System.currentTimeMillis() - 24 * 3600 * 1000L;
        // setLastModified returns false when it cannot change the time; without the backdating the
        // next write would not roll the file, and the rolled-name check at the end would fail.
        assertTrue(new File(logDir, "tmesLive").setLastModified(yesterday));
        TMELog.i("Race", "lap 2");
        // The rolled name uses yesterday's date in yyyy-MM-dd form, formatted in the default time
        // zone.
        String rolled = "tmesLive_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(yesterday)) + ".log";

        // The ticket comes from the server's getTicket route, and only its data object is passed
        // on; report_log_id fb-1 is the value the callback must echo back.
        JSONObject ticket = new JSONObject(post("logReport/getTicket", "{\"report_log_id\":\"fb-1\"}")).getJSONObject("data");
        LogUploadManager.getInstance().uploadLogByFeedBack(ticket);
        // The upload finishes off the test thread, so the test polls until the server has recorded
        // at least one callBack request, or fails after 15 s.
        await(() -> !StandInServer.get().received("logReport/callBack").isEmpty());

        JSONObject callBack = new JSONObject(StandInServer.get().received("logReport/callBack").get(0).bodyText());
        assertEquals("fb-1", callBack.getString("report_log_id"));
        // The e_tag must be longer than two characters; the whole callback JSON is used as the
        // failure message.
        assertTrue(callBack.toString(), callBack.getString("e_tag").length() > 2);
        // location is a URI that resolves to a file inside the temporary bucket.
        File zip = new File(new java.net.URI(callBack.getString("location")));
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // The zip is expected under tmes-log/user_log/nfsm/ and today's date as yyyyMMdd, below
        // the bucket root.
        assertEquals(new File(bucketRoot.getRoot(), "tmes-log/user_log/nfsm/" + day), zip.getParentFile());
        // The name is the openid, a run of digits, then _android.zip.
        assertTrue(zip.getName(), zip.getName().matches("player-1_\\d+_android\\.zip"));
        List<String> names = new ArrayList<>();
        try (ZipFile z = new ZipFile(zip)) {
            for (ZipEntry e : java.util.Collections.list(z.entries())) {
                names.add(e.getName());
            }
            // With the \A delimiter the Scanner returns the whole entry as one token; the live
            // file must hold lap 2, the line written after the roll.
            assertTrue(new Scanner(z.getInputStream(z.getEntry("tmesLive"))).useDelimiter("\\A").next().contains("lap 2"));
        }
        // Both the current log and yesterday's rolled log must be packed into the same zip.
        assertTrue(names.toString(), names.contains("tmesLive") && names.contains(rolled));

        // Repeats the upload at once with the same ticket; no new callback is awaited, and the
        // refusal is seen only in the LogUploadManager log.
        LogUploadManager.getInstance().uploadLogByFeedBack(ticket);
        assertTrue(logged("uploadToCos failed because allowUpload is false"));
    }

    /**
     * Scans the ShadowLog entries recorded under the LogUploadManager tag and returns true at the
     * first message that contains the text.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LogUploadManager")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * POSTs the JSON to the StandInServer HTTP port and returns the whole response body as one
     * string; HttpURLConnection throws from getInputStream on an error status, so a refused
     * request fails the test.
     */
    private static String post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StandInServer.HTTP_PORT + "/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /**
     * Polls done until it is true; each round advances the main looper by 50 ms and sleeps 50 ms
     * of real time so background threads can progress, failing with no callback after 15 s of wall
     * time.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no callback");
            }
            // idleFor runs the main-looper tasks that fall due within the next 50 ms, so work
            // posted to the main thread gets delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
