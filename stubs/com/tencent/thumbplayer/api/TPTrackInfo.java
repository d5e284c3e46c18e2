// Stand-in for ThumbPlayer's track description (outside code).
package com.tencent.thumbplayer.api;

/**
 * Plain track holder: type 0 video, 1 audio.
 */
public class TPTrackInfo {
    public static final int MEDIA_TYPE_VIDEO = 0;
    public static final int MEDIA_TYPE_AUDIO = 1;

    public String name;
    public int trackType;
    public boolean isSelected;

    public TPTrackInfo(String name, int trackType, boolean isSelected) {
        this.name = name;
        this.trackType = trackType;
        this.isSelected = isSelected;
    }
}
