/*
 * Forwards Kuikly broadcast events into the native KNotify bus. register and unRegister attach and
 * detach one receiver instance on the given Context, so the instance detached is always the one
 * that was attached. The receiver filters incoming intents by event name and re-posts the matching
 * ones as TMESNotifyToNativeEvent.
 */
package com.tencent.tmes.tkuikly.repository

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.tencent.kuikly.core.render.android.expand.module.getKuiklyEventName
import com.tencent.kuikly.core.render.android.expand.module.getKuiklyEventParams
import com.tencent.kuikly.core.render.android.expand.module.registerKuiklyBroadcastReceiver
import com.tencent.kuikly.core.render.android.expand.module.unregisterKuiklyBroadcastReceiver
import com.tencent.tmes.tkuikly.common.TMESNotifyToNativeEvent
import com.tencent.tmes.tkuikly.utils.KNotify
import com.tencent.tmes.tkuikly.utils.KTLog

/**
 * kui系统转发端原生对应的观察者模式实现
 */
class TMESKNotify {
    companion object {
        private const val TAG = "TMESKNotify"
        // Kuikly 发往原生的事件名
        private const val KUIKLY_TO_NATIVE_NOTIFY: String = "kuiklyToNativeNotify"
    }

    /**
     * Registration errors are caught and logged rather than thrown to the caller; a null
     * localizedMessage is logged as an empty string.
     */
    fun register(context: Context) {
        try {
            context.registerKuiklyBroadcastReceiver(kuiklyReceiver)
        } catch (e: Exception) {
            KTLog.e(TAG, e.localizedMessage ?: "")
        }
    }

    /**
     * Mirrors register: the same kuiklyReceiver is detached, and any exception, such as one from a
     * receiver that was never registered, is only logged.
     */
    fun unRegister(context: Context) {
        try {
            context.unregisterKuiklyBroadcastReceiver(kuiklyReceiver)
        } catch (e: Exception) {
            KTLog.e(TAG,e.localizedMessage ?: "")
        }
    }
    /**
     * Intents with no event name, or a name other than KUIKLY_TO_NATIVE_NOTIFY, are dropped. A
     * match is passed on with its name and unparsed params to KNotify.send.
     */
    private val kuiklyReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            intent.getKuiklyEventName()?.let {
                if (KUIKLY_TO_NATIVE_NOTIFY == it) {
                    val dataJson = intent.getKuiklyEventParams()
                    KNotify.send(TMESNotifyToNativeEvent(it, dataJson))
                }
            }
        }
    }
}
