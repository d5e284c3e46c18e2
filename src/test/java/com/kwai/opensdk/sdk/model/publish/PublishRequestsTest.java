/*
 * Checks that the single-picture and single-video publish requests each write their fields into a
 * real Robolectric Bundle, report the right command, and accept or refuse their media through
 * checkArgs. The media files are made empty in the app cache dir, so only their presence and their
 * kind are tested. The picture request also carries a mini-program placement, and the video
 * request checks the placement keys are absent when none is set.
 */
package com.kwai.opensdk.sdk.model.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.kwai.opensdk.sdk.constants.KwaiOpenSdkCmdEnum;
import com.kwai.opensdk.sdk.model.publish.placement.MiniProgramPlacement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PublishRequestsTest {

    /**
     * Wraps the paths in a fresh mutable ArrayList set as mediaFiles; with no arguments the list
     * is empty, not null, which the video test relies on.
     */
    private static PublishParams files(String... paths) {
        PublishParams params = new PublishParams();
        params.mediaFiles = new ArrayList<>(Arrays.asList(paths));
        return params;
    }

    @Test
    public void pictureAndVideoRequestsBuildTheirBundlesAndCheckTheirFiles() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File picture = new File(dir, "a.jpg");
        File video = new File(dir, "a.mp4");
        // Zero-length files are enough for checkArgs to accept them below.
        picture.createNewFile();
        video.createNewFile();

        PictureRequests.SinglePicturePublish pictures = new PictureRequests.SinglePicturePublish();
        pictures.payload = files(picture.getPath());
        pictures.postPlacement = new MiniProgramPlacement("game", "app1", "pages/index");
        Bundle bundle = new Bundle();
        pictures.toBundle(bundle);
        // The MiniProgramPlacement's three constructor values come back under their own keys, plus
        // the placement type key.
        assertEquals(3, bundle.getInt("targetPage"));
        assertEquals("plc_type_mp", bundle.getString("kwai_bundle_post_plc_type"));
        assertEquals("game", bundle.getString("kwai_bundle_post_plc_title"));
        assertEquals("app1", bundle.getString("kwai_bundle_post_plc_mp_app_id"));
        assertEquals("pages/index", bundle.getString("kwai_bundle_post_plc_mp_path"));
        assertEquals(pictures.payload.mediaFiles, bundle.getStringArrayList("kwai_bundle_media_files"));
        assertEquals(KwaiOpenSdkCmdEnum.CMD_SINGLE_PICTURE_PUBLISH.getCmdName(), pictures.getCommandName());
        assertTrue(pictures.checkArgs());
        // One existing path plus one absent path fails, so every listed file has to exist.
        pictures.payload = files(picture.getPath(), new File(dir, "missing.jpg").getPath());
        assertFalse(pictures.checkArgs());
        // An existing file of the other media kind is also refused by the picture request.
        pictures.payload = files(video.getPath());
        assertFalse(pictures.checkArgs());

        VideoRequests.SingleVideoPublish videos = new VideoRequests.SingleVideoPublish();
        videos.payload = files(video.getPath());
        bundle = new Bundle();
        videos.toBundle(bundle);
        // Without a postPlacement no placement type is written, yet the coverFile key is present
        // even though no cover was set.
        assertNull(bundle.getString("kwai_bundle_post_plc_type"));
        assertTrue(bundle.containsKey("coverFile"));
        assertEquals(KwaiOpenSdkCmdEnum.CMD_SINGLE_VIDEO_PUBLISH, videos.getCommand());
        assertTrue(videos.checkArgs());
        videos.payload = files(new File(dir, "missing.mp4").getPath());
        assertFalse(videos.checkArgs());
        // An empty media list fails until text is set; text alone then passes, and a null payload
        // gives false rather than an exception.
        videos.payload = files();
        assertFalse(videos.checkArgs());
        videos.payload.text = "only words";
        assertTrue(videos.checkArgs());
        videos.payload = null;
        assertFalse(videos.checkArgs());
    }
}
