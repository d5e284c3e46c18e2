/*
 * Keeps listeners in a copy-on-write list, so startNotify walks a snapshot. Listeners may register
 * or unregister during a notification without breaking the loop.
 */
package com.tencent.paysdk.util

import java.util.concurrent.CopyOnWriteArrayList

/**
 * 监听者管理, 同一监听者只注册一次
 */
class ListenerMgr<T> {
    private val listeners = CopyOnWriteArrayList<T>()

    fun register(listener: T) {
        // addIfAbsent compares by equals, so registering the same listener again does nothing.
        listeners.addIfAbsent(listener)
    }

    fun unregister(listener: T) {
        listeners.remove(listener)
    }

    fun startNotify(callback: INotifyCallback<T>) {
        for (listener in listeners) {
            callback.onNotify(listener)
        }
    }

    interface INotifyCallback<T> {
        fun onNotify(callback: T?)
    }
}
