/*
 * Hosts a Kuikly-rendered page inside an Android FrameLayout and serves as the delegate of the
 * KuiklyRenderViewDelegator it owns. The host calls onAttach with the page name, data, size and
 * execute mode, which starts the delegator. After that, handleActivityEvent maps host lifecycle
 * events to delegator resume, pause or teardown, and leaving the window also tears it down. Every
 * teardown passes through destroyInternal, whose isDetached flag allows one delegator.onDetach per
 * attach. Messages to the page go out as named Kuikly events, and load completion is passed to an
 * optional callback.
 */
package com.tencent.tmes.tkuikly.ui

import android.content.Context
import android.util.AttributeSet
import android.util.Size
import android.view.KeyEvent
import android.widget.FrameLayout

import com.tencent.kuikly.core.render.android.IKuiklyRenderExport
import com.tencent.kuikly.core.render.android.context.KuiklyRenderCoreExecuteMode
import com.tencent.kuikly.core.render.android.exception.ErrorReason
import com.tencent.kuikly.core.render.android.expand.KuiklyRenderViewDelegator
import com.tencent.kuikly.core.render.android.expand.KuiklyRenderViewDelegatorDelegate
import com.tencent.kuikly.core.render.android.expand.module.sendKuiklyEvent
import com.tencent.kuikly.core.render.android.performace.KRMonitorType
import com.tencent.kuikly.core.render.android.performace.KRPerformanceData
import com.tencent.kuikly.core.render.android.performace.launch.KRLaunchData
import com.tencent.tmes.tkuikly.common.TMESConstants
import com.tencent.tmes.tkuikly.common.TMESKStateEvent
import com.tencent.tmes.tkuikly.export.listview.KRSimpleListView
import com.tencent.tmes.tkuikly.module.TMESKRBridgeModule
import com.tencent.tmes.tkuikly.utils.KTLog

import org.json.JSONObject

class TMESKFrameLayout : FrameLayout, KuiklyRenderViewDelegatorDelegate {
    companion object {
        private const val TAG = "TMESKuiklyFramelayout"
    }
    /**
     * Set only by onAttach; it stays null until then.
     */
    private var mode: KuiklyRenderCoreExecuteMode? = null

    private var loadCallback: OnPageLoadStateCallback? = null

    override fun coreExecuteMode(): KuiklyRenderCoreExecuteMode {
        // Calling this before onAttach, or after onAttach was given a null mode, throws
        // NullPointerException.
        return mode!!
    }
    private var pageName: String = ""
    private var isDetached: Boolean = false
    private val delegator = KuiklyRenderViewDelegator(this)

    /**
     * Last lifecycle event applied; handleActivityEvent ignores a repeat of it, and onAttach
     * resets it to NONE.
     */
    private var mTMESKStateEvent = TMESKStateEvent.CREATE

