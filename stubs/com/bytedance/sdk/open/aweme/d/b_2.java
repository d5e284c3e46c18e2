// Stand-in for ByteDance's Douyin open SDK (outside code, obfuscated names kept): the share request
// (a_2) and its response (b_3).
package com.bytedance.sdk.open.aweme.d;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.MicroAppInfo;
import com.bytedance.sdk.open.aweme.base.ShareParam;

import java.util.ArrayList;

public class b_2 {
    public static class a_2 extends com.bytedance.sdk.open.aweme.a.b.a_2 {
        /** Share to the publish page. */
        public boolean arZ;
        /** Land on the publish page. */
        public boolean arX;
        public String mState;
        public MediaContent arY;
        public MicroAppInfo mMicroAppInfo;
        public ArrayList<String> mHashTagList;
        public ShareParam shareParam;
    }

    public static class b_3 extends com.bytedance.sdk.open.aweme.a.b.b_2 {
    }
}
