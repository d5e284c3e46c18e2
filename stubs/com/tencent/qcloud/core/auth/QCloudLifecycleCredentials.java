// Stand-in for Tencent Cloud COS SDK (outside code): credentials valid from a start to an expiry time (Unix seconds).
package com.tencent.qcloud.core.auth;

public abstract class QCloudLifecycleCredentials {
    public abstract boolean isValid();
}
