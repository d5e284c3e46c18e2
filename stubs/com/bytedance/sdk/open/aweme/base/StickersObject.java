// Stand-in for ByteDance's Douyin open SDK (outside code): the stickers of a share.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class StickersObject {
    public final ArrayList<String> hashtags = new ArrayList<>();
    public final ArrayList<String> images = new ArrayList<>();
}
