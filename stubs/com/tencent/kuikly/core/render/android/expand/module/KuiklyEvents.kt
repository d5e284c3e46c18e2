// Stand-in for Kuikly's render library (outside code): events between pages and native code,
// delivered in process to the registered receivers on the main thread.
package com.tencent.kuikly.core.render.android.expand.module

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

private const val ACTION = "kuikly_event"
private const val KEY_NAME = "kuikly_event_name"
private const val KEY_PARAMS = "kuikly_event_params"

private val receivers = mutableListOf<Pair<Context, BroadcastReceiver>>()

fun sendKuiklyEvent(context: Context, eventName: String, data: JSONObject) {
    val intent = Intent(ACTION).putExtra(KEY_NAME, eventName).putExtra(KEY_PARAMS, data.toString())
    val deliver = Runnable {
        val targets = synchronized(receivers) { receivers.toList() }
        targets.forEach { (ctx, receiver) -> receiver.onReceive(ctx, intent) }
    }
    if (Looper.myLooper() == Looper.getMainLooper()) deliver.run() else Handler(Looper.getMainLooper()).post(deliver)
}

fun Context.registerKuiklyBroadcastReceiver(receiver: BroadcastReceiver) {
    synchronized(receivers) {
        if (receivers.none { it.second === receiver }) receivers.add(this to receiver)
    }
}

fun Context.unregisterKuiklyBroadcastReceiver(receiver: BroadcastReceiver) {
    synchronized(receivers) {
        if (!receivers.removeAll { it.second === receiver }) throw IllegalArgumentException("Receiver not registered: $receiver")
    }
}

fun Intent.getKuiklyEventName(): String? = if (action == ACTION) getStringExtra(KEY_NAME) else null

fun Intent.getKuiklyEventParams(): JSONObject = JSONObject(getStringExtra(KEY_PARAMS) ?: "{}")
