/*
 * Forwards native events to Kotlin through a map from handle to manager, filled by the manager
 * factory on create and cleared on delete.
 */
package com.tencent.ilink.loguploaderins

import kotlin.jvm.JvmStatic

object IlinkLogUploaderInsJniCallback {
    @JvmStatic
    var instances: HashMap<Long, IlinkloguploaderInterfaceManager> = HashMap()

    @JvmStatic
    fun registerInstance(handle: Long, instance: IlinkloguploaderInterfaceManager) {
        // Registering a handle that is already present throws rather than replace the earlier
        // manager.
        if (instances.containsKey(handle)) {
            throw AssertionError("Assertion failed")
        }
        instances[handle] = instance
    }

    @JvmStatic
    fun unregisterInstance(handle: Long) {
        instances.remove(handle)
    }

    @JvmStatic
    fun onUploadLogCompleteEvent(handle: Long, errcode: Int) {
        // Unknown handles or a null callback drop the event silently.
        instances.get(handle)?.ilinkLogUploaderIns?.callback?.onUploadLogCompleteEvent(
            errcode
        )
    }
}
