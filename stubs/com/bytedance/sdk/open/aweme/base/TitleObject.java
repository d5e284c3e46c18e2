// Stand-in for ByteDance's Douyin open SDK (outside code): the title of a share.
package com.bytedance.sdk.open.aweme.base;

public class TitleObject {
    public String title;
}
