/*
 * Drives DouyinSend and DouyinShare under Robolectric and reads each built request back from the
 * static list a_2.sentRequests, in call order. Answers are fed back by creating
 * DouYinEntryActivity with result extras or by calling StayInDouyinReceiver.onReceive, and what
 * the game hears is read from ShadowLog lines tagged GLTools. Before each test the Robolectric
 * activity becomes GLPlatform.currentActivity, two empty media files are made and the recorded
 * requests are cleared, so sent(0) is always this test's first request. The second test shows that
 * every refusal is reported to the game and records no request.
 */
package com.peldavio.douyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.bytedance.sdk.open.aweme.base.ImageAlbumObject;
import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.MicroAppObject;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.douyin.a.a_2;
import com.bytedance.sdk.open.douyin.c_2;
import com.peldavio.core.GLPlatform;
import com.peldavio.douyin.douyinapi.DouYinEntryActivity;
import com.peldavio.douyin.douyinapi.StayInDouyinReceiver;
import com.peldavio.douyin.send.DouyinSend;
import com.peldavio.douyin.share.DouyinShare;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DouyinSendShareTest {
    private Activity activity;
    private String picture;
    private String video;

    @Before
    public void startGame() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // GLPlatform.currentActivity is static, so it is set here and reset in leaveGame to keep
        // one test's activity out of the next.
        GLPlatform.currentActivity = activity;
        File a = new File(activity.getFilesDir(), "a.jpg");
        File v = new File(activity.getFilesDir(), "v.mp4");
        a.createNewFile();
        v.createNewFile();
        picture = a.getPath();
        video = v.getPath();
        // The list is static and outlives a test; without clearing, sent(index) would point at an
        // earlier test's requests.
        a_2.sentRequests.clear();
    }

    @After
    public void leaveGame() {
        GLPlatform.currentActivity = null;
    }

    /**
     * Registers the package named by a_2.DOUYIN_PACKAGE with the shadow PackageManager; before
     * this call a share is answered with code 11, as the gate test shows.
     */
    private void installDouyin() {
        PackageInfo douyin = new PackageInfo();
        douyin.packageName = a_2.DOUYIN_PACKAGE;
        shadowOf(activity.getPackageManager()).installPackage(douyin);
    }

    /** What the game heard through GLTools. */
    private static List<String> game() {
        List<String> results = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GLTools")) {
            results.add(item.msg);
        }
        return results;
    }

    /**
     * The caller must know which call produced the request at index, since the casts below differ
     * for send and share.
     */
    private static Object sent(int index) {
        return a_2.sentRequests.get(index);
    }

    @Test
    public void sendAndShareReachDouyinAndItsAnswersReachTheGame() {
        installDouyin();
        DouyinSend send = new DouyinSend();
        // The URL passed as the fourth argument reaches the recorded request unchanged.
        send.send(2, "title", "", "https://example.org/room", "", "", "", "{}");
        assertEquals("https://example.org/room", ((c_2.a_2) sent(0)).asZ.url);
        // Two comma-separated copies of one path give two image entries, each turned into a
        // content URI under the file provider rather than a raw path.
        send.send(3, "", "", "", "", picture + "," + picture, "", "{}");
        ArrayList<String> uris = ((ImageObject) ((c_2.a_2) sent(1)).arY.mMediaObject).mImagePaths;
        assertEquals(2, uris.size());
        assertTrue(uris.get(0).startsWith("content://com.tencent.nfsonline.douyin.fileprovider/"));
        // The last argument is JSON; its microAppId becomes appId on the MicroAppObject.
        send.send(5, "mini", "", "", "", "", "", "{\"microAppId\":\"tt01\"}");
        assertEquals("tt01", ((MicroAppObject) ((c_2.a_2) sent(2)).arY.mMediaObject).appId);
        // An answer of type 2 with error code 20013 becomes OnSendPluginResult(2, send cancel),
        // the first line of the log asserted at the end.
        Robolectric.buildActivity(DouYinEntryActivity.class, new Intent()
                .putExtra("_bytedance_params_type", 2).putExtra("_bytedance_params_error_code", 20013)).create();

        DouyinShare share = new DouyinShare();
        // The JSON options shape the request: imageAlbumMode gives an album object, shareId
        // becomes mState and hashtags becomes mHashTagList; both booleans asserted after are true
        // with these options.
        share.share(3, "t", "", "", "", picture, "", "{\"imageAlbumMode\":true,\"shareId\":\"s1\",\"hashtags\":[\"race\"],\"landedPageType\":2}");
        com.bytedance.sdk.open.aweme.d.b_2.a_2 images = (com.bytedance.sdk.open.aweme.d.b_2.a_2) sent(3);
        assertTrue(((ImageAlbumObject) images.arY.mMediaObject).isImageAlbum);
        assertEquals("s1", images.mState);
        assertEquals("[race]", images.mHashTagList.toString());
        assertTrue(images.arX && images.arZ);
        // One video path yields exactly one entry in mVideoPaths.
        share.share(4, "t", "", "", "", "", video, "{}");
        assertEquals(1, ((VideoObject) ((com.bytedance.sdk.open.aweme.d.b_2.a_2) sent(4)).arY.mMediaObject).mVideoPaths.size());
        // Type 1 with error code 0 is reported as share success; the receiver passes its
        // resultCode 0 and resultMsg through as OnSharePluginResult(0, stayed).
        Robolectric.buildActivity(DouYinEntryActivity.class, new Intent()
                .putExtra("_bytedance_params_type", 1).putExtra("_bytedance_params_error_code", 0)).create();
        new StayInDouyinReceiver().onReceive(activity, new Intent()
                .putExtra("_bytedance_params_type", 1).putExtra("resultCode", 0).putExtra("resultMsg", "stayed"));

        assertEquals("[OnSendPluginResult(2, send cancel), OnSharePluginResult(0, share success), OnSharePluginResult(0, stayed)]",
                game().toString());
    }

    /**
     * The calls hit one gate each: not installed (11), a video path that does not exist (9), type
     * 3 with no picture (9, invalid parameters) and a send with its module switched off (10); the
     * empty request list proves none got through.
     */
    @Test
    public void gatesAnswerNotInstalledBadPathsAndModuleOff() {
        new DouyinShare().share(4, "", "", "", "", "", video, "{}");
        installDouyin();
        new DouyinShare().share(4, "", "", "", "", "", "/no/such.mp4", "{}");
        new DouyinShare().share(3, "", "", "", "", "", "", "{}");
        // commit writes the flag at once, before the send that follows.
        activity.getSharedPreferences("PeldaVio", 0).edit().putBoolean("douyin-standin-client-key.GLSend", false).commit();
        new DouyinSend().send(2, "", "", "https://example.org", "", "", "", "{}");
        assertEquals("[OnSharePluginResult(11, Douyin app is not installed), OnSharePluginResult(9, missing required paramters), "
                + "OnSharePluginResult(9, invalid parameters), OnSendPluginResult(10, Douyin Send module is disabled, please contact the developer and config)]",
                game().toString());
        assertTrue(a_2.sentRequests.isEmpty());
    }
}
