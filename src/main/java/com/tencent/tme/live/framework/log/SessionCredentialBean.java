/*
 * Holds one set of temporary COS credentials built from the upload ticket. isValid is the check
 * uploadToCos makes before creating a client, and SessionCredentialProvider reads the getters to
 * pass the values to the SDK.
 */
package com.tencent.tme.live.framework.log;

import android.text.TextUtils;

/**
 * COS鉴权
 */
public class SessionCredentialBean {
    // 密钥 ID, 用于标识 API 调用者的身份
    private String tmpSecretId;

    // 密钥 Key, 用于验证签名字符串的密钥, 必须保密
    private String tmpSecretKey;

    // 会话令牌, 用于标识会话的有效性, 在临时访问时使用
    private String sessionToken;

    // 令牌过期时间, Unix 时间戳, 表示该凭证的有效期限
    private long expiredTime;

    // 有效期计算的起始时间, Unix 时间戳
    private long startTime;

    /**
     * Leaves both strings null and both times 0, so an instance built this way never passes
     * isValid.
     */
    public SessionCredentialBean() {
    }

    public SessionCredentialBean(String tmpSecretId, String tmpSecretKey, String sessionToken, long expiredTime, long startTime) {
        this.tmpSecretId = tmpSecretId;
        this.tmpSecretKey = tmpSecretKey;
        this.sessionToken = sessionToken;
        this.expiredTime = expiredTime;
        this.startTime = startTime;
    }

    // Getter methods

    public String getTmpSecretId() {
        return tmpSecretId;
    }

    public String getTmpSecretKey() {
        return tmpSecretKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * 校验是否有效
     *
     * @return boolean
     */
    public boolean isValid() {
        // Both times only need to be positive; neither is compared with the clock or with the
        // other.
        return !TextUtils.isEmpty(tmpSecretId) && !TextUtils.isEmpty(tmpSecretKey) && !TextUtils.isEmpty(sessionToken) && expiredTime > 0 && startTime > 0;
    }

    @Override
    public String toString() {
        // The key and token print as *** when set and as null otherwise, while the secret id is
        // printed as is.
        return "SessionCredentialBean{" +
                "tmpSecretId='" + tmpSecretId + '\'' +
                ", tmpSecretKey='" + (tmpSecretKey == null ? null : "***") + '\'' +
                ", sessionToken='" + (sessionToken == null ? null : "***") + '\'' +
                ", expiredTime=" + expiredTime +
                ", startTime=" + startTime +
                '}';
    }
}
