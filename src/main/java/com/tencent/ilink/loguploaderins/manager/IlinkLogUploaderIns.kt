/*
 * Starts and stops an upload on its own handle and holds the callback that
 * IlinkLogUploaderInsJniCallback calls with an error code when an upload completes.
 */
package com.tencent.ilink.loguploaderins.manager

import com.tencent.ilink.loguploaderins.IlinkLogUploaderInsJniInterface

class IlinkLogUploaderIns(val handle:Long) {


    interface Callback {
        fun onUploadLogCompleteEvent(
           errcode:Int
        )
    }

    fun createIlinkLogUploaderIns():Long{

        return IlinkLogUploaderInsJniInterface.aa()
    }

    var callback: Callback? = null

    fun startUploadLog(loginfo:ByteArray){

        IlinkLogUploaderInsJniInterface.ac(this.handle,loginfo)
    }


    fun stopUploadLog() {

        IlinkLogUploaderInsJniInterface.ad(this.handle)
    }

}
