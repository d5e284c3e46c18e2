/*
 * Sends Kuikly debug, error and info logs straight to Android Log and reports asynchronous logging
 * as disabled.
 */
package com.tencent.tmes.tkuikly.adapter

import android.util.Log

import com.tencent.kuikly.core.render.android.adapter.IKRLogAdapter

class TMESKRLogAdapter : IKRLogAdapter {
    override fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    override fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    override fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    override fun getAsyncLogEnable(): Boolean {
        return false
    }
}
