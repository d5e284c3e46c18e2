// Stand-in for ByteDance's Douyin open SDK (outside code): a mini app sent as media.
package com.bytedance.sdk.open.aweme.base;

public class MicroAppObject implements IMediaObject {
    public String appId;
    public String title;
    public String url;
}
