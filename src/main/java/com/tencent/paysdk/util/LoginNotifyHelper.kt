/*
 * Passes login results to every IAuthSdkLoginCallback held in one shared ListenerMgr: callers
 * register listeners, and each notify method wraps one callback method in an INotifyCallback for
 * startNotify to deliver.
 */
package com.tencent.paysdk.util

import com.tencent.paysdk.jsbridge.api.IAuthSdkLoginCallback

object LoginNotifyHelper {
    /**
     * Belongs to the singleton object, so every register, unregister and notify call uses this one
     * list.
     */
    private val sListenerMgr = ListenerMgr<IAuthSdkLoginCallback>()
    @JvmStatic
    fun register(iAuthSdkLogin: IAuthSdkLoginCallback) {
        sListenerMgr.register(iAuthSdkLogin)
    }

    @JvmStatic
    fun unregister(iAuthSdkLogin: IAuthSdkLoginCallback) {
        sListenerMgr.unregister(iAuthSdkLogin)
    }

    fun notifyLoginSuc(isInternalLogin: Boolean) {
        sListenerMgr.startNotify(object: ListenerMgr.INotifyCallback<IAuthSdkLoginCallback> {
            override fun onNotify(callback: IAuthSdkLoginCallback?) {
                // The safe call skips a null callback, and the login flag is passed on unchanged.
                callback?.onLoginSuc(isInternalLogin)
            }
        })
    }

    fun notifyLoginFailed() {
        sListenerMgr.startNotify(object: ListenerMgr.INotifyCallback<IAuthSdkLoginCallback> {
            override fun onNotify(callback: IAuthSdkLoginCallback?) {
                callback?.onLoginFailed()
            }
        })
    }

    fun notifyLoginOut() {
        sListenerMgr.startNotify(object: ListenerMgr.INotifyCallback<IAuthSdkLoginCallback> {
            override fun onNotify(callback: IAuthSdkLoginCallback?) {
                callback?.onLoginOut()
            }
        })
    }
}