    /**
     * Each constructor throws NullPointerException when given a null context.
     */
    constructor(context: Context?) : super(context!!) {}
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {}
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context!!,
        attrs,
        defStyleAttr
    ) {
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onDetach()
    }

    override fun registerExternalModule(iKuiklyRenderExport: IKuiklyRenderExport) {
        // Registers a factory under this name, so each module instance is built with this view's
        // context.
        iKuiklyRenderExport.moduleExport("TMESKRBridgeModule") { TMESKRBridgeModule(context) }
    }

    override fun registerViewExternalPropHandler(iKuiklyRenderExport: IKuiklyRenderExport) {
    }

    override fun registerExternalRenderView(kuiklyRenderExport: IKuiklyRenderExport) {
        super.registerExternalRenderView(kuiklyRenderExport)
        // The super call runs first, so this list view is registered alongside the default render
        // views.
        kuiklyRenderExport.renderViewExport("KRSimpleListView"){ context->
            KRSimpleListView(context)
        }
    }

    override fun syncRenderingWhenPageAppear(): Boolean {
        return super.syncRenderingWhenPageAppear()
    }

    //页面加载完成
    override fun onPageLoadComplete(
        isSucceed: Boolean,
        errorReason: ErrorReason?,
        executeMode: KuiklyRenderCoreExecuteMode
    ) {
        super.onPageLoadComplete(isSucceed, errorReason, executeMode)
        // The callback is notified only after the super implementation has run, and is skipped
        // when none is set.
        loadCallback?.onPageLoadComplete(isSucceed, errorReason, executeMode)
    }

    /**
     * Replaces any earlier callback; passing null stops further notifications.
     */
    fun setLoadCallback(callback: OnPageLoadStateCallback?) {
        loadCallback = callback
    }

    override fun onKuiklyRenderContentViewCreated() {
    }

    override fun onKuiklyRenderViewCreated() {
    }

    override fun onGetLaunchData(data: KRLaunchData) {
        super.onGetLaunchData(data)
    }

    override fun onGetPerformanceData(data: KRPerformanceData) {
        super.onGetPerformanceData(data)
    }

    override fun performanceMonitorTypes(): MutableList<KRMonitorType> {
        return super.performanceMonitorTypes()
    }

    override fun softInputMode(): Int? {
        return super.softInputMode()
    }

    override fun onUnhandledException(
        throwable: Throwable,
        errorReason: ErrorReason,
        executeMode: KuiklyRenderCoreExecuteMode
    ) {
        super.onUnhandledException(throwable, errorReason, executeMode)
    }

    override fun enablePreloadCoreClassInDexMode(): Boolean {
        return super.enablePreloadCoreClassInDexMode()
    }

    override fun registerTDFModule(kuiklyRenderExport: IKuiklyRenderExport) {
        super.registerTDFModule(kuiklyRenderExport)
    }

    interface OnPageLoadStateCallback {
        fun onPageLoadComplete(
            isSucceed: Boolean,
            errorReason: ErrorReason?,
            executeMode: KuiklyRenderCoreExecuteMode
        )
    }

    fun getPageName(): String {
        return pageName
    }

    /**
     * Must run before lifecycle events or notifications matter, since it starts the delegator and
     * stores the mode that coreExecuteMode reads.
     */
    fun onAttach(
        mode: KuiklyRenderCoreExecuteMode?, contextCode: String?,
        pageName: String, pageData: Map<String, Any>,
        size: Size?, assetsPath: String?
    ) {
        try {
            this.pageName = pageName
            if (delegator == null) {
                KTLog.e(TAG, "onAttach failed, kuiklyRenderViewDelegator null")
                return
            } else {
                this.mode = mode
                // With the state at NONE, a later CREATE is treated as a change rather than a
                // repeat of the initial CREATE.
                mTMESKStateEvent = TMESKStateEvent.NONE
                TMESConstants.kuiklyAssetsPath = assetsPath
                // A null contextCode is passed on as an empty string.
                delegator.onAttach(this, contextCode ?: "", pageName, pageData, size, assetsPath)
                // Clearing the flag re-arms destroyInternal, so the next teardown detaches this
                // attach.
                isDetached = false
            }
        } catch (e: Exception) {
            // Any exception is logged and swallowed, leaving pageName already updated and
            // isDetached unchanged.
            KTLog.e(TAG, e.localizedMessage)
        }
    }

    private fun onDetach() {
        destroyInternal()
    }

    /**
     * For example, after onAttach a RESUME calls delegator.onResume, and a second RESUME is logged
     * and dropped. CREATE only logs and is recorded as the new state.
     */
    fun handleActivityEvent(eventType: TMESKStateEvent) {
        if (mTMESKStateEvent == eventType) {
            KTLog.i(TAG,"state not changed, eventType:$eventType")
            return
        }
        if (delegator == null) {
            KTLog.i(TAG,"delegator is null, ")
            return
        }
        mTMESKStateEvent = eventType
        if (TMESKStateEvent.CREATE == eventType) {
            KTLog.i(TAG,"delegator.onCreate()")
        } else if (TMESKStateEvent.RESUME == eventType) {
            KTLog.i(TAG,"delegator.onResume()")
            delegator.onResume()
        } else if (TMESKStateEvent.PAUSE == eventType) {
            KTLog.i(TAG,"delegator.onPause()")
            delegator.onPause()
        } else if (TMESKStateEvent.DESTROY == eventType) {
            KTLog.i(TAG,"delegator.onDestroy()")
            // Shares teardown with window detachment, so whichever comes first detaches and the
            // other does nothing.
            destroyInternal()
        }
    }

    fun notifyToPage(jsonObject: JSONObject){
        // Each of these three notifications sends the JSON payload to the page under its own event
        // name, using this view's context.
        sendKuiklyEvent(context, "serverNotify", jsonObject)
    }

    fun notifyToGlobalPage(jsonObject: JSONObject){
        sendKuiklyEvent(context, "kuiklyGlobalNotify", jsonObject)
    }
    fun roomInfoUpdateNotify(roomInfo: JSONObject) {
        sendKuiklyEvent(context, "roomInfoUpdateNotify", roomInfo)
    }

    fun handleKeyCodeEvent(pageInstanceId : String, event : KeyEvent?){
        // The key event is wrapped in JSON together with the page instance it targets.
        val jsObj = converTouchEvent2JSONObject(pageInstanceId, event)
        sendKuiklyEvent(context, "handleKeyCodeEvent",jsObj)
    }

    private fun converTouchEvent2JSONObject(pageInstanceId : String, event : KeyEvent?) : JSONObject {
        val targetJSONObject = JSONObject()
        // A null event yields an empty object, without even the pageInstanceId. For ACTION_DOWN on
        // KEYCODE_BACK the result is {"pageInstanceId":id,"action":0,"keyCode":4}.
        event?.apply {
            targetJSONObject.put("pageInstanceId",pageInstanceId)
            targetJSONObject.put("action", action)
            targetJSONObject.put("keyCode", keyCode)
        }
        return targetJSONObject
    }

    /**
     * Idempotent: delegator.onDetach runs only on the first call after an onAttach.
     */
    private fun destroyInternal() {
        if (!isDetached) {
            delegator?.onDetach()
        }
        isDetached = true
    }
}
