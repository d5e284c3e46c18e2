// Stand-in for ByteDance's Douyin open SDK (outside code): videos by content URI.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class VideoObject implements IMediaObject {
    public ArrayList<String> mVideoPaths;
}
