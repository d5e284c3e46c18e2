// Stand-in for Tencent Cloud COS SDK (outside code): the service. Its storage is a local folder, the setting -Dtmes.cos.dir (default
// target/cos): an object lands in <dir>/<bucket>/<cosPath>.
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;

import java.io.File;

public class CosXmlSimpleService {
    public final BasicLifecycleCredentialProvider credentialProvider;

    public CosXmlSimpleService(Context context, CosXmlServiceConfig config, BasicLifecycleCredentialProvider credentialProvider) {
        this.credentialProvider = credentialProvider;
    }

    public static File bucketDir(String bucket) {
        return new File(System.getProperty("tmes.cos.dir", "target/cos"), bucket);
    }
}
