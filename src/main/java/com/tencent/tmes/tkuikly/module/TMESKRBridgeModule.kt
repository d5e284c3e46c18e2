/*
 * Routes named calls from Kuikly pages to a host service looked up once from TMESKServiceManager,
 * and returns whatever that service returns. call matches the method string against the companion
 * constants and forwards params, adding the stored context or the callback where a branch needs
 * them. Any name without its own branch goes to the service's generic call. If that gives null, or
 * there is no service, the callback receives code -1 and a "method not found" message.
 */
package com.tencent.tmes.tkuikly.module

import android.content.Context
import com.tencent.kuikly.core.render.android.export.KuiklyRenderBaseModule
import com.tencent.kuikly.core.render.android.export.KuiklyRenderCallback
import com.tencent.tmes.tkuikly.common.TMESConstants
import com.tencent.tmes.tkuikly.service.ITMESKHostService
import com.tencent.tmes.tkuikly.service.TMESKServiceManager

class TMESKRBridgeModule(context: Context) : KuiklyRenderBaseModule() {

    /**
     * Assigned from the constructor argument in init, and left nullable, so the toast branch
     * checks it before use.
     */
    private var hostContext: Context? = null
    /**
     * Resolved once, at construction. If it is null, every named branch returns null, and
     * unmatched names end in the error callback.
     */
    private val hostService: ITMESKHostService? = TMESKServiceManager.getServiceInstance()

    /**
     * 适配层自定义桥接方式
     * 此示例仅做一些简单的桥接方法，具体使用与业务有关
     */
    override fun call(method: String, params: String?, callback: KuiklyRenderCallback?): Any? {
        return when (method) {
            GET_NATIVE_DATA -> {
                hostService?.getNativeData(params, TMESConstants.kuiklyAssetsPath)
            }
            GET_NATIVE_DATA_ASYNC -> {
                // Async delivery needs both a service and a callback to report through, so if
                // either is missing this returns null without calling the host.
                if (hostService == null || callback == null) {
                    return null
                }
                hostService.getNativeDataAsync(params, callback)
            }
            SHA_265 -> {
                hostService?.sha265(params)
            }
            DATE_FORMATTER -> {
                hostService?.dateFormatter(params)
            }
            CLOSE_PAGE -> {
                hostService?.closePage(params) ?: return null
            }
            JSON_TO_STRING_AS_POST_BODY -> {
                hostService?.jsonToStringAsPostBody(params)
            }
            LOG -> {
                hostService?.log(params) ?: return null
            }
            SHOW_TOAST -> {
                // A toast needs a context, and the !! below relies on this check of the same
                // property.
                if (hostContext == null || hostService == null) {
                    return null
                }
                hostService.showToast(hostContext!!, params)
            }
            CURRENT_TIME_STAMP -> {
                hostService?.currentTimestamp()
            }
            SCHEMA_ROUTE_BY_NATIVE -> {
                // hostContext is passed through even when it is null, so the service must cope
                // with a missing context.
                hostService?.schemaRouteByNative(hostContext, params) ?: return null
            }
            REQUEST_URL_SPECIAL_PROCESS -> {
                hostService?.requestUrlSpecialProcess(params)
            }
            else -> {
                // 宿主未处理时，回调方法不存在
                hostService?.call(method, params, callback) ?: callback?.invoke(mapOf(
                    "code" to -1,
                    "message" to "方法不存在"
                ))
            }
        }
    }

    /**
     * Runs after the property initializers, so hostService is already resolved when the context is
     * stored.
     */
    init {
        hostContext = context
    }

    companion object {
        const val MODULE_NAME = "TMESKRBridgeModule"
        const val TAG = "TMESKRBridgeModule"

        /**
         * These are method names matched in call. GLOBAL_NOTIFY, SERVER_NOTIFY,
         * HANDLE_KEYCODE_EVENT and ROOM_INFO_UPDATE_NOTIFY have no branch there, so they reach the
         * else fallback.
         */
        const val GLOBAL_NOTIFY = "kuiklyGlobalNotify"
        const val GET_NATIVE_DATA = "getNativeData"
        /**
         * The value is spelled "ASync" with that exact casing, and callers must send exactly this
         * string to hit the branch.
         */
        const val GET_NATIVE_DATA_ASYNC = "getNativeDataASync"
        const val SHA_265 = "sha265"
        const val DATE_FORMATTER = "dateFormatter"
        const val CLOSE_PAGE = "closePage"
        const val JSON_TO_STRING_AS_POST_BODY = "jsonToStringAsPostBody"
        const val SERVER_NOTIFY = "serverNotify"
        const val LOG = "log"
        const val SHOW_TOAST = "toast"
        const val CURRENT_TIME_STAMP = "currentTimestamp"
        const val HANDLE_KEYCODE_EVENT = "handleKeyCodeEvent"
        const val SCHEMA_ROUTE_BY_NATIVE = "schemaRouteByNative"
        const val ROOM_INFO_UPDATE_NOTIFY = "roomInfoUpdateNotify"
        const val REQUEST_URL_SPECIAL_PROCESS = "requestUrlSpecialProcess"
    }
}
