package com.tencent.paysdk.api

/**
 * guid获取
 */
interface IDeviceInfo {

    /**
     * 获取qimei详细信息
     * @return qimei详细信息
     */
    fun getQimei36(): String

    /**
     * 获取设备信息
     * @return DeviceID
     */
    fun getGuid(): String

    /**
     * 获取设备的ID
     * @return DeviceID
     */
    fun getOmgId(): String
}
