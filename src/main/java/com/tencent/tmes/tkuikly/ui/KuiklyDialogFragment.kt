/*
 * Hosts a Kuikly page inside a full-screen DialogFragment. onCreate reads a PageArgsBean from the
 * arguments, and onCreateDialog uses it to build the dialog and decide cancelability. onCreateView
 * creates a TMESKFrameLayout, attaches the page and sends CREATE. Later lifecycle callbacks
 * forward RESUME, PAUSE, STOP and DESTROY to that layout. Key events from the dialog, and notify
 * calls from outside, are routed to the same layout. The layout's load result is stored in
 * pageLoadSuccessed, which controls key interception, and is passed on to an optional
 * PageLoadStateCallback.
 */
package com.tencent.tmes.tkuikly.ui

import android.app.Dialog
import android.app.DialogFragment
import android.app.Fragment
import android.app.FragmentManager
import android.app.FragmentTransaction
import android.content.DialogInterface
import android.os.Build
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
import com.tencent.tmes.tkuikly.common.TMESConstants
import com.tencent.tmes.tkuikly.common.TMESKStateEvent
import com.tencent.tmes.tkuikly.utils.KTLog
import org.json.JSONObject

class KuiklyDialogFragment() : DialogFragment(), IKuiklyPage, TMESKFrameLayout.OnPageLoadStateCallback {
    // fragment 对应的页面类型 1:dialog 2:fragment
    override var pageType = 1
    companion object {
        val PARAM_TAG = "PageArgsBean"
        val TAG = "KuiklyDialogFragment"
    }
    /**
     * The R.id.kuikly_framelayout view from the inflated layout; it is the parent the
     * TMESKFrameLayout is added to.
     */
    private var kContainerView: ViewGroup? = null
    private var pageArgsBean: PageArgsBean? = null
    private var tmeskFramelayout: TMESKFrameLayout? = null
    /**
     * Starts true, so keys are intercepted even before the first onPageLoadComplete arrives; only
     * a reported failure turns interception off.
     */
    private var pageLoadSuccessed = true
    /**
     * External listener; it gets load results relayed from onPageLoadComplete and an onDestroy
     * call when the fragment is destroyed.
     */
    private var loadCallback: PageLoadStateCallback? = null
    /**
     * Adds the fragment with no container view, so it exists only as a dialog. On API 24 and above
     * the commit runs synchronously and tolerates state loss; below that, the plain commit is
     * asynchronous.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        val ft: FragmentTransaction = manager.beginTransaction()
        ft.add(this, tag)
        // commitNowAllowingStateLoss 仅在 API 24 及以上可用
        if (TMESConstants.androidSDKVersion >= Build.VERSION_CODES.N) {
            ft.commitNowAllowingStateLoss()
        } else {
            ft.commit()
        }
    }
    /**
     * Style must be set here, before onCreateDialog runs. Callers must supply arguments holding a
     * PageArgsBean under PARAM_TAG.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FullScreenDialog)
        pageArgsBean = arguments.getParcelable(PARAM_TAG) // 这里是序列化的内容，多进程需要fragment能序列化恢复
    }

    override val pageName: String
        get() = pageArgsBean?.getPageName() ?: ""
    /**
     * Example: page data {"touchCancelAble":1} makes the dialog cancelable, while a missing key or
     * null page data gives false. If pageArgsBean is null, setCancelable is not called and the
     * dialog keeps its default.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = KuiklyBaseDialog(activity, R.style.FullScreenDialog)
        // 是否触摸屏幕取消， 默认不触摸取消
        pageArgsBean?.let {
            dialog.setCancelable(it.getPageData()?.optInt("touchCancelAble", 0) == 1)
        }
        // Every key event goes through handleKeyCodeEvent, and its return value tells the dialog
        // whether the key was consumed.
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { _, _, event ->
            handleKeyCodeEvent(event)
        })
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val contentView: View = inflater.inflate(R.layout.fragment_kuikly, container, false)
        kContainerView = contentView?.findViewById(R.id.kuikly_framelayout)
        // If the container view is absent, no TMESKFrameLayout is created and every later forward
        // in this class becomes a no-op.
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
            // Page data JSON is converted to a map for the page. A null bean yields an empty page
            // name and null paths.
            it.onAttach(
                pageArgsBean?.getMode(),
                pageArgsBean?.getCodeLocalPath(),
                pageArgsBean?.getPageName() ?: "",
                TMESKRRouterAdapter.jsonToMap(pageArgsBean?.getPageData()),
                null, pageArgsBean?.getAssetsPath()
            )
            // CREATE is sent only after onAttach, so the page exists before it receives lifecycle
            // events.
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
     * DESTROY is sent when the view is torn down, while the layout reference is cleared later in
     * onDestroy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        tmeskFramelayout?.handleActivityEvent(TMESKStateEvent.DESTROY)
    }

    /**
     * Drops the layout, then tells the load callback and releases it, so no callback outlives the
     * fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        tmeskFramelayout = null
        loadCallback?.onDestroy()
        loadCallback = null
    }

    /**
     * A null payload is ignored, and so is any call made before the layout exists or after
     * onDestroy.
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
     * Returns false only after a failed load, which lets the dialog handle keys normally, for
     * example so back can close it. Otherwise the event is forwarded with the page instance id (""
     * if missing) and true is returned, so the page or native code decides what back does.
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
        //这里为避免误操作，对onback事件全部拦截，在页面或native内控制返回键
        if (event?.keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
            return true
        }
        return true
    }

    override fun getCastFragment(): Fragment? {
        return this
    }

    // fragment是否加载成功
    override fun onPageLoadComplete(
        isSucceed: Boolean,
        errorReason: ErrorReason?,
        executeMode: KuiklyRenderCoreExecuteMode
    ) {
        // Stored before relaying, so key handling reflects the latest result even if the callback
        // throws.
        pageLoadSuccessed = isSucceed
        loadCallback?.onPageLoadComplete(isSucceed, errorReason, executeMode)
    }

    /**
     * Replaces any earlier callback; null stops relaying.
     */
    override fun setLoadCallback(callback: PageLoadStateCallback?) {
        loadCallback = callback
    }
}
