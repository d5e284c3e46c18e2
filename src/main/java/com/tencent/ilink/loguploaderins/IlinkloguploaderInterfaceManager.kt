/*
 * Wraps a handle and builds an IlinkLogUploaderIns on that same handle.
 */
package com.tencent.ilink.loguploaderins

import com.tencent.ilink.loguploaderins.manager.IlinkLogUploaderIns

class IlinkloguploaderInterfaceManager(val handle :Long) {

    val ilinkLogUploaderIns : IlinkLogUploaderIns = IlinkLogUploaderIns(handle)

}
