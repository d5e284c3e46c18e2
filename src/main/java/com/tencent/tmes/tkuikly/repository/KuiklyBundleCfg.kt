/*
 * Parses a JSON config string into bundle download settings. The "android" object supplies url,
 * md5, sdk version and the force flag, and a top-level switch sets autoDeleteOld. Null or
 * malformed input leaves the defaults in place, because parse errors are caught and printed.
 */
package com.tencent.tmes.tkuikly.repository

import android.text.TextUtils
import com.tencent.kuikly.core.nvi.serialization.json.JSONObject
import java.util.Locale

open class KuiklyBundleCfg(config: String?) {
    var url = ""
    var md5 = ""
    private var sdkVersion = ""
    /**
     * Compared against 0 for background and 1 for force. Any other integer from is_force is stored
     * as it is.
     */
    var isForce = BACKGROUND_UPGRADE
    var autoDeleteOld = false
    /**
     * For example, {"android":{"url":"u"}} leaves md5 empty, so isValid is false.
     */
    val isValid: Boolean
        get() = !TextUtils.isEmpty(md5) && !TextUtils.isEmpty(url)

    override fun toString(): String {
        return "KuiklyBundleCfg(autoDeleteOld=$autoDeleteOld, url=$url, md5=$md5, sdkVersion=$sdkVersion, isForce=$isForce)"
    }

    companion object {
        const val KUIKLY_BUNDLE_DELETE_SWITCH: String = "kuikly_bundle_delete_switch"
        const val BACKGROUND_UPGRADE = 0
        const val FORCE_UPGRADE = 1
    }

    init {
        try {
            if (config != null) {
                val root = JSONObject(config)
                root.optJSONObject("android")?.run {
                    url = optString("url")
                    // Upper-cased with Locale.ROOT, so the stored digest is the same whatever the
                    // device locale.
                    md5 = optString("md5").uppercase(Locale.ROOT)
                    sdkVersion = optString("sdk_version")
                    isForce = optInt("is_force", BACKGROUND_UPGRADE)
                }
                // Read from the root rather than from the android object, so it still applies when
                // android is missing.
                autoDeleteOld = root.optBoolean(KUIKLY_BUNDLE_DELETE_SWITCH, false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
