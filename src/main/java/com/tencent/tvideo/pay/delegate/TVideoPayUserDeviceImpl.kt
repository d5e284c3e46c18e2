package com.tencent.tvideo.pay.delegate

import com.tencent.paysdk.api.IDeviceInfo
import com.tencent.paysdk.api.IUserInfoProvider
import com.tencent.tvideo.pay.api.TVideoPaySdk

/**
 * User and device info for the pay SDK, read from the game's auth info on each call; a missing
 * value gives "".
 */
class TVideoPayUserDeviceImpl(private val logImpl: TVideoPayLogImpl) : IUserInfoProvider, IDeviceInfo {
    private val TAG = "TVideoPayUserDeviceImpl"

    override fun headImgUrl(): String = TVideoPaySdk.authInfo?.headImgUrl ?: ""

    override fun appId(): String = TVideoPaySdk.authInfo?.loginUserType ?: ""

    override fun openId(): String = TVideoPaySdk.authInfo?.platformOpenId ?: ""

    override fun nickName(): String = TVideoPaySdk.authInfo?.nickName ?: ""

    override fun accessToken(): String = TVideoPaySdk.authInfo?.platformAccessToken ?: ""

    override fun skey(): String = ""

    override fun uin(): String = ""

    override fun refreshToken(): String = TVideoPaySdk.authInfo?.platformRefreshToken ?: ""

    override fun vUserSession(): String = TVideoPaySdk.authInfo?.vUsession ?: ""

    override fun vUserId(): String = TVideoPaySdk.authInfo?.vUserId ?: ""

    override fun getQimei36(): String = TVideoPaySdk.authInfo?.qIMEI36 ?: ""

    override fun getGuid(): String = TVideoPaySdk.authInfo?.guid ?: ""

    override fun getOmgId(): String = ""

    /**
     * The game owns the login; the request is only logged.
     */
    fun actionLogin(type: String) {
        logImpl.i(TAG, "actionLogin - $type")
    }

    /**
     * The game hands a fresh ticket with its next auth info.
     */
    fun refreshVideoTicket() {
        logImpl.i(TAG, "refreshVideoTicket")
    }
}
