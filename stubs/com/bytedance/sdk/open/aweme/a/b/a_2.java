// Stand-in for ByteDance's Douyin open SDK (outside code, obfuscated names kept): the base request.
package com.bytedance.sdk.open.aweme.a.b;

public abstract class a_2 {
}
