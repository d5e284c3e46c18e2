package com.tencent.paysdk.api

/**
 * 用户信息获取
 */
interface IUserInfo {
    /**
     * 获取用户头像url
     * @return 用户头像url
     */
    fun headImgUrl(): String

    /**
     * 获取用户账号类型 1: QQ , 2: 微信
     */
    fun appId(): String

    /**
     * 获取用户openId
     * @return openId
     */
    fun openId(): String

    /**
     * 获取用户nickName
     * @return nickName
     */
    fun nickName(): String

    /**
     * 获取新的AccessToken
     * @return accessToken
     */
    fun accessToken(): String

    /**
     * 获取新的skey
     */
    fun skey(): String

    /**
     * 获取uin
     */
    fun uin(): String

    /**
     * 获取refreshToken
     */
    fun refreshToken(): String

    /**
     * 获取新的vusession
     * @return vusession
     */
    fun vUserSession(): String

    /**
     * 获取userId
     * @return userId
     */
    fun vUserId(): String
}
