// Stand-in for Tencent Cloud COS SDK (outside code): temporary credentials (secret id and key, session token), valid from start to expiry
// (Unix seconds).
package com.tencent.qcloud.core.auth;

import android.text.TextUtils;

public class SessionQCloudCredentials extends QCloudLifecycleCredentials {
    private final String secretId;
    private final String secretKey;
    private final String token;
    private final long startTime;
    private final long expiredTime;

    public SessionQCloudCredentials(String secretId, String secretKey, String token, long startTime, long expiredTime) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.token = token;
        this.startTime = startTime;
        this.expiredTime = expiredTime;
    }

    @Override
    public boolean isValid() {
        long now = System.currentTimeMillis() / 1000;
        return !TextUtils.isEmpty(secretId) && !TextUtils.isEmpty(secretKey) && !TextUtils.isEmpty(token)
                && startTime <= now + 60 && now < expiredTime;
    }
}
