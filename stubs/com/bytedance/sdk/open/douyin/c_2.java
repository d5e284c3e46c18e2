// Stand-in for ByteDance's Douyin open SDK (outside code, obfuscated names kept): the send-to-contacts
// request (a_2: a link in asZ or media in arY) and its response (b_2).
package com.bytedance.sdk.open.douyin;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.douyin.model.ContactHtmlObject;

public class c_2 {
    public static class a_2 extends com.bytedance.sdk.open.aweme.a.b.a_2 {
        public ContactHtmlObject asZ;
        public MediaContent arY;
    }

    public static class b_2 extends com.bytedance.sdk.open.aweme.a.b.b_2 {
    }
}
