// Stand-in for ByteDance's Douyin open SDK (outside code): the mini app attached to a share.
package com.bytedance.sdk.open.aweme.base;

public class MicroAppInfo {
    public String appId;
    public String appTitle;
    public String appUrl;
    public String extra;
}
