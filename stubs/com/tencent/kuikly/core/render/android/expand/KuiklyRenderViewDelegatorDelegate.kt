// Stand-in for Kuikly's render library (outside code): what a page host tells the renderer.
package com.tencent.kuikly.core.render.android.expand

import com.tencent.kuikly.core.render.android.IKuiklyRenderExport
import com.tencent.kuikly.core.render.android.context.KuiklyRenderCoreExecuteMode
import com.tencent.kuikly.core.render.android.exception.ErrorReason
import com.tencent.kuikly.core.render.android.performace.KRMonitorType
import com.tencent.kuikly.core.render.android.performace.KRPerformanceData
import com.tencent.kuikly.core.render.android.performace.launch.KRLaunchData

interface KuiklyRenderViewDelegatorDelegate {
    fun coreExecuteMode(): KuiklyRenderCoreExecuteMode

    fun registerExternalModule(kuiklyRenderExport: IKuiklyRenderExport)

    fun registerViewExternalPropHandler(kuiklyRenderExport: IKuiklyRenderExport)

    fun onKuiklyRenderContentViewCreated()

    fun onKuiklyRenderViewCreated()

    fun registerExternalRenderView(kuiklyRenderExport: IKuiklyRenderExport) {}

    fun registerTDFModule(kuiklyRenderExport: IKuiklyRenderExport) {}

    fun syncRenderingWhenPageAppear(): Boolean = true

    fun enablePreloadCoreClassInDexMode(): Boolean = false

    fun onPageLoadComplete(isSucceed: Boolean, errorReason: ErrorReason?, executeMode: KuiklyRenderCoreExecuteMode) {}

    fun onUnhandledException(throwable: Throwable, errorReason: ErrorReason, executeMode: KuiklyRenderCoreExecuteMode) {}

    fun onGetLaunchData(data: KRLaunchData) {}

    fun onGetPerformanceData(data: KRPerformanceData) {}

    fun performanceMonitorTypes(): MutableList<KRMonitorType> = mutableListOf()

    fun softInputMode(): Int? = null
}
