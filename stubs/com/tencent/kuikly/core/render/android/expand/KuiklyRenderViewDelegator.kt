// Stand-in for Kuikly's render library (outside code): instead of running the page's code it checks
// that the code is in the bundle folder, shows a plain view for the page, reports the load result
// and routes module calls to the modules the host registered.
package com.tencent.kuikly.core.render.android.expand

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.ViewGroup
import android.widget.TextView
import com.tencent.kuikly.core.render.android.IKuiklyRenderExport
import com.tencent.kuikly.core.render.android.exception.ErrorReason
import com.tencent.kuikly.core.render.android.expand.module.getKuiklyEventName
import com.tencent.kuikly.core.render.android.expand.module.getKuiklyEventParams
import com.tencent.kuikly.core.render.android.expand.module.registerKuiklyBroadcastReceiver
import com.tencent.kuikly.core.render.android.expand.module.unregisterKuiklyBroadcastReceiver
import com.tencent.kuikly.core.render.android.export.IKuiklyRenderViewExport
import com.tencent.kuikly.core.render.android.export.KuiklyRenderBaseModule
import com.tencent.kuikly.core.render.android.export.KuiklyRenderCallback
import com.tencent.kuikly.core.render.android.performace.KRPerformanceData
import com.tencent.kuikly.core.render.android.performace.launch.KRLaunchData
import org.json.JSONObject
import java.io.File

class KuiklyRenderViewDelegator(private val delegate: KuiklyRenderViewDelegatorDelegate) {
    private var renderView: KuiklyRenderView? = null

    fun onAttach(
        container: ViewGroup, contextCode: String, pageName: String,
        pageData: Map<String, Any>, size: Size? = null, assetsPath: String? = null
    ) {
        val mode = delegate.coreExecuteMode()
        val view = KuiklyRenderView(container.context)
        delegate.registerExternalModule(view)
        delegate.registerExternalRenderView(view)
        delegate.registerTDFModule(view)
        delegate.registerViewExternalPropHandler(view)
        container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        renderView = view
        delegate.onKuiklyRenderViewCreated()
        delegate.onKuiklyRenderContentViewCreated()
        // the page's code is "<bundle>/<page>.apk"; it may be given as the file or as its folder
        val code = File(contextCode)
        val found = code.isFile || File(code, "$pageName.apk").isFile
        view.text = if (found) pageName else "$pageName (not found)"
        Handler(Looper.getMainLooper()).post {
            if (found) {
                delegate.onPageLoadComplete(true, null, mode)
                delegate.onGetLaunchData(KRLaunchData())
                delegate.onGetPerformanceData(KRPerformanceData())
            } else {
                delegate.onPageLoadComplete(false, ErrorReason("page code not found: $contextCode"), mode)
            }
        }
    }

    fun onResume() {
    }

    fun onPause() {
    }

    fun onDetach() {
        renderView?.let {
            it.close()
            (it.parent as? ViewGroup)?.removeView(it)
        }
        renderView = null
    }
}

/**
 * The plain view standing for a page: it holds the page's modules and native view types and the
 * events the page received.
 */
class KuiklyRenderView(context: Context) :
    TextView(context), IKuiklyRenderExport {
    private val moduleCreators = mutableMapOf<String, () -> KuiklyRenderBaseModule>()
    private val modules = mutableMapOf<String, KuiklyRenderBaseModule>()
    private val viewCreators = mutableMapOf<String, (Context) -> IKuiklyRenderViewExport>()
    val receivedEvents = mutableListOf<Pair<String, JSONObject>>()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            intent.getKuiklyEventName()?.let { receivedEvents.add(it to intent.getKuiklyEventParams()) }
        }
    }

    init {
        context.registerKuiklyBroadcastReceiver(receiver)
    }

    override fun moduleExport(moduleName: String, creator: () -> KuiklyRenderBaseModule) {
        moduleCreators[moduleName] = creator
    }

    override fun renderViewExport(viewName: String, creator: (Context) -> IKuiklyRenderViewExport) {
        viewCreators[viewName] = creator
    }

    /** A page calling a module method: the module is made on first use. Unknown modules throw. */
    fun callModule(moduleName: String, method: String, params: String?, callback: KuiklyRenderCallback?): Any? {
        val module = modules.getOrPut(moduleName) {
            (moduleCreators[moduleName] ?: throw IllegalArgumentException("no module $moduleName"))()
        }
        return module.call(method, params, callback)
    }

    fun close() {
        try {
            context.unregisterKuiklyBroadcastReceiver(receiver)
        } catch (e: IllegalArgumentException) {
        }
    }
}
