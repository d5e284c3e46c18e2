// Stand-in for Tencent's live network library (outside code): the long connection's session keys
// (auth key, token, the user key decrypted from the auth key) and its login state.
package com.tencent.tme.biz.network.model;

import android.text.TextUtils;

import com.tencent.tme.biz.network.Configs;

import java.nio.charset.StandardCharsets;

public class Sessions {
    private static final Sessions INSTANCE = new Sessions();

    public volatile boolean authorized;
    public volatile boolean connected;
    public volatile byte[] authKey;
    public volatile byte[] tmeLToken;
    public volatile byte[] decryptKey;

    public static Sessions getInstance() {
        return INSTANCE;
    }

    /** The connection key of the SDK config; null when there is none. */
    public byte[] getDefaultDecryptKey() {
        String key = Configs.defaultDecryptKey;
        return TextUtils.isEmpty(key) ? null : key.getBytes(StandardCharsets.UTF_8);
    }
}
