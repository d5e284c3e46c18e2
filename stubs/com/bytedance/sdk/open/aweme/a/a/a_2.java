// Stand-in for ByteDance's Douyin open SDK (outside code, obfuscated names kept): the handler of
// Douyin's requests, responses and unreadable intents.
package com.bytedance.sdk.open.aweme.a.a;

import android.content.Intent;

public interface a_2 {
    void onReq(com.bytedance.sdk.open.aweme.a.b.a_2 req);

    void onResp(com.bytedance.sdk.open.aweme.a.b.b_2 resp);

    void onErrorIntent(Intent intent);
}
