package com.tencent.paysdk.api

/**
 * 主用户信息提供
 */
interface IUserInfoProvider : IUserInfo
