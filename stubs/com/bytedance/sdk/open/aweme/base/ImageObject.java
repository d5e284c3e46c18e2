// Stand-in for ByteDance's Douyin open SDK (outside code): images by content URI.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class ImageObject implements IMediaObject {
    public ArrayList<String> mImagePaths;
}
