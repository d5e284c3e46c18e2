// Stand-in for Tencent's SuperPlayer SDK (outside code): creates the stand-in player, its view and the
// video infos it opens.
package com.tencent.superplayer.api;

import android.content.Context;
import android.view.View;

import com.tencent.superplayer.view.ISPlayerVideoView;

/**
 * Players ignore their arguments, the view is a plain black View, and video infos keep only the
 * URL or vid.
 */
public class SuperPlayerFactory {

    static class VideoView extends View implements ISPlayerVideoView {
        VideoView(Context context) {
            super(context);
            setBackgroundColor(0xFF000000);
        }
    }

    public static ISPlayerVideoView createPlayerVideoView(Context context, boolean useTextureView) {
        return new VideoView(context);
    }

    public static ISuperPlayer createMediaPlayer(Context context, int sceneId, ISPlayerVideoView videoView) {
        return new StandInPlayer();
    }

    public static SuperPlayerVideoInfo createVideoInfoForUrl(String url, int format, String fileId) {
        return new SuperPlayerVideoInfo(url, null);
    }

    public static SuperPlayerVideoInfo createVideoInfoForTVideo(String vid) {
        return new SuperPlayerVideoInfo(null, vid);
    }

    public static SuperPlayerVideoInfo createVideoInfoForTVideo(int platform, String vid) {
        return new SuperPlayerVideoInfo(null, vid);
    }

    public static SuperPlayerVideoInfo createVideoInfoForTVideo(String vid, String fileId) {
        return new SuperPlayerVideoInfo(null, vid);
    }
}
