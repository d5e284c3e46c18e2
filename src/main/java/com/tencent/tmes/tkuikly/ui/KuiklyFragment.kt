/*
 * Hosts a Kuikly page in a plain Fragment. It follows the same flow as the dialog variant but has
 * no dialog or custom show. onCreate reads a PageArgsBean from the arguments. onCreateView builds
 * a TMESKFrameLayout, attaches the page and sends CREATE, and the remaining lifecycle callbacks
 * forward state events to that layout. Load results update pageLoadSuccessed and are passed on to
 * an optional PageLoadStateCallback. handleKeyCodeEvent is exposed for callers to route keys to
 * the page.
 */
package com.tencent.tmes.tkuikly.ui

import android.app.Fragment
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tencent.kuikly.core.render.android.context.KuiklyRenderCoreExecuteMode
import com.tencent.kuikly.core.render.android.exception.ErrorReason
import com.tencent.tme.live.biz.R
import com.tencent.tmes.tkuikly.adapter.PageLoadStateCallback
import com.tencent.tmes.tkuikly.adapter.TMESKRRouterAdapter
import com.tencent.tmes.tkuikly.base.IKuiklyPage
import com.tencent.tmes.tkuikly.base.PageArgsBean
import com.tencent.tmes.tkuikly.common.TMESKStateEvent
import com.tencent.tmes.tkuikly.utils.KTLog
import org.json.JSONObject

// 容纳TMESKFrameLayout的Fragment
class KuiklyFragment() : Fragment(), IKuiklyPage, TMESKFrameLayout.OnPageLoadStateCallback {
    // fragment 对应的页面类型 1:dialog 2:fragment
    override var pageType = 2
    private var kContainerView: ViewGroup? = null
    private var pageArgsBean: PageArgsBean? = null
    private var tmeskFramelayout: TMESKFrameLayout? = null
    /**
     * Starts true, so keys are claimed before any load result; only a failure report makes
     * handleKeyCodeEvent return false.
     */
    private var pageLoadSuccessed = true
    /**
     * External listener; it gets relayed load results and an onDestroy call when the fragment is
     * destroyed.
     */
    private var loadCallback: PageLoadStateCallback? = null
    companion object {
        const val PARAM_TAG = "PageArgsBean"
        const val TAG = "KuiklyFragment"
    }
    override val pageName: String
        get() = pageArgsBean?.getPageName() ?: ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments must carry a PageArgsBean under PARAM_TAG.
        pageArgsBean = arguments.getParcelable(PARAM_TAG) // 这里是序列化的内容，多进程需要fragment能序列化恢复
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val contentView: View = inflater.inflate(R.layout.fragment_kuikly, container, false)
        kContainerView = contentView?.findViewById(R.id.kuikly_framelayout)
        // Without the container view no layout is created, so every later forward in this class
        // becomes a no-op.
        if (kContainerView?.context != null) {
            tmeskFramelayout = TMESKFrameLayout(kContainerView?.context)
            tmeskFramelayout?.setLoadCallback(this)
        }
        tmeskFramelayout?.let {
            kContainerView?.addView(
                it, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            // The page data JSON becomes a map. If pageArgsBean is null, the page name is "" and
            // the paths are null.
            it.onAttach(
                pageArgsBean?.getMode(),
                pageArgsBean?.getCodeLocalPath(),
                pageArgsBean?.getPageName() ?: "",
                TMESKRRouterAdapter.jsonToMap(pageArgsBean?.getPageData()),
                null, pageArgsBean?.getAssetsPath()
            )
            // Sent after onAttach so the attached page receives CREATE first.
            it.handleActivityEvent(TMESKStateEvent.CREATE)
        }
        return contentView
    }
    override fun onResume() {
        super.onResume()
        tmeskFramelayout?.handleActivityEvent(TMESKStateEvent.RESUME)
    }

    override fun onPause() {
        super.onPause()
        tmeskFramelayout?.handleActivityEvent(TMESKStateEvent.PAUSE)

    }

    override fun onStop() {
        super.onStop()
        tmeskFramelayout?.handleActivityEvent(TMESKStateEvent.STOP)
    }
    /**
     * DESTROY goes out with the view, before the reference is cleared in onDestroy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        tmeskFramelayout?.handleActivityEvent(TMESKStateEvent.DESTROY)
    }
    /**
     * Clears the layout, notifies the callback's onDestroy, then drops the callback.
     */
    override fun onDestroy() {
        super.onDestroy()
        tmeskFramelayout = null
        loadCallback?.onDestroy()
        loadCallback = null
    }

    /**
     * A null payload, or a missing layout, silently skips delivery.
     */
    override fun notifyToPage(pageData: JSONObject?) {
        KTLog.i(TAG,"notifyToPage:$tag")
        pageData?.let {
            tmeskFramelayout?.notifyToPage(it)
        }
    }

    override fun notifyToGlobalPage(pageData: JSONObject?) {
        KTLog.i(TAG,"notifyToGlobalPage:$tag")
        pageData?.let {
            tmeskFramelayout?.notifyToGlobalPage(it)
        }
    }

    /**
     * This fragment has no dialog key listener, so keys arrive only through callers of this
     * method. It returns false after a failed load so the caller handles the key itself. Otherwise
     * it forwards the key with the page instance id ("" if missing) and returns true.
     */
    override fun handleKeyCodeEvent(event: KeyEvent?): Boolean {
        KTLog.i(TAG,"handleKeyCodeEvent:$tag")
        // kuikly 页面未加载成功时不拦截按键
        if (!pageLoadSuccessed) {
            return false
        }
        event?.let {
            tmeskFramelayout?.handleKeyCodeEvent(pageArgsBean?.getPageInstanceId() ?: "", it)
        }
        return true
    }

    override fun getCastFragment(): Fragment? {
        return  this
    }
    // fragment是否加载成功
    override fun onPageLoadComplete(
        isSucceed: Boolean,
        errorReason: ErrorReason?,
        executeMode: KuiklyRenderCoreExecuteMode
    ) {
        // Updated before relaying so key handling uses the newest result.
        pageLoadSuccessed = isSucceed
        loadCallback?.onPageLoadComplete(isSucceed, errorReason, executeMode)
    }
    /**
     * Replaces any previous callback; passing null stops relaying.
     */
    override fun setLoadCallback(callback: PageLoadStateCallback?) {
        loadCallback = callback
    }
}
