/*
 * Builds APNG views for Kuikly. Each view gets the APNG service taken from a host service that is
 * looked up once, when the adapter is constructed. A null host service yields views with no
 * service.
 */
package com.tencent.tmes.tkuikly.adapter

import android.content.Context

import com.tencent.kuikly.core.render.android.adapter.IAPNGView
import com.tencent.kuikly.core.render.android.adapter.IKRAPNGViewAdapter
import com.tencent.tmes.tkuikly.service.ITMESKHostService
import com.tencent.tmes.tkuikly.service.TMESKServiceManager

class KRAPNGViewAdapter : IKRAPNGViewAdapter {
    private var hostService: ITMESKHostService? = null

    init {
        hostService = TMESKServiceManager.getServiceInstance()
    }

    override fun createAPNGView(context: Context): IAPNGView {
        return KRAPNGImpView(context, hostService?.getAPNGService())
    }
}
