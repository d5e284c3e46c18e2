/*
 * Forwards AuthSDK log calls to android.util.Log at the matching level. A null tag or message is
 * replaced with an empty string, so Log never receives null.
 */
package com.tencent.tvideo.pay.delegate

import android.util.Log
import com.tencent.paysdk.log.IAuthSDKLogApi

class TVideoPayLogImpl(): IAuthSDKLogApi {
    override fun i(tag: String?, msg: String?) {
        Log.i(tag?.toString() ?:"",msg?.toString()?:"")
    }

    override fun d(tag: String?, msg: String?) {
        Log.d(tag?.toString() ?:"",msg?.toString()?:"")

    }

    override fun e(tag: String?, msg: String?) {
        Log.e(tag?.toString() ?:"",msg?.toString()?:"")

    }

    override fun v(tag: String?, msg: String?) {
        Log.v(tag?.toString() ?:"",msg?.toString()?:"")

    }

    override fun w(tag: String?, msg: String?) {
        Log.w(tag?.toString() ?:"",msg?.toString()?:"")
    }
}
