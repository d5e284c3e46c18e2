/*
 * Parcelable bundle of Kuikly page arguments: execute mode, code path, page name, page data JSON
 * text, instance id and assets path. Every field is a non-null string that starts empty. Setters
 * ignore null, so a null argument keeps the earlier value. The getters for mode and page data
 * parse the stored text, fall back when parsing fails and log the error.
 */
package com.tencent.tmes.tkuikly.base

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import com.tencent.kuikly.core.render.android.context.KuiklyRenderCoreExecuteMode
import com.tencent.tmes.tkuikly.utils.KTLog

import org.json.JSONException
import org.json.JSONObject

/**
 * KuiklyPage中获取到的参数所对应的Bean
 */
class PageArgsBean() : Parcelable {
    private var mode: String = ""
    private var codeLocalPath: String = ""
    private var pageName: String = ""
    private var pageData: String = ""
    private var pageInstanceId:String = ""
    private var assetsPath:String = ""

    /**
     * Reads fields in the same order writeToParcel writes them, so changing either order alone
     * would shift values into the wrong fields. A null read becomes an empty string.
     */
    constructor(parcel: Parcel) : this() {
        mode = parcel.readString() ?: ""
        codeLocalPath = parcel.readString() ?: ""
        pageName = parcel.readString() ?: ""
        pageData = parcel.readString() ?: ""
        pageInstanceId = parcel.readString() ?: ""
        assetsPath = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mode)
        parcel.writeString(codeLocalPath)
        parcel.writeString(pageName)
        parcel.writeString(pageData)
        parcel.writeString(pageInstanceId)
        parcel.writeString(assetsPath)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PageArgsBean> {
        override fun createFromParcel(parcel: Parcel): PageArgsBean {
            return PageArgsBean(parcel)
        }

        override fun newArray(size: Int): Array<PageArgsBean?> {
            return arrayOfNulls(size)
        }
    }

    val TAG = "PageArgsBean"

    /**
     * Empty text gives DEX. Otherwise the text must exactly match an enum constant name.
     * Lower-case "dex", for example, makes valueOf throw, which is logged and also gives DEX.
     */
    fun getMode(): KuiklyRenderCoreExecuteMode {
        if (TextUtils.isEmpty(mode)) {
            return KuiklyRenderCoreExecuteMode.DEX
        } else {
            try {
                return KuiklyRenderCoreExecuteMode.valueOf(mode)
            } catch (exception: Exception) {
                KTLog.e(TAG, exception.localizedMessage)
                return KuiklyRenderCoreExecuteMode.DEX
            }
        }
    }

    /**
     * Null leaves the previous value; every setter below follows the same rule.
     */
    fun setMode(mode: String?) {
        if(mode != null){
            this.mode = mode
        }
    }

    fun getCodeLocalPath(): String {
        return codeLocalPath
    }

    fun setCodeLocalPath(codeLocalPath: String?) {
        if(codeLocalPath != null){
            this.codeLocalPath = codeLocalPath
        }
    }

    fun getPageName(): String {
        return pageName
    }

    fun setPageName(pageName: String?) {
        if(pageName != null){
            this.pageName = pageName
        }
    }

    fun getPageInstanceId(): String {
        return pageInstanceId
    }

    fun setPageInstanceId(pageInstanceId: String?) {
        if(pageInstanceId != null){
            this.pageInstanceId = pageInstanceId
        }
    }

    fun getAssetsPath(): String {
        return assetsPath
    }

    fun setAssetsPath(assetsPath: String?) {
        if(assetsPath != null){
            this.assetsPath = assetsPath
        }
    }

    /**
     * Parses the stored text on every call, so each call returns a new object. Text that is not a
     * JSON object is logged and returns null.
     */
    fun getPageData(): JSONObject? {
        var pageDataJsonObj: JSONObject ?= null
        try{
            pageDataJsonObj = JSONObject(pageData)
        }catch (e: JSONException){
            KTLog.e(TAG, e.localizedMessage)
        }
        return pageDataJsonObj
    }

    fun setPageData(pageData: String?) {
        if(pageData != null){
            this.pageData = pageData
        }
    }

}
