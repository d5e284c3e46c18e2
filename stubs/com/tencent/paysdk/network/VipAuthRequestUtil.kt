// Stand-in for Tencent Video's auth SDK network layer (outside code): sends a request's data as
// JSON with the login cookies over HttpURLConnection on a background thread and answers the
// callback with the body, or onFailed for a non-2xx answer or an I/O error. A host listed in the
// app's asset paysdk_hosts.json ({"host": "host:port"}) is sent to the address given there.
package com.tencent.paysdk.network

import com.tencent.paysdk.AuthSDK
import com.tencent.paysdk.log.VipAuthSDKLog
import com.tencent.paysdk.util.GsonUtil
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

class VipAuthRequestUtil {
    companion object {
        const val DEFINITION_AUTH_URL = "https://vip.video.example/fcgi-bin/definition_auth"
        private val ids = AtomicInteger()
        private val executor = Executors.newCachedThreadPool { r -> Thread(r, "vipauth-http").apply { isDaemon = true } }

        fun request(wrapper: RequestWrapper, callback: IResponseCallback): Int {
            val id = ids.incrementAndGet()
            val body = wrapper.iRequestData?.let { GsonUtil.toJson(it) } ?: ""
            val cookies = AuthSDK.getCookies().joinToString("; ")
            executor.execute {
                try {
                    val conn = URL(resolve(wrapper.url)).openConnection() as HttpURLConnection
                    conn.connectTimeout = 10000
                    conn.readTimeout = 15000
                    conn.requestMethod = wrapper.requestType.name
                    conn.setRequestProperty("Cookie", cookies)
                    if (wrapper.requestType == RequestWrapper.RequestType.POST) {
                        conn.doOutput = true
                        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                        conn.outputStream.use { it.write(body.toByteArray()) }
                    }
                    if (conn.responseCode / 100 != 2) {
                        VipAuthSDKLog.e("VipAuthRequestUtil", "http ${conn.responseCode} for ${wrapper.url}")
                        callback.onFailed(id)
                    } else {
                        callback.onSuccess(id, conn.inputStream.use { String(it.readBytes()) })
                    }
                } catch (e: Exception) {
                    VipAuthSDKLog.e("VipAuthRequestUtil", "request failed: $e")
                    callback.onFailed(id)
                }
            }
            return id
        }

        private fun resolve(url: String): String {
            val u = URL(url)
            val hosts = try {
                AuthSDK.get()?.getContext()?.assets?.open("paysdk_hosts.json")?.use { JSONObject(String(it.readBytes())) }
            } catch (e: Exception) {
                null
            }
            val target = hosts?.optString(u.host, "")
            return if (target.isNullOrEmpty()) url else "${u.protocol}://$target${u.file}"
        }
    }
}
