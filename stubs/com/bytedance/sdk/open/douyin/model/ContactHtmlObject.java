// Stand-in for ByteDance's Douyin open SDK (outside code, obfuscated names kept): a link sent to
// contacts.
package com.bytedance.sdk.open.douyin.model;

public class ContactHtmlObject {
    public String url;
    public String title;
}
