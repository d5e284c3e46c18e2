/*
 * Feeds the ticket's temporary keys into the SDK's lifecycle credential provider; getCosXmlService
 * creates one per upload around the bean it validated, and the SDK calls fetchNewCredentials to
 * obtain them.
 */
package com.tencent.tme.live.framework.log;

import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;

public class SessionCredentialProvider extends BasicLifecycleCredentialProvider {

    private SessionCredentialBean sessionCredentialBean;

    /**
     * @param sessionCredentialBean 临时密钥信息
     */
    public SessionCredentialProvider(SessionCredentialBean sessionCredentialBean) {
        this.sessionCredentialBean = sessionCredentialBean;
    }

    /**
     * 校验是否有效
     * @return boolean
     */
    public boolean isValid() {
        return sessionCredentialBean != null && sessionCredentialBean.isValid();
    }

    /**
     * 在这个方法中返回真正的临时密钥信息
     *
     * @return 真正的临时密钥信息
     * @throws QCloudClientException 自定义抛出异常
     */
    @Override
    protected QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException {
        // A null bean is swapped for an empty one, giving credentials with null strings and zero
        // times instead of a NullPointerException here.
        SessionCredentialBean credentialBean = sessionCredentialBean;
        if (sessionCredentialBean == null) {
            credentialBean = new SessionCredentialBean();
        }
        // The start time is passed before the expiry, the reverse of the order in the bean's
        // constructor.
        return new SessionQCloudCredentials(
                credentialBean.getTmpSecretId(),
                credentialBean.getTmpSecretKey(),
                credentialBean.getSessionToken(),
                credentialBean.getStartTime(),
                credentialBean.getExpiredTime()
        );
    }
}
