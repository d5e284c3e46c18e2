/*
 * Creates managers on a handle from aa and registers each with IlinkLogUploaderInsJniCallback so
 * native events can reach it; delete passes the handle to ab and then unregisters it.
 */
package com.tencent.ilink.loguploaderins

import com.tencent.ilink.loguploaderins.manager.IlinkLogUploaderIns

object IlinkloguploaderManager {

     /**
      * Holds only the most recently created manager; each create call replaces it.
      */
     lateinit var ilinkloguploaderInterfaceManager:IlinkloguploaderInterfaceManager

     fun createIlinkloguploaderInterfaceManager():IlinkloguploaderInterfaceManager {
          val handle = IlinkLogUploaderInsJniInterface.aa()
           ilinkloguploaderInterfaceManager = IlinkloguploaderInterfaceManager(handle)

          IlinkLogUploaderInsJniCallback.registerInstance(handle,ilinkloguploaderInterfaceManager)

          return ilinkloguploaderInterfaceManager
     }


     fun deleteIlinkloguploaderInterfaceManager(ilinkloguploaderInterfaceManager:IlinkloguploaderInterfaceManager){

          IlinkLogUploaderInsJniInterface.ab(ilinkloguploaderInterfaceManager.handle)

          IlinkLogUploaderInsJniCallback.unregisterInstance(ilinkloguploaderInterfaceManager.handle)
     }

    fun setIlinkLogUploaderInsCallback(callback: IlinkLogUploaderIns.Callback?) {
           // Throws UninitializedPropertyAccessException if no manager has been created yet, so
           // this must follow createIlinkloguploaderInterfaceManager.
           ilinkloguploaderInterfaceManager.ilinkLogUploaderIns.callback = callback
    }
}
