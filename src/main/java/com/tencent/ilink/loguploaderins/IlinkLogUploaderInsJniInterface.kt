/*
 * Declares native functions; all but aa take a handle, and ac also takes bytes.
 */
package com.tencent.ilink.loguploaderins

object IlinkLogUploaderInsJniInterface {


    external fun aa(): Long
    external fun ab(handle:Long)

    external fun ac(handle:Long,loginfo:ByteArray)

    external fun ad(handle:Long)



}
