/*
 * A Kuikly page container as the router sees it: it reports its type and name, receives page and
 * global notifications and key events, and returns the Fragment that is added or shown.
 */
package com.tencent.tmes.tkuikly.base

import android.app.Fragment
import android.view.KeyEvent
import com.tencent.tmes.tkuikly.adapter.PageLoadStateCallback
import org.json.JSONObject

/**
 * Kuikly页面容器（Fragment或Dialog）
 */
interface IKuiklyPage {
    // 1:dialog 2:fragment
    var pageType: Int
    val pageName: String

    fun notifyToPage(pageData: JSONObject?)

    fun notifyToGlobalPage(pageData: JSONObject?)

    fun handleKeyCodeEvent(event: KeyEvent?): Boolean

    /**
     * The router casts this Fragment to DialogFragment whenever pageType is 1.
     */
    fun getCastFragment(): Fragment?

    fun setLoadCallback(callback: PageLoadStateCallback?)
}
