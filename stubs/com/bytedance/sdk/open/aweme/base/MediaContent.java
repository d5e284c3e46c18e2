// Stand-in for ByteDance's Douyin open SDK (outside code): the media holder of a request.
package com.bytedance.sdk.open.aweme.base;

public class MediaContent {
    public IMediaObject mMediaObject;
}
