// Stand-in for ByteDance's Douyin open SDK (outside code, obfuscated names kept): the client
// config, holding the app's client key.
package com.bytedance.sdk.open.douyin;

public class b_2 {
    public final String clientKey;

    public b_2(String clientKey) {
        this.clientKey = clientKey;
    }
}
